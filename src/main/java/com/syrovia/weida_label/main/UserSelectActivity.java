/*
 * Multi-select list of known users: it lists UserManager's user infos, toggles each tapped user's
 * ID in selectedUserIds, and on the title option click passes that ID list to the callback and
 * closes. start stores the callback in a static field, so every instance reads the one set by the
 * latest start call. onPostCreate fills the list and registers a main-thread handler that rebuilds
 * it on login notification code 52; onPrevDestroy unregisters that handler.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzConfig;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida_label.base.ListActivityDelegate;
import com.syrovia.weida_label.base.MyListViewActivity;

import app.label.ui.UserInfoListItem;
import app.resource2.DrawableResources;
import app.resource2.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * UserSelectActivity 用户选择页
 */
public class UserSelectActivity extends ListActivityDelegate
{
    public static void start(Context context, DzActivity.Listener callback)
    {
        // Stored statically as well as passed to the constructor; onTitleOptionClick reads the
        // static copy.
        UserSelectActivity.callback = callback;
        MyListViewActivity.start(context, new UserSelectActivity(callback));
    }
    protected static DzActivity.Listener callback;
    protected Handler loginHandler;

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState)
    {
        // The list is filled and the login handler registered before the base onPostCreate runs;
        // the option text is set after it.
        listActivity.postSearchHint(null);
        refreshUserList();

        // The handler is kept in a field so onPrevDestroy can unregister the same instance.
        LoginManager.piLoginChanged.register(loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 52) refreshUserList();
            }
        });

        super.onPostCreate(activity, savedInstanceState);
        listActivity.setOptionText(DzConfig.getString(StringIds.wd_finish));
    }

    @Override
    public void onPrevDestroy(DzActivity activity)
    {
        super.onPrevDestroy(activity);

        LoginManager.piLoginChanged.unregister(loginHandler);
    }

    protected UserSelectActivity(DzActivity.Listener listener)
    {
        super(listener);
    }

    protected void addUserItems(ItemsBuilder builder, List<User.UserInfo> userInfos) {
        // A null or empty user list adds no group, leaving the builder untouched.
        if ((userInfos == null) || userInfos.isEmpty()) return;

        builder.beginGroup();
        for (User.UserInfo userInfo : userInfos) {
            // Each row starts with the unchecked icon, and its own onClick does nothing; selection
            // is handled by the list's item click listener.
            Drawable icon = ResourceStrings.getDrawable(DrawableResources.icon_unchecked_normal);
            UserInfoListItem item = new UserInfoListItem(icon, userInfo) {
                @Override
                public void onClick(View v) {

                }
            };
            builder.add(item);
        }
        builder.endGroup();
    }

    protected void refreshUserList() {
        // Choice mode and click listener are reapplied on each refresh, while selectedUserIds
        // survives the rebuild, so IDs selected before a login change stay selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);

        ItemsBuilder builder = new ItemsBuilder();
        addUserItems(builder, UserManager.sUserManager.getUserInfos().items);
        showItems(builder);
    }

    /**
     * Kept in tap order with each ID at most once: tapping users A, B, then A again leaves [B].
     */
    private final List<String> selectedUserIds = new ArrayList<String>();

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // 表示被选的项目
            UserInfoListItem data = (UserInfoListItem) parent.getItemAtPosition(position);
            User.UserInfo userInfo = data.getUserInfo();
            if (selectedUserIds.contains(userInfo.userID)) {
                // userID is a String here, so this is remove(Object), which drops the matching ID
                // rather than removing by index.
                selectedUserIds.remove(userInfo.userID);
            } else {
                // 将选中的ID加入到选中列表中
                selectedUserIds.add(userInfo.userID);
            }

            /* 更新选中的项目ID列表 */
            data.setSelectedUserIds(selectedUserIds);

            /* 刷新视图 */
            data.refreshView();
        }
    };

    @Override
    protected void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
        // The base handler always runs first; with no callback or an empty selection the screen
        // simply stays open.
        if (callback != null && selectedUserIds.size() > 0) {
            callback.onOk(listActivity, selectedUserIds);
            listActivity.finish();
        }
    }
}
