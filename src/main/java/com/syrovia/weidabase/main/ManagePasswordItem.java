/*
 * Provides a row that shows whether the user has a manage password. Tapping it opens an alert with
 * a text field, and confirming sends the typed text as the user's new manage password. The text is
 * stored on the page first, so ManagePasswordCallback can read it when it updates this row.
 */
package com.syrovia.weidabase.main;

import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;

class ManagePasswordItem extends ValueItem {
    final UserDetailPage userDetailPage;

    ManagePasswordItem(UserDetailPage userDetailPage, Object icon, Object name, Object value, boolean accessoryVisible) {
        super(icon, name, value, accessoryVisible);
        this.userDetailPage = userDetailPage;
    }

    //case 0:设置管理员密码回调
    private void handleManagePasswordInput(EditText editText, Object dialog, int position) {
        // Position 0 is the single entry in the buttons array, confirm. Unlike the user password
        // row, an empty entry is sent as it is, and the old password argument is always empty.
        if (position != 0) {
            return;
        }
        if (userDetailPage.userInfo == null) {
            return;
        }
        // This is stored before the request so that the callback's success check sees the same
        // value.
        userDetailPage.managePassword = editText.getText().toString();
        UserManager.sUserManager.revisePassword(LoginManager.getLoginResult().loginID, userDetailPage.userInfo.userID, User.UserRequest.PwdType_Manage, "", StringUtils.nullToEmpty(userDetailPage.managePassword), new ManagePasswordCallback(this));
    }

    @Override
    public void onClick(View view) {
        EditText editText = new EditText(userDetailPage.activity);
        AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.wd_modify_password_manager), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null, userDetailPage.activity, AlertView.Style.Alert, (dialog, position) -> ManagePasswordItem.this.handleManagePasswordInput(editText, dialog, position));
        alertView.addHeaderView(editText);
        alertView.show();
    }
}
