package com.syrovia.cloud.login;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.view.CmActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud account login. piLoginChanged: 11 a login attempt finished, 12 the login changed
 * (also logout), 52 the user list was refreshed.
 */
public class LoginManager {
    public static final int MSG_LOGIN_FINISHED = 11;
    public static final int MSG_LOGIN_CHANGED = 12;
    public static final int MSG_USERS_CHANGED = 52;

    /** Base URL of the cloud API: the setting cloud_url. */
    public static String sCloudURL = User.sCloudURL;

    public static final HandlerRegistry piLoginChanged = new HandlerRegistry();

    private static final String fnLoginStatus = "LoginStatus.bin";
    private static Login.LoginStatus sLoginStatus = new Login.LoginStatus();
    private static boolean sEnableShowToast = true;

    /**
     * Loads the login saved by the last run.
     */
    public static void init(CmActivity activity) {
        Login.LoginStatus status = Base.parse(FileUtils.readText(statusFile()), Login.LoginStatus.class);
        synchronized (DzApplication.sLock) {
            if (status != null && status.loginResult != null) sLoginStatus = status;
        }
        piLoginChanged.post(MSG_LOGIN_CHANGED);
    }

    public static void fini() {
    }

    public static void setEnableShowToast(boolean enable) {
        sEnableShowToast = enable;
    }

    public static Login.LoginStatus getLoginStatus() {
        synchronized (DzApplication.sLock) {
            return sLoginStatus;
        }
    }

    /**
     * Replaces the login, saves it and posts 12; new LoginStatus() logs out.
     */
    public static void setLoginStatus(Login.LoginStatus status) {
        setLoginStatus(status, true);
    }

    private static void setLoginStatus(Login.LoginStatus status, boolean save) {
        if (status == null) status = new Login.LoginStatus();
        if (status.loginResult == null) status.loginResult = new Login.LoginResult();
        synchronized (DzApplication.sLock) {
            sLoginStatus = status;
        }
        if (save) FileUtils.writeText(statusFile(), status.toString());
        piLoginChanged.post(MSG_LOGIN_CHANGED);
    }

    public static Login.LoginResult getLoginResult() {
        return getLoginStatus().loginResult;
    }

    public static int getLoginType() {
        return getLoginResult().loginType;
    }

    public static boolean isLoginCloud() {
        return getLoginResult().isSuccessLogin();
    }

    public static String getLoginID() {
        return getLoginResult().loginID;
    }

    public static String getLoginUserID() {
        return getLoginResult().userID;
    }

    /** The login types whose upload MainActivity handles: factory (1, 2) and self (3). */
    public static boolean canUploadTemplate() {
        int type = getLoginType();
        return type == 1 || type == 2 || type == 3;
    }

    public static String getAppVersion() {
        return DzApplication.getVersionName(false);
    }

    public static void logout() {
        setLoginStatus(new Login.LoginStatus());
    }

    public static void login(String factory, String name, String password) {
        login(factory, name, password, true);
    }

    /**
     * Logs in with an already hashed password ("" for public access). The answer replaces the
     * current login (a failed one logs out) and 11 is posted. save: the login is also written for
     * the next run. Returns false, sending nothing, without a name.
     */
    public static boolean login(String factory, String name, final String password, final boolean save) {
        if (StringUtils.isEmpty(name)) return false;
        Map<String, Object> params = new HashMap<>();
        params.put("factory", factory);
        params.put("username", name);
        params.put("password", StringUtils.nullToEmpty(password));
        params.put("language", DzApplication.getInstance().language);
        ApiResult.request(sCloudURL + "/api/login", params, Login.LoginResult.class, new ApiResult.Listener<Login.LoginResult>() {
            @Override
            public void onSucceed(Login.LoginResult result) {
                Login.LoginStatus status = new Login.LoginStatus();
                if (result != null) status.loginResult = result;
                status.inputPassword = password;
                setLoginStatus(status, save);
                piLoginChanged.post(MSG_LOGIN_FINISHED);
            }

            @Override
            public void onFailed(ApiResult result) {
                if (sEnableShowToast) super.onFailed(result);
                setLoginStatus(new Login.LoginStatus(), save);
                piLoginChanged.post(MSG_LOGIN_FINISHED);
            }
        });
        return true;
    }

    private static String statusFile() {
        return FileUtils.withTrailingSlash(DzApplication.getDataPath(true)) + fnLoginStatus;
    }
}
