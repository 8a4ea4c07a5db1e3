/*
 * Change-password row for self-registered accounts. It collects old and new passwords, requires
 * both, then shows progress and calls revisePassword with 2 as the third argument.
 * RegisterPasswordCallback closes the page on success or toasts a mapped error on failure.
 */
package com.syrovia.weidabase.main;

import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

// 注册账号修改密码
class RegisterChangePasswordItem extends ValueItem {
    /**
     * Page that hosts the dialog and owns the progress dialog; it is closed after a successful
     * change.
     */
    final CloudAccountActivity owner;

    RegisterChangePasswordItem(CloudAccountActivity owner, Object icon, Object name, Object rightInfo, boolean showAccessory) {
        super(icon, name, rightInfo, showAccessory);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Calls the base click first, unlike the factory and manager items.
        super.onClick(view);
        final EditText oldPassword = new EditText(owner.activity);
        oldPassword.setHint(ResourceStrings.getString(StringIds.DzDataController_enter_old_password));
        final EditText newPassword = new EditText(owner.activity);
        newPassword.setHint(ResourceStrings.getString(StringIds.DzDataController_enter_new_password));

        AlertView alertView = new AlertView(
                ResourceStrings.getString(StringIds.DzDataController_register_change_password),
                null,
                ResourceStrings.getString(StringIds.DzCommon_cancel),
                new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null,
                owner.activity,
                AlertView.Style.Alert,
                (o, position) -> {
                    onResult(oldPassword, newPassword, o, position);
                });
        alertView.addHeaderView(oldPassword);
        alertView.addHeaderView(newPassword);
        alertView.show();
    }

    /**
     * Position 0 is treated as confirm. Each empty field gets its own toast and returns before any
     * request, checking the old password first.
     */
    private void onResult(EditText oldPassword, EditText newPassword, Object o, int position) {
        if (position == 0) {
            final String originPassword = oldPassword.getText().toString();
            final String newPW = newPassword.getText().toString();
            if (StringUtils.isEmpty(originPassword)) {
                ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_old_password));
                return;
            }

            if (StringUtils.isEmpty(newPW)) {
                ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_new_password));
                return;
            }

            // Progress is shown before the request, and the callback's onStart shows the same
            // page-held dialog again; the page creates only one dialog and reuses it.
            owner.showProgress();
            UserManager.sUserManager.revisePassword(
                    LoginManager.getLoginResult().loginID,
                    LoginManager.getLoginResult().userID,
                    2,
                    StringUtils.nullToEmpty(originPassword),
                    StringUtils.nullToEmpty(newPW),
                    new RegisterPasswordCallback(this));
        }
    }

}
