/*
 * Sets up the application process: onCreate configures the NoHttp client, turns on its logging in
 * debug mode, and then picks the default online user. The user is chosen from the online users
 * shown for the current language. The last saved user ID is kept when it appears in that list;
 * otherwise the first listed user is saved and that user's online labels are loaded.
 */
package com.syrovia.weida_label.main;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.List;

import app.resource2.StringIds;

public class MyApplication extends DzApplication {

    private boolean containsUserId(List<User.UserInfo> userList, String userId) {
        // An empty ID or a null list counts as not found, and null entries in the list are
        // skipped.
        if (StringUtils.isEmpty(userId)) return false;
        if (userList == null) return false;
        for (User.UserInfo user : userList) {
            if (user == null) continue;
            if (StringUtils.equalsNullSafe(user.userID, userId)) return true;
        }
        return false;
    }

    protected void loadDefaultUser() {
        // 登录时不显示 Toast 提示
        LoginManager.setEnableShowToast(false);
        setGlobalManager(MyGlobalManager.sGlobalManager);

        // 加载默认用户
        DzApplication.Language language = DzApplication.getLanguage();
        if (language != null) {
            // For AUTO the system language code is used to filter users; any other language
            // supplies its own code.
            String shownLang = (language == Language.AUTO) ? DzApplication.getSystemLanguageCode() : language.code;
            List<User.UserInfo> userList = UserManager.getShownOnlineUsers(shownLang);
            String useId = UserManager.getLastUserID();
            // 如果历史的用户ID不存在则保持默认加载为首个用户
            if (!containsUserId(userList, useId)) {
                if (userList != null) {
                    User.UserInfo user = userList.size() > 0 ? userList.get(0) : null;
                    if (user != null) {
                        useId = user.userID;
                        UserManager.saveUserID(useId);
                        // 加载标签数据
                        LabelsManager.loadOnlineLabelInfos(useId);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NoHttp初始化
        NoHttp.initialize(this, new NoHttp.Config()
                .setConnectTimeout(30 * 1000)           // 全局连接超时时间，单位毫秒。
                .setReadTimeout(30 * 1000)              // 全局服务器响应超时时间，单位毫秒。
                .setCacheStore(
                        new DBCacheStore(this)          // 数据库缓存，已关闭
                                .setEnable(false)
                )
                .setCookieStore(
                        new DBCookieStore(this)         // 自定义Cookie存储
                                .setEnable(false)       // 关闭cookie功能。
                )
                .setNetworkExecutor(new OkHttpNetworkExecutor())           // 使用OkHttp进行数据请求
        );
        // NoHttp日志开关
        if (DzApplication.isDebugMode()) {
            // Logging is only switched on in debug mode, tagged with the app name string.
            Logger.setDebug(true);                              // 开启NoHttp的调试模式
            Logger.setTag(ResourceStrings.getString(StringIds.app_name));     // 设置NoHttp打印Log的TAG
        }
        // The default user is picked only after NoHttp has been initialized earlier in this
        // method.
        loadDefaultUser();
    }
}
