/*
 * Handles the outcome of a registered account's password change. Unlike the factory and manager
 * callbacks, it closes the whole account page after success and turns failure codes into specific
 * toasts.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

class RegisterPasswordCallback implements UserManager.OnTreatedCallback {
    final RegisterChangePasswordItem registerChangePasswordItem;

    RegisterPasswordCallback(RegisterChangePasswordItem registerChangePasswordItem) {
        this.registerChangePasswordItem = registerChangePasswordItem;
    }

    @Override
    public void onStart() {
        registerChangePasswordItem.owner.showProgress();
    }

    @Override
    public void onSuccess() {
        registerChangePasswordItem.owner.dismissProgress();
        ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
        // Closes the account page itself, not only the dialog, so the user leaves settings after
        // the change.
        registerChangePasswordItem.owner.activity.finish();
    }

    @Override
    public void onFailed(Object error) {
        registerChangePasswordItem.owner.dismissProgress();
        // Codes 31 and 32 share the invalid-password text. 10 shows the wrong-old-password text
        // and 20 the invalid-object text. Any other code shows the generic network text with the
        // code filled in, e.g. 500 gives that message carrying 500. A non-ApiResult error shows
        // nothing.
        if (error instanceof ApiResult) {
            ApiResult result = (ApiResult) error;
            String tip;
            switch (result.statusCode) {
                case 31:
                case 32: {
                    tip = ResourceStrings.getString(StringIds.DzDataController_invalid_password);
                    ActivityHelper.showToast(tip);
                    break;
                }
                case 10: {
                    tip = ResourceStrings.getString(StringIds.DzDataController_api_error_wrong_old_password);
                    ActivityHelper.showToast(tip);
                    break;
                }
                case 20: {
                    tip = ResourceStrings.getString(StringIds.DzDataController_api_error_invalid_obj);
                    ActivityHelper.showToast(tip);
                    break;
                }
                default: {
                    tip = ResourceStrings.formatString(StringIds.general_net_error, result.statusCode);
                    ActivityHelper.showToast(tip);
                    break;
                }
            }
        }
    }
}
