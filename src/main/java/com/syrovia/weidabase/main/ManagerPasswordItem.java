/*
 * Opens a dialog with a single new-password field, then asks UserManager to set the manager
 * password for the current login. ManagerPasswordCallback shows and hides the owning page's
 * progress dialog and toasts on success.
 */
package com.syrovia.weidabase.main;

import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

// 设置用户管理员密码
class ManagerPasswordItem extends ValueItem {
    /**
     * Page whose activity hosts the dialog and whose progress dialog the callback uses.
     */
    final CloudAccountActivity owner;

    ManagerPasswordItem(CloudAccountActivity owner, Object icon, Object name, Object rightInfo, boolean showAccessory) {
        super(icon, name, rightInfo, showAccessory);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A fresh field on each tap, with no hint set, unlike the factory and register items.
        final EditText newPassword = new EditText(owner.activity);
        AlertView alertView = new AlertView(
                ResourceStrings.getString(StringIds.wd_modify_password_user),
                null,
                ResourceStrings.getString(StringIds.DzCommon_cancel),
                new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null,
                owner.activity,
                AlertView.Style.Alert,
                (o, position) -> {
                    onResult(newPassword, o, position);
                });
        alertView.addHeaderView(newPassword);
        alertView.show();
    }

    /**
     * Uses isBlank, so whitespace-only input is rejected as well, unlike the isEmpty check in the
     * other two items. No old password is collected; an empty string is sent in its place with 3
     * as the third argument.
     */
    private void onResult(EditText newPassword, Object dialog, int position) {
        switch (position) {
            case 0: {
                final String newPW = newPassword.getText().toString();
                if (StringUtils.isBlank(newPW)) {
                    ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_new_password));
                    return;
                }
                UserManager.sUserManager.revisePassword(
                        LoginManager.getLoginResult().loginID,
                        LoginManager.getLoginResult().userID,
                        3,
                        "",
                        StringUtils.nullToEmpty(newPW),
                        new ManagerPasswordCallback(this));
            }
            break;
        }
    }
}
