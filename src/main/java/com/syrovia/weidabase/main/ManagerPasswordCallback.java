/*
 * Relays manager-password progress to the owning page: onStart shows its loading dialog, and both
 * outcomes hide it. Only success adds a toast.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;

import app.resource2.StringIds;

class ManagerPasswordCallback implements UserManager.OnTreatedCallback {
    /**
     * Reaches the page's progress dialog through the item's owner field.
     */
    final ManagerPasswordItem managerPasswordItem;

    ManagerPasswordCallback(ManagerPasswordItem managerPasswordItem) {
        this.managerPasswordItem = managerPasswordItem;
    }

    @Override
    public void onStart() {
        managerPasswordItem.owner.showProgress();
    }

    @Override
    public void onSuccess() {
        managerPasswordItem.owner.dismissProgress();
        ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
    }

    @Override
    public void onFailed(Object error) {
        managerPasswordItem.owner.dismissProgress();
    }
}
