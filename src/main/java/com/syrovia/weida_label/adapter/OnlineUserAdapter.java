/*
 * Lists online users in a RecyclerView and lets the caller react when one is tapped. setUsers
 * replaces the list and rebinds everything. Each row shows either the username or a short group
 * name, chosen by a boolean string resource. The row whose userID matches UserManager's last user
 * ID gets the highlighted background and base text color, while the others get the plain style.
 */
package com.syrovia.weida_label.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserAdapter.UserViewHolder> {
    private List users;
    private UserClickListener listener;

    public OnlineUserAdapter(UserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_online_user_item, parent, false));
    }

    /**
     * Picks this app's group entry from groupNameF, falling back to groupName. groupNameF is split
     * on the literal separator |=| (each bracket holds one pipe), and the first piece that
     * contains the app key followed by = is returned whole. For key K and groupNameF
     * "J=/a/b/c|=|K=/x/y/Z", the pieces are "J=/a/b/c" and "K=/x/y/Z", and the second is returned.
     * If groupNameF lacks the key or no piece matches, groupName is used.
     */
    private String getGroupName(User.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        String groupName = userInfo.groupName;
        String multiGroupName = userInfo.groupNameF;
        String appKey = ResourceStrings.getString(StringIds.app_no);
        if (StringUtils.containsText(multiGroupName, appKey)) {
            String[] groupNameArr = multiGroupName.split("[" + "|" + "]" + "=" + "[" + "|" + "]");
            if (groupNameArr != null) {
                String nameWithAppKey = appKey + "=";
                if (groupNameArr.length > 0) {
                    for (String name : groupNameArr) {
                        if (StringUtils.containsText(name, nameWithAppKey)) {
                            return name;
                        }
                    }
                }
            }
        }
        return groupName;
    }

    /**
     * Returns the fourth slash-separated segment of the group name, or an empty string when there
     * are three or fewer segments. For example, "K=/x/y/Z" splits into "K=", "x", "y" and "Z",
     * giving "Z".
     */
    private String getShortGroupName(User.UserInfo userInfo) {
        String groupname = getGroupName(userInfo);
        if (!StringUtils.isEmpty(groupname)) {
            String[] arr = groupname.split("/");
            if (arr != null && arr.length > 3) {
                return arr[3];
            }
        }
        return "";
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User.UserInfo user = (User.UserInfo) this.users.get(position);
        String nameStr;
        // The resource string is parsed as a boolean on every bind; when it is true, the row shows
        // the short group name instead of the username.
        if (BoolValue.parseBoolean(ResourceStrings.getString(StringIds.shown_online_user_support_language))) {
            nameStr = getShortGroupName(user);
        } else {
            nameStr = user.username;
        }
        holder.nameText.setText(nameStr);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserClick(user);
                }
            }
        });
        // Both branches set the background and the text color, so a recycled row never keeps the
        // highlight of a previous user.
        if (StringUtils.equalsNullSafe(UserManager.getLastUserID(), ((User.UserInfo) this.users.get(position)).userID)) {
            holder.itemLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_whitecolor_strokebasecolor_radius16));
            holder.nameText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
        } else {
            holder.itemLayout.setBackground(ResourceStrings.getDrawable(DrawableResources.round_low_backgroundcolor_radius16));
            holder.nameText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_COLOR));
        }

    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        AutoScaleTextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.ll_user_title_view);
            nameText = (AutoScaleTextView) itemView.findViewById(ViewIds.user_title_text);

        }
    }

    public void setUsers(List users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    public interface UserClickListener {
        void onUserClick(User.UserInfo user);
    }


    @Override
    public int getItemCount() {
        if (users == null) return 0;
        return users.size();
    }

}
