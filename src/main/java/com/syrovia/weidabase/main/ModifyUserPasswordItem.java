/*
 * Provides a row for setting a new login password for the user shown on the detail page. Tapping
 * it opens an alert with an empty text field. Confirming with non-empty text stores the text on
 * the page and sends a revise request, whose outcome ModifyUserPasswordCallback reports.
 */
package com.syrovia.weidabase.main;

import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;

class ModifyUserPasswordItem extends ValueItem {
    final UserDetailPage userDetailPage;

    ModifyUserPasswordItem(UserDetailPage userDetailPage, Object icon, Object name, Object value, boolean accessoryVisible) {
        super(icon, name, value, accessoryVisible);
        this.userDetailPage = userDetailPage;
    }

    private void handlePasswordInput(EditText editText, Object dialog, int position) {
        // Any position other than 0, the confirm entry, is ignored, and the typed text is dropped.
        if (position == 0) {
            userDetailPage.newPassword = editText.getText().toString();
            // An empty entry is refused with a toast before any request is made, though the page
            // still keeps the empty string in newPassword.
            if (StringUtils.isEmpty(userDetailPage.newPassword)) {
                ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_new_password));
                return;
            }
            // When no matching user was found on load, there is no user ID to send.
            if (userDetailPage.userInfo == null) {
                return;
            }
            // Sends the user password type with an empty old password, whereas
            // ManagePasswordItem sends the manage type.
            UserManager.sUserManager.revisePassword(LoginManager.getLoginResult().loginID, userDetailPage.userInfo.userID, User.UserRequest.PwdType_User, "", StringUtils.nullToEmpty(userDetailPage.newPassword), new ModifyUserPasswordCallback(this));
        }
    }

    @Override
    public void onClick(View view) {
        // A fresh EditText is created on each tap, so the field never shows the previous entry.
        EditText editText = new EditText(userDetailPage.activity);
        AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.wd_modify_password_user), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null, userDetailPage.activity, AlertView.Style.Alert, (dialog, position) -> ModifyUserPasswordItem.this.handlePasswordInput(editText, dialog, position));
        alertView.addHeaderView(editText);
        alertView.show();
    }
}
