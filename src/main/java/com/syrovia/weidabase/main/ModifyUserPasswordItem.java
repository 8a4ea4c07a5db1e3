package com.syrovia.weidabase.main;

import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;

/**
 * Row that sets this user's login password from a single text field.
 */
class ModifyUserPasswordItem extends ValueItem {
    final UserDetailPage userDetailPage;

    ModifyUserPasswordItem(UserDetailPage userDetailPage, Object obj, Object obj2, Object obj3, boolean z) {
        super(obj, obj2, obj3, z);
        this.userDetailPage = userDetailPage;
    }

    /**
     * Only the confirm button (position 0) acts. An empty password is rejected with a toast, and
     * nothing is sent when no user was loaded.
     */
    private void handlePasswordInput(EditText editText, Object dialog, int i) {
        if (i == 0) {
            userDetailPage.newPassword = editText.getText().toString();
            if (StringUtils.isEmpty(userDetailPage.newPassword)) {
                ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_new_password));
                return;
            }
            if (userDetailPage.userInfo == null) {
                return;
            }
            // Sends type 3 with an empty old password, whereas ManagePasswordItem sends type 2.
            UserManager.sUserManager.revisePassword(LoginManager.getLoginResult().loginID, userDetailPage.userInfo.userID, 3, "", StringUtils.nullToEmpty(userDetailPage.newPassword), new ModifyUserPasswordCallback(this));
        }
    }

    @Override
    public void onClick(View view) {
        EditText editText = new EditText(userDetailPage.activity);
        AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.wd_modify_password_user), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null, userDetailPage.activity, AlertView.Style.Alert, (dialog, position) -> ModifyUserPasswordItem.this.handlePasswordInput(editText, dialog, position));
        alertView.addHeaderView(editText);
        alertView.show();
    }
}
