/*
 * Holds the user list of the logged-in factory account in a single shared instance. It fetches the
 * list at start and again whenever a login change arrives while logged in. Account changes go
 * through treat(), which calls /api/user and fetches the list again on success. Verification,
 * registration and reset calls instead report their outcome as messages on piUserChanged. Public
 * users are cached per language in files under the data path, and the last picked public user ID
 * is kept in the config store.
 */
package com.syrovia.cloud.user;

import android.os.Handler;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resource2.StringIds;

/**
 * The users of the logged-in factory, account changes, and the public (online) users.
 * piUserChanged (what, obj): 1 verification code sent; 2 sending failed (message); 3 registered;
 * 4 register or reset failed (message); 5 password reset; 7 phone replaced; 8 phone replace failed
 * (message); 9 email replaced; 10 email replace failed (message).
 */
public class UserManager {
    /**
     * The one instance whose user list the static init and the login handler refresh.
     */
    public static final UserManager sUserManager = new UserManager();
    public static final HandlerRegistry piUserChanged = new HandlerRegistry();

    public interface OnTreatedCallback {
        void onStart();

        void onSuccess();

        void onFailed(Object error);
    }

    private static final String KEY_LAST_USER_ID = "online_user_id";
    private static final String fnOnlineUsers = "OnlineUsers.";

    /**
     * Starts empty rather than null and is only replaced whole, under sLock, after each fetch.
     */
    private User.UserInfos mUserInfos = emptyInfos();
    /**
     * Non-null while registered; init skips registering again until fini clears it.
     */
    private static Handler sLoginHandler;

    /** Fetches the users of the account the login brings in: the saved one, then each new login. */
    public static void init(CmActivity activity) {
        // Fetches at once for a login already in place, since the handler below only sees later
        // changes.
        if (LoginManager.isLoginCloud()) sUserManager.updateUserInfos();
        if (sLoginHandler != null) return;
        sLoginHandler = MessageHandlers.create(msg -> {
            // Reacts only to 12, and only while logged in. A logout also posts 12 but leaves the
            // last fetched list in place. The 52 that updateUserInfos posts on the same registry
            // does not start another fetch.
            if (msg.what == LoginManager.MSG_LOGIN_CHANGED && LoginManager.isLoginCloud()) sUserManager.updateUserInfos();
            return true;
        });
        LoginManager.piLoginChanged.register(sLoginHandler);
    }

    /**
     * Clears the handler so that a later init registers a new one.
     */
    public static void fini() {
        LoginManager.piLoginChanged.unregister(sLoginHandler);
        sLoginHandler = null;
    }

    /**
     * The public users kept from the last fetch for the language (see saveOnlineUsers), those with
     * public visit; empty when none were kept.
     */
    public static List<User.UserInfo> getShownOnlineUsers(String lang) {
        List<User.UserInfo> shown = new ArrayList<>();
        // Reads the file saved for that language; nothing is fetched here.
        User.UserInfos infos = Base.parse(FileUtils.readText(onlineUsersFile(lang)), User.UserInfos.class);
        if (infos == null || infos.items == null) return shown;
        for (User.UserInfo info : infos.items) {
            // Leaves out null entries and users whose hasPublicVisit() is false.
            if (info != null && info.hasPublicVisit()) shown.add(info);
        }
        return shown;
    }

    /**
     * Overwrites the language's file with the list as text, so infos must not be null.
     */
    public static void saveOnlineUsers(String lang, User.UserInfos infos) {
        FileUtils.writeText(onlineUsersFile(lang), infos.toString());
    }

    private static String onlineUsersFile(String lang) {
        // For language en this is the data path with a trailing slash, followed by
        // OnlineUsers.en.bin.
        return FileUtils.withTrailingSlash(DzApplication.getDataPath(true)) + fnOnlineUsers + lang + ".bin";
    }

    /** The public user picked last. */
    public static String getLastUserID() {
        // The stored value is cast to String. An empty text, which is also the default, means no
        // user was picked.
        String userID = (String) DzApplication.configStore.get(KEY_LAST_USER_ID, "");
        return userID.isEmpty() ? null : userID;
    }

    public static void saveUserID(String userID) {
        // Saving an empty ID makes getLastUserID return null again.
        DzApplication.configStore.put(KEY_LAST_USER_ID, userID);
    }

    private static User.UserInfos emptyInfos() {
        User.UserInfos infos = new User.UserInfos();
        infos.items = new DzArrayList<>();
        return infos;
    }

    /** The users of the logged-in factory as last fetched; never null, nor its items. */
    public User.UserInfos getUserInfos() {
        synchronized (DzApplication.sLock) {
            return mUserInfos;
        }
    }

    /** Fetches the user list, then posts LoginManager 52. */
    public void updateUserInfos() {
        // The login ID is read when the request is made. The reply is normalised so that
        // getUserInfos never returns null or null items.
        User.UserInfos.getUserInfos(LoginManager.getLoginID(), new User.OnComplateRequest() {
            @Override
            public void onComplate(Object result) {
                User.UserInfos infos = (User.UserInfos) result;
                if (infos == null) infos = emptyInfos();
                if (infos.items == null) infos.items = new DzArrayList<>();
                synchronized (DzApplication.sLock) {
                    mUserInfos = infos;
                }
                // Posted on LoginManager's registry, not piUserChanged, so listeners of the login
                // also learn of the new list.
                LoginManager.piLoginChanged.post(LoginManager.MSG_USERS_CHANGED);
            }
        });
    }

