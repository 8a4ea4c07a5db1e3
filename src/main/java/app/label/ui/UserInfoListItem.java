/*
 * List row showing a user's name, with a checked icon when that user's ID appears in a shared list
 * of selected IDs. The list is kept by reference and membership is rechecked on every bind, so the
 * owner can change the list and refresh the view to move the checkmarks. The UserInfo object
 * itself is passed as the item's name.
 */
package app.label.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.user.User;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.BaseItem;

import java.util.List;

import app.resource2.DrawableResources;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

public abstract class UserInfoListItem extends BaseItem {

    /**
     * Recomputed from selectedUserIds on each bind, so any value set elsewhere is overwritten
     * before it is drawn.
     */
    private List selectedUserIds;
    private boolean checked = false;

    public UserInfoListItem(Object iconBegin, User.UserInfo userInfo) {
        super(iconBegin, userInfo);
    }

    /**
     * Casts itemName back to UserInfo, so itemName must hold a UserInfo for this and initView to
     * work.
     */
    public User.UserInfo getUserInfo() {
        return (User.UserInfo) itemName;
    }

    public void setSelectedUserIds(List selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    @Override
    protected View initView(View convertView, ViewGroup viewGroup) {
        // 如果convertView为null，则加载布局文件，不需要使用viewGroup,attachToRoot参数
        if (convertView == null)
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.layout_item_userinfo_ios, null);

        // A null list or null user means unchecked; otherwise checked follows whether the list
        // contains the user's userID.
        if (this.selectedUserIds == null || getUserInfo() == null) {
            checked = false;
        } else {
            if (this.selectedUserIds.contains(getUserInfo().userID)) {
                checked = true;
            } else {
                checked = false;
            }
        }
        ImageView selectView = (ImageView) convertView.findViewById(ViewIds.select_view);
        TextView tvTitle = (TextView) convertView.findViewById(ViewIds.listitem_name);

        // Returns null when the inflated layout has no title view.
        if (tvTitle == null) {
            return null;
        }

        User.UserInfo userInfo = (User.UserInfo) itemName;
        if (checked) {
            // Checked rows show the checked drawable; unchecked rows fall back to the begin icon
            // given at construction.
            ViewUtils.setImageContent(selectView, ResourceStrings.getResources().getDrawable(DrawableResources.icon_checked_normal));
        } else {
            ViewUtils.setImageContent(selectView, beginIcon);
        }
        ViewUtils.setTextContent(tvTitle, userInfo.username);

        return convertView;
    }
}
