/*
 * Builds a grouped settings list for the cloud account that is logged in, and picks which groups
 * appear from the login type that LoginManager reports. reload() runs resolveLoginMode, then
 * updateTitle, then refreshItems. Each add* helper returns early unless loginMode matches its key,
 * so one fixed call list yields a different page per mode. On post-create the page fetches fresh
 * user data, builds itself, and registers a main-thread handler with LoginManager.piLoginChanged;
 * onPrevDestroy unregisters that handler. Password, public-access, default-user, deletion and
 * logout actions go through UserManager or LoginManager and share one progress dialog.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.menu.SwitcherItem;
import com.syrovia.view.menu.TextButtonItem;
import com.syrovia.view.menu.TextButtonItem;
import app.ui.UserNameItem;
import app.resource2.StringIds;
import com.syrovia.common.ColorResources;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not itself an Activity subclass: start() hands a new instance to DzListViewActivity.start, and
 * the inherited activity and listView fields are the hosting screen and the list this class fills.
 */
public class CloudAccountActivity extends ListViewHandler {
    /**
     * Mode keys. loginMode holds one of these five or the empty string. In this class they are
     * only compared by value with equalsNullSafe, to decide whether a group is built.
     */
    private static final String keyFactoryPassword = "WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW";
    private static final String keyManagerPassword = "WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW";
    private static final String keyRegister = "WD_IS_LOGIN_CLOUD_USER_BY_REGISTER";
    private static final String keyNormalPassword = "WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW";
    private static final String keyOpenWithUsers = "WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS";
    /**
     * Recomputed on every reload from LoginManager's current login type; it is never cached across
     * logins.
     */
    private String loginMode;
    private String title;
    /**
     * Handler registered with piLoginChanged in onPostCreate; the same reference must reach
     * unregister in onPrevDestroy.
     */
    private Handler handler;
    /**
     * Created lazily by showProgress and reused for every later request. The password items'
     * callbacks reach it through their owner field.
     */
    private Dialog progressDialog;
    /**
     * Status snapshot taken in onPostCreate and refreshed on message 11. Its inputPassword and
     * loginResult feed the re-login calls, and deleteUser takes its ids from it.
     */
    private Login.LoginStatus loginStatus;
    /**
     * The constructor is private, so this is the only way to open the page; the listener goes to
     * the super constructor.
     */
    public static void start(Context context, DzActivity.Listener listener) {
        DzListViewActivity.start(context, new CloudAccountActivity(listener));
    }
    private CloudAccountActivity(DzActivity.Listener listener) {
        super(listener);
    }

    /**
     * Must run after resolveLoginMode, because it applies that method's title. The option text is
     * the logout label in every mode, and tapping it reaches onTitleOptionClick.
     */
    private void updateTitle() {
        activity.setTitle(title);
        activity.setOptionText(StringIds.DzDataController_str_logout);
    }

    /**
     * Maps the numeric login type to a title and a mode key. Types 1 and 2 share factory mode.
     * Type 3 splits on isSelfRegister into register or manager mode. Type 4 is normal mode, and 5
     * and 6 share public-access mode. Any other value gives an empty title and mode, so only the
     * logout group gets built.
     */
    private void resolveLoginMode() {
        Login.LoginResult loginResult = LoginManager.getLoginResult();
        int loginType = LoginManager.getLoginType();
        // Shared prefix, so a factory login reads as the authority label, "(", the factory label
        // and ")"; register mode uses a standalone title instead.
        String s = DzConfig.getString(StringIds.DzDataController_str_anthority) + "(";
        if (loginType == 1 || loginType == 2) {
            title = s + DzConfig.getString(StringIds.DzDataController_str_factory) + ")";
            loginMode = keyFactoryPassword;
        } else if (loginType == 3) {
            // The null check keeps a missing login result in manager mode instead of throwing.
            if (loginResult != null && loginResult.isSelfRegister()) {
                title = ResourceStrings.getString(StringIds.wd_title_login_cloud);
                loginMode = keyRegister;
            } else {
                title = s + DzConfig.getString(StringIds.DzDataController_str_manager) + ")";
                loginMode = keyManagerPassword;
            }
        } else if (loginType == 4) {
            title = s + DzConfig.getString(StringIds.DzDataController_str_normal_user) + ")";
            loginMode = keyNormalPassword;
        } else if (loginType == 5 || loginType == 6) {
            title = s + DzConfig.getString(StringIds.DzDataController_str_public_access) + ")";
            loginMode = keyOpenWithUsers;
        } else {
            title = "";
            loginMode = "";
        }
    }