    /**
     * Sent as the POST body; password and managePassword go as given, with no hashing here.
     */
    public void createNewUser(String loginID, String name, String phone, String email, String password, String managePassword, int userFlag, OnTreatedCallback callback) {
        User.UserInfoEx info = new User.UserInfoEx();
        info.loginID = loginID;
        info.username = name;
        info.userPhone = phone;
        info.userEmail = email;
        info.userPassword = password;
        info.managePassword = managePassword;
        info.userFlag = userFlag;
        treat(RequestMethod.POST, info, callback, null);
    }

    /**
     * loginID and userID are the parameters of a DELETE.
     */
    public void deleteUser(String loginID, String userID, OnTreatedCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        treat(RequestMethod.DELETE, params, callback, null);
    }

    public void reviseUserName(String loginID, String userID, String name, String phone, String email, String unused, OnTreatedCallback callback) {
        User.UserRequest request = newRequest(loginID, userID);
        request.username = name;
        request.userPhone = phone;
        request.userEmail = email;
        treat(RequestMethod.PUT, request, callback, null);
    }

    /** Flags as decimal text; the bits set and cleared are sent. */
    public void reviseUserFlag(String loginID, String userID, String newFlag, String oldFlag, OnTreatedCallback callback) {
        // Both texts must be decimal integers, or Integer.parseInt throws before anything is sent.
        // With old 5 (101) and new 6 (110), add is 6 & ~5 = 2 and del is 5 & ~6 = 1; unchanged
        // bits are in neither.
        int newValue = Integer.parseInt(newFlag);
        int oldValue = Integer.parseInt(oldFlag);
        User.UserRequest request = newRequest(loginID, userID);
        request.addUserFlag = newValue & ~oldValue;
        request.delUserFlag = oldValue & ~newValue;
        treat(RequestMethod.PUT, request, callback, null);
    }

    public void reviseFactoryFlag(String loginID, String userID, int oldFlag, final int newFlag, OnTreatedCallback callback) {
        User.UserRequest request = newRequest(loginID, userID);
        // Splits the flags into bits to add and bits to delete, as reviseUserFlag does, but from
        // int flags.
        request.addFactoryFlag = newFlag & ~oldFlag;
        request.delFactoryFlag = oldFlag & ~newFlag;
        treat(RequestMethod.PUT, request, callback, () -> {
            // On success the current login's flag is changed in place, without writing the status
            // file, and 12 tells the login listeners.
            LoginManager.getLoginResult().factoryFlag = newFlag;
            LoginManager.piLoginChanged.post(LoginManager.MSG_LOGIN_CHANGED);
        });
    }

    public void reviseFactoryDefaultUser(String loginID, String userID, final String defaultUserID, OnTreatedCallback callback) {
        User.UserRequest request = newRequest(loginID, userID);
        request.defaultUser = defaultUserID;
        treat(RequestMethod.PUT, request, callback, () -> {
            // Updates the current login in place, as reviseFactoryFlag does for its flag.
            LoginManager.getLoginResult().defaultUser = defaultUserID;
            LoginManager.piLoginChanged.post(LoginManager.MSG_LOGIN_CHANGED);
        });
    }

    /**
     * pwdType: 1 factory, 2 manage, 3 user password. The passwords come as typed and are hashed
     * here as at login; a changed password of the logged-in account is kept for its next login.
     */
    public void revisePassword(String loginID, final String userID, final int pwdType, String oldPassword, String newPassword, OnTreatedCallback callback) {
        User.UserRequest request = newRequest(loginID, userID);
        request.passwordType = pwdType;
        request.oldPassword = StringUtils.encodePassword(oldPassword);
        request.newPassword = StringUtils.encodePassword(newPassword);
        final String hashed = request.newPassword;
        treat(RequestMethod.PUT, request, callback, () -> {
            Login.LoginStatus status = LoginManager.getLoginStatus();
            // inputPassword is replaced only for password types other than manage (2), and only
            // when userID is the logged-in user's. setLoginStatus then saves the status file and
            // posts 12.
            if (pwdType != User.UserRequest.PwdType_Manage && StringUtils.equalsNullSafe(status.loginResult.userID, userID)) {
                status.inputPassword = hashed;
                LoginManager.setLoginStatus(status);
            }
        });
    }

    /** type: "0" register, "1" reset password, "2" change phone or email. */
    public void sendEmailVerify(String email, String type) {
        sendVerify("email", email, type);
    }

    public void sendPhoneVerify(String phone, String type) {
        sendVerify("phone", phone, type);
    }

