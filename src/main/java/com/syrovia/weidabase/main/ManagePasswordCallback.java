/*
 * Follows a manage-password change started by ManagePasswordItem. It toggles the page's progress
 * dialog and, on success, refreshes that row's value and shows a toast.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;

import app.resource2.StringIds;

class ManagePasswordCallback implements UserManager.OnTreatedCallback {
    final ManagePasswordItem item;

    ManagePasswordCallback(ManagePasswordItem managePasswordItem) {
        item = managePasswordItem;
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
        // The row's value is read back from the password just sent and stored on the page: an
        // empty entry shows the not-set text, and any other text shows has-been-set.
        if (StringUtils.isEmpty(item.userDetailPage.managePassword)) {
            item.setValue(DzConfig.getString(StringIds.wd_tip_not_set));
        } else {
            item.setValue(DzConfig.getString(StringIds.wd_tip_has_been_set));
        }
        ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
    }
}
