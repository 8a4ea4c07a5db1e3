/*
 * Drives the detail page's progress dialog through a delete-user request: it is shown on start and
 * hidden on failure or success.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.user.UserManager;

class DeleteUserCallback implements UserManager.OnTreatedCallback {
    final DeleteUserItem item;

    DeleteUserCallback(DeleteUserItem deleteUserItem) {
        item = deleteUserItem;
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
        // Reports the deleted user through onOk before finishing, so the caller learns which user
        // went away.
        item.userDetailPage.onOk(item.userDetailPage.activity, item.userDetailPage.userInfo);
        item.userDetailPage.activity.finish();
    }
}