    /**
     * Sends a PUT to the /api/user endpoint with the current loginID and userID and a null
     * defaultUser. On success it copies the returned factory and user fields onto the current
     * login result, then calls reload() so the title and list reflect server data. It dereferences
     * getLoginResult() directly, so a login result must exist when it is called.
     */
    private void fetchUserInfo() {
        String userID = LoginManager.getLoginResult().userID;
        String loginID = LoginManager.getLoginResult().loginID;

        Map<String, Object> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("defaultUser", null);
        ApiResult.request(LoginManager.sCloudURL + "/api/user", params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                // Only status 19 is acted on: it shows the relogin toast and logs out. A null
                // result or any other code is dropped without feedback.
                if (result != null)
                    if (result.statusCode == 19) {
                        ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
                        LoginManager.logout();
                    }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo factoryUserInfo) {
                // Both guards drop the update when the response is null or when there is no
                // current login result to copy into.
                if (factoryUserInfo == null) {
                    return;
                }
                Login.LoginResult loginResult1 = LoginManager.getLoginResult();
                if (loginResult1 == null) {
                    return;
                }
                // Fields are assigned one by one onto the object from getLoginResult(), including
                // factoryFlag and defaultUser, which the settings group reads when the list is
                // rebuilt.
                loginResult1.loginID = factoryUserInfo.loginID;
                loginResult1.factoryID = factoryUserInfo.factoryID;
                loginResult1.factoryName = factoryUserInfo.factoryName;
                loginResult1.factoryNameF = factoryUserInfo.factoryNameF;
                loginResult1.factoryPhone = factoryUserInfo.factoryPhone;
                loginResult1.factoryFlag = factoryUserInfo.factoryFlag;
                loginResult1.defaultUser = factoryUserInfo.defaultUser;
                loginResult1.userID = factoryUserInfo.userID;
                loginResult1.username = factoryUserInfo.username;
                loginResult1.usernameF = factoryUserInfo.usernameF;
                loginResult1.userPhone = factoryUserInfo.userPhone;
                loginResult1.hasManagePassword = factoryUserInfo.hasManagePassword;
                loginResult1.userFlag = factoryUserInfo.userFlag;
                loginResult1.groupName = factoryUserInfo.groupName;
                loginResult1.groupNameF = factoryUserInfo.groupNameF;
                // Rebuilds from the copied values, which can change the mode as well, since reload
                // re-resolves it.
                reload();
            }
        });
    }

    /**
     * Rebuilds the whole adapter from scratch. The call order here is the on-screen group order.
     * Factory mode shows template, factory name, settings, factory password, create/search, user
     * list, then logout. Manager mode shows user info, manager password, then logout. Normal mode
     * shows user info, then logout.
     */
    private void refreshItems() {
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);
        addFactoryTemplateItem(items);
        addFactoryNameItem(items);
        addFactorySettingItems(items);
        addFactoryPasswordItem(items);
        addUserInfoItems(items);
        addManagerPasswordItem(items);
        addFactoryItems(items);
        addUserItems(items);
        addPublicUserItems(items);
        addRegisterItems(items);
        addLogoutItem(items);
        listView.setAdapter(items.build());
    }


    /**
     * The order matters: the title and the list both read loginMode, so it has to be resolved
     * first.
     */
    protected void reload() {
        resolveLoginMode();
        updateTitle();
        refreshItems();
    }

    /**
     * Returns early if the base call left activity null. Otherwise it snapshots the status, starts
     * the user-info request, asks UserManager to update its user list, and builds the page once
     * from current data. The server response later triggers another reload.
     */
    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (this.activity == null) {
            return;
        }
        loginStatus = LoginManager.getLoginStatus();
        fetchUserInfo();
        UserManager.sUserManager.updateUserInfos();
        reload();
        // The handler is bound to the main looper, so reload and finish run on the UI thread.
        // Messages 12 and 52 only rebuild. Message 11 re-reads the status, then rebuilds if
        // isSuccessLogin is true or closes the page if not. Other codes are ignored.
        LoginManager.piLoginChanged.register(handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 12:
                    case 52:
                        reload();
                        break;
                    case 11: {
                        loginStatus = LoginManager.getLoginStatus();
                        Login.LoginResult loginResult = loginStatus.loginResult;
                        if (loginResult.isSuccessLogin()) {
                            reload();
                        } else {
                            CloudAccountActivity.this.activity.finish();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Unregisters the instance stored in handler, so this page is no longer notified after it is
     * destroyed.
     */
    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        LoginManager.piLoginChanged.unregister(handler);
    }

    /**
     * Factory mode only: a create-user row and a search row. The search row's right text is the
     * cached user count at build time, e.g. "12" for twelve users, and it only changes when the
     * list is rebuilt.
     */
    private void addFactoryItems(ItemsBuilder items) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }

        items.beginGroup();
        items.add(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_new_user), null, true) {
            @Override
            public void onClick(View view) {
                CreateUserActivity.start(activity, null);
            }
        });
        items.add(new ValueItem(null, DzConfig.getString(StringIds.wd_search_user), "" + UserManager.sUserManager.getUserInfos().items.size(), true) {
            @Override
            public void onClick(View view) {
                SearchUserActivity.start(activity, false, new DzActivity.Listener() {
                    @Override
                    public void onOk(Activity activity, Object result) {
                        // A null result from the search page propagates onOk(null) to this page's
                        // caller and closes this page as well.
                        if (result == null) {
                            CloudAccountActivity.this.onOk(CloudAccountActivity.this.activity, null);
                            CloudAccountActivity.this.activity.finish();
                        }
                    }
                });
            }
        });
        items.endGroup();
    }

    /**
     * Factory mode only: one row per cached user, skipping null entries; the group is omitted when
     * the list is null or empty.
     */
    private void addUserItems(ItemsBuilder items) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }
        List<User.UserInfo> userInfoList = UserManager.sUserManager.getUserInfos().items;
        if (userInfoList == null || userInfoList.isEmpty()) {
            return;
        }
        items.beginGroup();
        for (int i = 0; i < userInfoList.size(); i++) {
            User.UserInfo userInfo = userInfoList.get(i);
            if (userInfo == null) {
                continue;
            }
            String flag = "";
            // The public-access label appears only when both the factory and that user allow
            // public visit; otherwise the right text stays empty.
            if (LoginManager.getLoginResult().hasPublicVisit() && userInfo.hasPublicVisit()) {
                flag = DzConfig.getString(StringIds.DzDataController_str_allow_public_access);
            }
            items.add(new ValueItem(null, userInfo.username, flag, true) {
                @Override
                public void onClick(View view) {
                    // The row's own itemName, which is the username it was built with, tells the
                    // detail page which user to open.
                    UserDetailPage.start(activity, itemName.toString(), new DzActivity.Listener() {
                        @Override
                        public void onOk(Activity activity, Object user) {
                            // A null result propagates onOk(null) and closes the page. A returned
                            // user triggers a rebuild from cached data, without re-resolving the
                            // mode.
                            if (user == null) {
                                CloudAccountActivity.this.onOk(CloudAccountActivity.this.activity, null);
                                CloudAccountActivity.this.activity.finish();
                            } else {
                                refreshItems();
                                User.UserInfo userInfo = (User.UserInfo) user;
                                String userID = userInfo.userID;
                                // Matches on userID null-safely. This re-login passes false as its
                                // last argument, unlike the login calls behind the template and
                                // public-user rows.
                                if (StringUtils.equalsNullSafe(LoginManager.getLoginResult().userID, userID)) {
                                    // 更新当前登录用户的信息
                                    LoginManager.login(null,
                                            LoginManager.getLoginResult().factoryName,
                                            loginStatus.inputPassword,
                                            false);
                                }
                            }
                        }
                    });
                }
            });
        }
        items.endGroup();
    }

    /**
     * Public-access mode only: filters the cached users to those with public visit into a new list
     * sized for the worst case, then shows each as a UserNameItem.
     */
    private void addPublicUserItems(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyOpenWithUsers)) {
            return;
        }
        List<User.UserInfo> userInfoList = UserManager.sUserManager.getUserInfos().items;
        if (userInfoList == null || userInfoList.isEmpty()) {
            return;
        }
        List<User.UserInfo> usersWithPublicPermission = new ArrayList<>(userInfoList.size());
        for (User.UserInfo userInfo : userInfoList) {
            if (userInfo.hasPublicVisit()) {
                usersWithPublicPermission.add(userInfo);
            }
        }
        builder.beginGroup();
        for (int i = 0; i < usersWithPublicPermission.size(); i++) {
            User.UserInfo userInfo = usersWithPublicPermission.get(i);
            builder.add(new UserNameItem(userInfo) {
                @Override
                public void onClick(View view) {
                    // Holds DzApplication.sLock for the login, the same lock the template row
                    // takes, so logins from these rows run one at a time. The page closes only
                    // when login returns true; on false it stays open.
                    synchronized (DzApplication.sLock) {
                        if (LoginManager.login(loginStatus.loginResult.factoryName,
                                getUserInfo().username,
                                loginStatus.inputPassword,
                                true)) {
                            activity.finish();
                        }
                    }
                }
            });
        }
        builder.endGroup();
    }

    /**
     * Normal and manager modes: three read-only rows for name, phone and email, taken from the
     * current login result at build time.
     */
    private void addUserInfoItems(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyNormalPassword) &&
                !StringUtils.equalsNullSafe(loginMode, keyManagerPassword)) {
            return;
        }
        builder.beginGroup();
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_name), LoginManager.getLoginResult().username, false));
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_phone), LoginManager.getLoginResult().userPhone, false));
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_register_email_address), ((User.UserInfo) LoginManager.getLoginResult()).userEmail, false));
        builder.endGroup();
    }

    /**
     * Factory mode only. Passing this lets the item's dialog use the page's activity and its
     * callback drive the page's progress dialog.
     */
    private void addFactoryPasswordItem(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }
        builder.beginGroup();
        builder.add(new FactoryPasswordItem(this, null, DzConfig.getString(StringIds.wd_linfo_change_factory_password), null, true));
        builder.endGroup();
    }

    /**
     * Factory mode only: a public-access switch, and a default-access-user row shown only while
     * public visit is on. The group closes with a footer tip.
     */
    private void addFactorySettingItems(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }
        builder.beginGroup();
        builder.add(new SwitcherItem(null, StringIds.DzDataController_str_allow_public_access, LoginManager.getLoginResult().hasPublicVisit()) {
            @Override
            protected void onChanged(View view, boolean isChecked, IOSStyleView.OnChangeType onChangeType) {
                super.onChanged(view, isChecked, onChangeType);
                // Only bit 0 changes and the other bits are kept: a flag of 6 becomes 7 when
                // checked, and 7 becomes 6 when unchecked.
                int flag = LoginManager.getLoginResult().factoryFlag;
                // 最低位表示允许公开访问
                if (isChecked) {
                    flag |= 1;
                } else {
                    flag &= ~1;
                }
                // Sends both the current factoryFlag and the new value. The callbacks only show
                // and hide the progress dialog; the list is not rebuilt here.
                UserManager.sUserManager.reviseFactoryFlag(LoginManager.getLoginResult().loginID,
                        LoginManager.getLoginResult().userID,
                        LoginManager.getLoginResult().factoryFlag,
                        flag,
                        new UserManager.OnTreatedCallback() {
                            @Override
                            public void onStart() {
                                showProgress();
                            }

                            @Override
                            public void onSuccess() {
                                dismissProgress();
                            }

                            @Override
                            public void onFailed(Object error) {
                                dismissProgress();
                            }
                        });
            }
        });
        // The tip starts as the "not specified" text. It becomes the default user's name only when
        // defaultUser is non-empty, resolves through findUser, and that user also has public
        // visit.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            String tip = DzConfig.getString(StringIds.wd_tip_not_specified);
            if (!StringUtils.isEmpty(LoginManager.getLoginResult().defaultUser)) {
                User.UserInfo userInfo = findUser(LoginManager.getLoginResult().defaultUser);
                if (userInfo != null && userInfo.hasPublicVisit()) {
                    tip = userInfo.username;
                }
            }
            builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_str_default_access_user), tip, true) {
                @Override
                public void onClick(View view) {
                    // true asks the search page for selection mode, unlike false in the plain
                    // search row.
                    SearchUserActivity.start(activity, true, new DzActivity.Listener() {
                        @Override
                        public void onOk(Activity activity, Object result) {
                            // A null result closes this page. A UserInfo result sends that user's
                            // id as the new factory default user. Any other type is ignored.
                            if (result == null) {
                                CloudAccountActivity.this.activity.finish();
                            } else if (result instanceof User.UserInfo) {
                                User.UserInfo userInfoSearch = (User.UserInfo) result;
                                UserManager.sUserManager.reviseFactoryDefaultUser(LoginManager.getLoginResult().loginID,
                                        LoginManager.getLoginResult().userID,
                                        userInfoSearch.userID,
                                        new UserManager.OnTreatedCallback() {
                                            @Override
                                            public void onStart() {
                                                showProgress();
                                            }

                                            @Override
                                            public void onSuccess() {
                                                dismissProgress();
                                            }

                                            @Override
                                            public void onFailed(Object error) {
                                                dismissProgress();
                                            }
                                        });
                            }
                        }
                    });
                }
            });
        }
        builder.endGroup(StringIds.wd_tip_login_tip_how_to_get_share_service_two);
    }

    /**
     * Factory mode only: a read-only factory-name row. The label is passed as a string id, not a
     * resolved string.
     */
    private void addFactoryNameItem(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }
        builder.beginGroup();
        builder.add(new ValueItem(null,
                StringIds.DzDataController_name_of_factory,
                LoginManager.getLoginResult().factoryName, false));
        builder.endGroup();
    }

    /**
     * Factory mode only: a text button that logs in again under sLock with a null first argument,
     * the factory name and the saved password. It closes the page whatever login returns.
     */
    private void addFactoryTemplateItem(ItemsBuilder builder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyFactoryPassword)) {
            return;
        }
        builder.beginGroup();
        builder.add(new TextButtonItem(StringIds.wd_tip_factory_all_template, ColorResources.iOS_darkGary_color) {
            @Override
            public void onClick(View view) {
                synchronized (DzApplication.sLock) {
                    LoginManager.login(null,
                            LoginManager.getLoginResult().factoryName,
                            loginStatus.inputPassword,
                            true);
                    activity.finish();
                }
            }
        });
        builder.endGroup();
    }

    /**
     * Manager mode only: a row that opens ManagerPasswordItem's set-password dialog.
     */
    private void addManagerPasswordItem(ItemsBuilder itemListBuilder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyManagerPassword)) {
            return;
        }
        itemListBuilder.beginGroup();
        itemListBuilder.add(new ManagerPasswordItem(this, null, DzConfig.getString(StringIds.wd_modify_password_user), null, true));
        itemListBuilder.endGroup();
    }

    /**
     * Register mode only. It builds four kinds of rows: phone and email share one group, then
     * change-password and account deletion get a group each.
     */
    private void addRegisterItems(ItemsBuilder itemListBuilder) {
        if (!StringUtils.equalsNullSafe(loginMode, keyRegister)) {
            return;
        }
        // 手机号
        itemListBuilder.beginGroup();
        // 如果没有绑定手机号 隐藏本项item
        if (DzApplication.isPhoneLoginEnabled() || !StringUtils.isEmpty(LoginManager.getLoginResult().userPhone)) {
            itemListBuilder.add(new ValueItem(null,
                    ResourceStrings.getString(StringIds.DzDataController_register_mobile_number),
                    LoginManager.getLoginResult().userPhone, true) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    RegisterResetPhoneNumberActivity.start(activity, new DzActivity.Listener() {
                        @Override
                        public void onOk(Activity activity, Object data) {
                            super.onOk(activity, data);
                            // Only a String result is used, and only while a login result exists.
                            // It becomes the second login argument, alongside the saved factory
                            // name and password.
                            if (data instanceof String) {
                                String phone = (String) data;
                                Login.LoginResult loginResult = LoginManager.getLoginResult();
                                if (loginResult == null) {
                                    return;
                                }
                                LoginManager.login(loginStatus.loginResult.factoryName, phone, loginStatus.inputPassword, true);
                            }
                        }
                    });

                }
            });
        }

        // 邮箱地址
        itemListBuilder.add(new ValueItem(null,
                ResourceStrings.getString(StringIds.DzDataController_register_email_address),
                ((User.UserInfo) LoginManager.getLoginResult()).userEmail, true) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                RegisterResetEmailActivity.start(activity, new DzActivity.Listener() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        super.onOk(activity, data);
                        // Same flow as the phone row: a String result is passed as the login name
                        // for a fresh login with the saved password.
                        if (data instanceof String) {
                            String email = (String) data;
                            Login.LoginResult loginResult = LoginManager.getLoginResult();
                            if (loginResult == null) {
                                return;
                            }
                            LoginManager.login(loginStatus.loginResult.factoryName, email, loginStatus.inputPassword, true);
                        }
                    }
                });
            }
        });
        itemListBuilder.endGroup();

        // 修改密码
        itemListBuilder.beginGroup();
        // Receives this page so it can show progress and close the page after a successful change.
        itemListBuilder.add(new RegisterChangePasswordItem(this, null, ResourceStrings.getString(StringIds.DzDataController_register_change_password), null, true));
        itemListBuilder.endGroup();
        // 注销账号
        itemListBuilder.beginGroup();
        itemListBuilder.add(new TextButtonItem(StringIds.DzDataController_register_cancel, ColorResources.DZ_RED_COLOR) {
            // Only position 0 starts deletion; every other position is ignored. Progress is shown
            // here because deleteUser's onStart is empty.
            private void onAlertResult(Object dialog, int position) {
                if (position == 0) {
                    showProgress();
                    deleteUser();
                }
            }

            @Override
            public void onClick(View view) {
                AlertView alertView = new AlertView(null,
                        ResourceStrings.getString(StringIds.wd_register_rigster_warning_tip),
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                        null,
                        activity,
                        AlertView.Style.Alert,
                        this::onAlertResult);
                alertView.show();
            }
        });
        itemListBuilder.endGroup();
    }

    /**
     * Takes its ids from the loginStatus snapshot, not from a fresh getLoginResult(). On success
     * it hides progress, replaces the login status with a new empty one, and closes the page.
     */
    private void deleteUser() {
        Login.LoginResult loginResult = loginStatus.loginResult;
        String loginID = loginResult.loginID;
        String userID = loginResult.userID;
        UserManager.sUserManager.deleteUser(loginID, userID, new UserManager.OnTreatedCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                dismissProgress();
                LoginManager.setLoginStatus(new Login.LoginStatus());
                activity.finish();
            }

            @Override
            public void onFailed(Object error) {
                dismissProgress();
                // Status 20 gets its own toast. Any other ApiResult gets the generic network text
                // with its code filled in. A non-ApiResult error only dismisses progress.
                if (error instanceof ApiResult) {
                    ApiResult result = (ApiResult) error;
                    if (result.statusCode == 20) {
                        ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_api_error_invalid_obj));
                    } else {
                        String tip = ResourceStrings.formatString(StringIds.general_net_error, result.statusCode);
                        ActivityHelper.showToast(tip);
                    }
                }
            }
        });
    }

    /**
     * Added in every mode, so even an unrecognized login type leaves a usable page with this
     * group.
     */
    private void addLogoutItem(ItemsBuilder itemListBuilder) {
        itemListBuilder.beginGroup();
        itemListBuilder.add(new TextButtonItem(ResourceStrings.getString(StringIds.DzDataController_str_logout), ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2)) {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        itemListBuilder.endGroup();
    }

    /**
     * A one-entry list dialog under the fragment tag "LogoutTipDialog". The logout row and the
     * title option both reach it, and picking the entry passes its index to onLogoutConfirmed.
     */
    private void showLogoutDialog() {
        List<String> dataList = new ArrayList<>();
        dataList.add(ResourceStrings.getString(StringIds.DzDataController_str_logout));
        new AlertListDialog(null, dataList, ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2),
                this::onLogoutConfirmed).show(activity.getSupportFragmentManager(), "LogoutTipDialog");
    }

    /**
     * Index 0 is the only entry: it logs out and closes the page. Any other index does nothing.
     */
    private void onLogoutConfirmed(int position) {
        switch (position) {
            case 0: {
                // 注销
                LoginManager.logout();
                activity.finish();
                break;
            }
        }
    }

    /**
     * updateTitle set the option text to the logout label, so this shows the same confirmation as
     * the logout row.
     */
    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
        showLogoutDialog();
    }

    /**
     * Package-private so the password callbacks can call it; it does nothing when no dialog has
     * been created yet.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Skips when the host is finishing, so no dialog opens over a closing screen. The dialog is
     * created once and reused; the second null check covers createLoadingDialog returning null.
     */
    final void showProgress() {
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(activity, "");
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Linear scan of the cached users for an equal userID; the first match wins if ids repeat. It
     * returns null for an empty id, a null or empty list, or no match, and skips null entries.
     */
    private User.UserInfo findUser(String userID) {
        if (StringUtils.isEmpty(userID)) {
            return null;
        }
        List<User.UserInfo> userInfoList = UserManager.sUserManager.getUserInfos().items;
        if (userInfoList != null && userInfoList.size() > 0) {
            for (User.UserInfo userInfo : userInfoList) {
                if (userInfo == null) {
                    continue;
                }
                if (StringUtils.equalsNullSafe(userInfo.userID, userID)) {
                    return userInfo;
                }
            }
        }
        return null;
    }
}
