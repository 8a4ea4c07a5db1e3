/*
 * Relays factory-password change progress to the owning page: onStart shows its loading dialog,
 * and both outcomes hide it. Only success adds a toast; failure shows no message.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;

import app.resource2.StringIds;

class FactoryPasswordCallback implements UserManager.OnTreatedCallback {
    /**
     * Reaches the page's progress dialog through the item's owner field.
     */
    final FactoryPasswordItem factoryPasswordItem;

    FactoryPasswordCallback(FactoryPasswordItem factoryPasswordItem) {
        this.factoryPasswordItem = factoryPasswordItem;
    }

    @Override
    public void onStart() {
        factoryPasswordItem.owner.showProgress();
    }

    @Override
    public void onSuccess() {
        factoryPasswordItem.owner.dismissProgress();
        ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
    }

    @Override
    public void onFailed(Object error) {
        factoryPasswordItem.owner.dismissProgress();
    }
}
