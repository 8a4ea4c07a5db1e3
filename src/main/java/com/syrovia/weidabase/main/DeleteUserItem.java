/*
 * Provides a red text-button row on the user detail page that asks for confirmation in an action
 * sheet. When the delete entry is picked, it sends a delete request for the page's user, and
 * DeleteUserCallback follows that request's progress.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;

import app.resource2.StringIds;

import app.ui.TextButtonItem;


class DeleteUserItem extends TextButtonItem {
    final UserDetailPage userDetailPage;

    DeleteUserItem(UserDetailPage userDetailPage, int textRes, int textColor) {
        super(textRes, textColor);
        this.userDetailPage = userDetailPage;
    }

    private void onDeleteConfirmed(Object dialog, int position) {
        // Position 0 is the only entry in the sheet's option array, the delete label, so any other
        // position does nothing. The method also quits when no user was matched on load, since
        // there is then no user ID to send.
        if (position != 0) {
            return;
        }
        if (userDetailPage.userInfo == null) {
            return;
        }
        UserManager.sUserManager.deleteUser(LoginManager.getLoginResult().loginID, userDetailPage.userInfo.userID, new DeleteUserCallback(this));
    }

    private static void ignore(Object dialog) {
    }

    @Override
    public void onClick(View view) {
        new AlertView(ResourceStrings.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.wd_delete_user)}, null, userDetailPage.activity, AlertView.Style.ActionSheet, (dialog, position) -> DeleteUserItem.this.onDeleteConfirmed(dialog, position)).setOnDismissListener(o -> ignore(o)).show();
    }
}
