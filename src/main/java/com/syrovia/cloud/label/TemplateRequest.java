/*
 * Sends cloud template delete and upload calls through ApiResult.request, building each URL from
 * LoginManager.sCloudURL plus query parameters. Each outcome is passed to an optional
 * OnCompleteCallback. Both the failure ApiResult and the decoded success object go to the same
 * onComplete, so callers must check which type arrived.
 */
package com.syrovia.cloud.label;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.view.ResourceStrings;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Map;

import app.resource2.StringIds;

public class TemplateRequest {

    public static void deleteTemplateRequest(String loginID, String templateID, final OnCompleteCallback callback) {
        String url = LoginManager.sCloudURL + "/api/template?loginID=" + loginID + "&templateID=" + templateID;
        // The null body is cast to Map so the call resolves to the overload that also takes an
        // explicit RequestMethod.
        ApiResult.request(url, (Map) null, RequestMethod.DELETE, Template.DeleteTemplateInfo.class, new ApiResult.Listener<Template.DeleteTemplateInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onSucceed(Template.DeleteTemplateInfo result) {
                // Unlike the failure path, this skips the superclass handler and notifies the
                // callback directly.
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        });
    }

    public static void uploadTemplateRequest(Template.UploadTemplateInfo info, String loginID, final OnCompleteCallback callback) {
        String url = LoginManager.sCloudURL + "/api/template?loginID=" + loginID;
        // info is passed as the request payload, and the response is decoded back into
        // UploadTemplateInfo.
        ApiResult.request(url, info, Template.UploadTemplateInfo.class, new ApiResult.Listener<Template.UploadTemplateInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                // Status 19: the user's status changed and a new login is required
                if (result != null && result.statusCode == 19) {
                    ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
                } else {
                    super.onFailed(result);
                }
                // This runs for every failure, including status 19 and a null result, so the
                // callback can receive null.
                if (callback != null) {
                    callback.onComplete(result);
                }
            }

            @Override
            public void onSucceed(Template.UploadTemplateInfo info2) {
                super.onSucceed(info2);
                if (callback != null) {
                    callback.onComplete(info2);
                }
            }
        });
    }
}
