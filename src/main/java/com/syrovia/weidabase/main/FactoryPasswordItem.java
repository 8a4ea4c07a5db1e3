/*
 * Opens a dialog with old and new factory-password fields. On confirm it asks UserManager to
 * change the factory password for the current login's loginID and userID, and
 * FactoryPasswordCallback reports progress and success through the owning page.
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

// 修改工厂密码
class FactoryPasswordItem extends ValueItem {
    /**
     * Page that supplies the context for the dialog and its fields, and whose progress dialog the
     * callback drives.
     */
    final CloudAccountActivity owner;

    FactoryPasswordItem(CloudAccountActivity owner, Object icon, Object name, Object rightInfo, boolean showAccessory) {
        super(icon, name, rightInfo, showAccessory);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Both fields are created fresh on every tap and captured by the lambda, so each dialog
        // reads only its own input.
        final EditText oldPassword = new EditText(owner.activity);
        oldPassword.setHint(DzConfig.getString(StringIds.wd_enter_old_password_factory));
        final EditText newPassword = new EditText(owner.activity);
        newPassword.setHint(DzConfig.getString(StringIds.wd_enter_new_password_factory));

        AlertView alertView = new AlertView(
                ResourceStrings.getString(StringIds.wd_linfo_change_factory_password),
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
     * Position 0 is treated as confirm; any other position ends without a request. Only an empty
     * new password is rejected with a toast, while an empty old password is still sent as an empty
     * string.
     */
    private void onResult(EditText oldPassword, EditText newPassword, Object o, int position) {
        if (position == 0) {
            final String originPassword = oldPassword.getText().toString();
            final String newPW = newPassword.getText().toString();
            if (StringUtils.isEmpty(newPW)) {
                ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_new_password));
                return;
            }
            // The third argument is 1 here; the manager and register items pass 3 and 2 to the
            // same revisePassword call.
            UserManager.sUserManager.revisePassword(
                    LoginManager.getLoginResult().loginID,
                    LoginManager.getLoginResult().userID,
                    1,
                    StringUtils.nullToEmpty(originPassword),
                    StringUtils.nullToEmpty(newPW),
                    new FactoryPasswordCallback(this));

        }
    }
}
