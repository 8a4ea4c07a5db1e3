/*
 * Follows a user-password change started by ModifyUserPasswordItem. The page's progress dialog is
 * shown on start and hidden on failure or success, and success also shows a password-changed
 * toast.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;

import app.resource2.StringIds;

class ModifyUserPasswordCallback implements UserManager.OnTreatedCallback {
    final ModifyUserPasswordItem item;

    ModifyUserPasswordCallback(ModifyUserPasswordItem modifyUserPasswordItem) {
        item = modifyUserPasswordItem;
    }

    @Override
    public void onFailed(Object error) {
        item.userDetailPage.dismissProgress();
    }

    @Override
    public void onStart() {
        item.userDetailPage.showProgress();
    }

    @Override
    public void onSuccess() {
        item.userDetailPage.dismissProgress();
        ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
    }
}