    /**
     * key names the parameter that holds the account, either email or phone. Success posts 1 with
     * the server's result; failure posts 2 with a message text.
     */
    private void sendVerify(String key, String account, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, account);
        params.put("type", type);
        params.put("language", DzApplication.getInstance().language);
        ApiResult.request(LoginManager.sCloudURL + "/api/verify", params, RequestMethod.POST, User.RegisterCodeResult.class, new ApiResult.Listener<User.RegisterCodeResult>() {
            @Override
            public void onSucceed(User.RegisterCodeResult result) {
                piUserChanged.post(1, result);
            }

            @Override
            public void onFailed(ApiResult result) {
                piUserChanged.post(2, message(result));
            }
        });
    }

    public void registerByEmailVerifyCode(String email, String code, String password) {
        register("email", email, code, password);
    }

    public void registerByPhoneVerifyCode(String phone, String code, String password) {
        register("phone", phone, code, password);
    }

    /**
     * The password is sent as given. Success posts 3 with the registered user; failure posts 4
     * with a message.
     */
    private void register(String key, String account, String code, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, account);
        params.put("verifyCode", code);
        params.put("password", password);
        ApiResult.request(LoginManager.sCloudURL + "/api/register", params, RequestMethod.POST, User.RegisterUserInfo.class, new ApiResult.Listener<User.RegisterUserInfo>() {
            @Override
            public void onSucceed(User.RegisterUserInfo result) {
                piUserChanged.post(3, result);
            }

            @Override
            public void onFailed(ApiResult result) {
                piUserChanged.post(4, message(result));
            }
        });
    }

    /**
     * Failure posts 4, the same code as a failed registration, so a listener tells them apart by
     * which call it started. Success posts 5.
     */
    public void resetPasswordByVerifyCode(String account, String code, String type, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("verifyCode", code);
        params.put("type", type);
        params.put("password", password);
        ApiResult.request(LoginManager.sCloudURL + "/api/password", params, RequestMethod.PUT, User.ResetPasswordResult.class, new ApiResult.Listener<User.ResetPasswordResult>() {
            @Override
            public void onSucceed(User.ResetPasswordResult result) {
                piUserChanged.post(5, result);
            }

            @Override
            public void onFailed(ApiResult result) {
                piUserChanged.post(4, message(result));
            }
        });
    }

    public void resetPhoneNumberByVerifyCode(String loginID, String userID, String phone, String code) {
        resetAccount(loginID, userID, "userPhone", phone, code, 7, 8);
    }

    public void resetEmailNumberByVerifyCode(String loginID, String userID, String email, String code) {
        resetAccount(loginID, userID, "userEmail", email, code, 9, 10);
    }

    /**
     * Shared by the phone and email changes: key is userPhone or userEmail, and the codes are 7
     * and 8 for phone, 9 and 10 for email. It calls /api/user directly, so unlike treat() it does
     * not fetch the user list again.
     */
    private void resetAccount(String loginID, String userID, String key, String value, String code, final int okWhat, final int failWhat) {
        Map<String, Object> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put(key, value);
        params.put("verifyCode", code);
        ApiResult.request(LoginManager.sCloudURL + "/api/user", params, RequestMethod.PUT, User.UserResult.class, new ApiResult.Listener<User.UserResult>() {
            @Override
            public void onSucceed(User.UserResult result) {
                piUserChanged.post(okWhat, result);
            }

            @Override
            public void onFailed(ApiResult result) {
                piUserChanged.post(failWhat, message(result));
            }
        });
    }

    /**
     * Every change request names the caller's login ID and the user it changes.
     */
    private static User.UserRequest newRequest(String loginID, String userID) {
        User.UserRequest request = new User.UserRequest();
        request.loginID = loginID;
        request.userID = userID;
        return request;
    }

    /**
     * One change of the user records: GET/DELETE send params in the query, POST/PUT as the body.
     * On success onDone runs, then the callback, then the user list is fetched again.
     */
    private void treat(RequestMethod method, Object params, final OnTreatedCallback callback, final Runnable onDone) {
        // onStart runs before the request is made, so a listener may show progress at once. On
        // failure, onFailed gets the ApiResult as the error object.
        if (callback != null) callback.onStart();
        ApiResult.request(LoginManager.sCloudURL + "/api/user", params, method, User.UserResult.class, new ApiResult.Listener<User.UserResult>() {
            @Override
            public void onSucceed(User.UserResult result) {
                // onDone runs first, so any login update it makes is in place before the callback
                // learns of success. The list is fetched again after every success, but never
                // after a failure.
                if (onDone != null) onDone.run();
                if (callback != null) callback.onSuccess();
                updateUserInfos();
            }

            @Override
            public void onFailed(ApiResult result) {
                if (callback != null) callback.onFailed(result);
            }
        });
    }

    /** The server's message, or the network error with the code. */
    private static String message(ApiResult result) {
        // A non-empty String resultInfo is returned as the server's text. Otherwise the net error
        // text is formatted with the status code, or with Status_NetError when there is no result
        // at all.
        if (result != null && result.resultInfo instanceof String && !StringUtils.isEmpty((String) result.resultInfo)) {
            return (String) result.resultInfo;
        }
        return ResourceStrings.formatString(StringIds.general_net_error, result == null ? ApiResult.Status_NetError : result.statusCode);
    }
}
