/*
 * Shows and edits one cloud user's details in a list-view activity. start stores the user name
 * statically and launches the activity; onPostCreate then matches that name against the cached
 * user list and builds grouped rows. The rows cover logging in as the user, name, phone and email,
 * public access, both passwords, and deletion. Name, phone, email and the public-access switch
 * change only locally until the title's save option sends a contact revise and then a flag revise.
 * The password and delete rows send their requests at once, and their callbacks share this page's
 * progress dialog.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitcherItem;
import com.syrovia.view.menu.ValueItem;

import java.util.List;

import app.resource2.StringIds;
import com.syrovia.common.ColorResources;
import app.ui.TextButtonItem;

public class UserDetailPage extends ListViewHandler {
    /**
     * The name is static so that start can set it before the page instance exists; a later start
     * overwrites it for any page still open. It is also edited by the name row, used to look up
     * userInfo, and used by the login row.
     */
    private static String userName;
    private String userPhone;
    private String userEmail;
    /**
     * userFlag keeps the loaded value, while revisedUserFlag holds the same bits with bit 0 set or
     * cleared by the public-access switch. Both go to the save's flag request as decimal strings.
     */
    private int userFlag;
    private int revisedUserFlag;
    /**
     * newPassword and managePassword hold the last text confirmed in the password rows. They are
     * package-visible so that those rows and their callbacks can read and write them.
     */
    String newPassword;
    String managePassword;
    /**
     * userInfo is the cached entry whose username matched userName. It is null when none matched,
     * in which case save and the password and delete rows return early.
     */
    User.UserInfo userInfo;
    /**
     * The dialog is created lazily by showProgress and then reused for every later request.
     */
    private Dialog progressDialog;

    private UserDetailPage(DzActivity.Listener listener) {
        super(listener);
    }


    private void addDeleteUserItem(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        itemsBuilder.add(new DeleteUserItem(this, StringIds.DzCommon_delete, ColorResources.DZ_RED_COLOR));
        itemsBuilder.endGroup();
    }

    private void addModifyPasswordItem(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        itemsBuilder.add(new ModifyUserPasswordItem(this, null, DzConfig.getString(StringIds.wd_modify_password_user), null, true));
        itemsBuilder.endGroup();
    }

    private void addLoginAsUserItem(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        itemsBuilder.add(new TextButtonItem(StringIds.wd_view_the_user_template, ColorResources.iOS_darkGary_color) {
            @Override
            public void onClick(View view) {
                // Holds DzApplication.sLock while it switches the session: it logs in with the
                // current login's factory name and input password but with this page's userName.
                // It then closes the page through onOk with no user info.
                synchronized (DzApplication.sLock) {
                    Login.LoginStatus loginStatus = LoginManager.getLoginStatus();
                    LoginManager.login(loginStatus.loginResult.factoryName, userName, loginStatus.inputPassword, false);
                    UserDetailPage.this.onOk(UserDetailPage.this.activity, null);
                    UserDetailPage.this.activity.finish();
                }
            }
        });
        itemsBuilder.endGroup();
    }

    private void addManagePasswordItem(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        String hasSet;
        // The initial value comes from the server's hasManagePassword; ManagePasswordCallback
        // later replaces it based on the typed text.
        if (userInfo.hasManagePassword) {
            hasSet = DzConfig.getString(StringIds.wd_tip_has_been_set);
        } else {
            hasSet = DzConfig.getString(StringIds.wd_tip_not_set);
        }
        itemsBuilder.add(new ManagePasswordItem(this, null, DzConfig.getString(StringIds.wd_modify_password_manager), hasSet, true));
        itemsBuilder.endGroup();
    }

    private void addPublicVisitItem(ItemsBuilder itemsBuilder) {
        // The whole group, hint footer included, appears only when the logged-in account itself
        // has public visit.
        if (!LoginManager.getLoginResult().hasPublicVisit()) {
            return;
        }
        itemsBuilder.beginGroup();
        boolean hasPublicVisit = userInfo.hasPublicVisit();
        itemsBuilder.add(new SwitcherItem(null, Integer.valueOf(StringIds.DzDataController_str_allow_public_access), hasPublicVisit) {
            @Override
            protected void onChanged(View view, boolean newState, IOSStyleView.OnChangeType type) {
                super.onChanged(view, newState, type);
                // Bit 0 is cleared when access is turned on and set when it is turned off, always
                // starting from the loaded userFlag so the other bits stay as loaded. For example,
                // userFlag 5 gives 4 when switched on and 5 when switched off.
                if (newState) {
                    revisedUserFlag = (userFlag & ~1);
                } else {
                    revisedUserFlag = (userFlag | 1);
                }
            }
        });
        itemsBuilder.endGroup(DzConfig.getString(StringIds.wd_hint_allow_public_visit_1) + "\n" + DzConfig.getString(StringIds.wd_hint_allow_public_visit_2));
    }

    private void addUserInfoItems(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        itemsBuilder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_name), userName, true) {
            private void handleUserNameInput(EditText editText, Object dialog, int position) {
                // Confirm (position 0) replaces userName locally and shows it in the row; nothing
                // reaches the server until save. An emptied name is caught only by save's check,
                // and the login row also uses the edited name.
                if (position != 0) {
                    return;
                }
                userName = editText.getText().toString();
                setValue(userName);
            }

            @Override
            public void onClick(View view) {
                EditText editText = new EditText(UserDetailPage.this.activity);
                editText.setText(userName);
                AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.DzDataController_linfo_user_name), null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                        null, UserDetailPage.this.activity, AlertView.Style.Alert, (dialog, position) -> handleUserNameInput(editText, dialog, position));
                alertView.addHeaderView(editText);
                alertView.show();
            }
        });
        itemsBuilder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_phone), userPhone, true) {
            private void handleUserPhoneInput(EditText editText, Object dialog, int position) {
                if (position != 0) {
                    return;
                }
                userPhone = editText.getText().toString();
                setValue(userPhone);
            }

            @Override
            public void onClick(View view) {
                EditText editText = new EditText(UserDetailPage.this.activity);
                editText.setSingleLine();
                editText.setText(userPhone);
                // Sets a single-line numeric keyboard with decimals allowed, while the watcher
                // below strips dots.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        String string = StringUtils.nullSafeToString(s);

                        // When the text ends with a dot, every dot is removed and the cursor moves
                        // to the end. setText re-enters this watcher, but the new text has no dot,
                        // so it stops there. For example, pasting 1.2. yields 12.
                        if (StringUtils.endsWithText(string, ".")) {
                            String tempString = string.replace(".", "");
                            editText.setText(tempString);
                            editText.setSelection(tempString.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.DzDataController_linfo_user_phone), null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                        null, UserDetailPage.this.activity, AlertView.Style.Alert, (dialog, position) -> handleUserPhoneInput(editText, dialog, position));
                alertView.addHeaderView(editText);
                alertView.show();
            }
        });
        itemsBuilder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_register_email_address), userEmail, true) {
            private void handleUserEmailInput(EditText editText, Object dialog, int position) {
                if (position != 0) {
                    return;
                }
                userEmail = editText.getText().toString();
                setValue(userEmail);
            }

            @Override
            public void onClick(View view) {
                EditText editText = new EditText(UserDetailPage.this.activity);
                editText.setSingleLine();
                editText.setText(userEmail);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        String string = StringUtils.nullSafeToString(s);

                        // As in the phone field, text ending in a dot has all its dots removed, so
                        // user@mail. becomes user@mail. A dot typed before later characters stays.
                        if (StringUtils.endsWithText(string, ".")) {
                            String tempString = string.replace(".", "");
                            editText.setText(tempString);
                            editText.setSelection(tempString.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                AlertView alertView = new AlertView(ResourceStrings.getString(StringIds.DzDataController_register_email_address), null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                        null, UserDetailPage.this.activity, AlertView.Style.Alert, (dialog, position) -> handleUserEmailInput(editText, dialog, position));
                alertView.addHeaderView(editText);
                alertView.show();
            }
        });
        itemsBuilder.endGroup();
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setupTitle() {
        activity.setTitle(StringIds.wd_user_detail);
        activity.setTitleOption3(StringIds.DzCommon_save);
    }

    private void loadUserInfo() {
        // Takes the first non-null entry in UserManager's current list whose username equals
        // userName, so later duplicates are ignored.
        List<User.UserInfo> userInfos = UserManager.sUserManager.getUserInfos().items;
        if (userInfos != null) {
            for (User.UserInfo userInfo : userInfos) {
                if (userInfo != null) {
                    if (StringUtils.equalsNullSafe(userInfo.username, userName)) {
                        this.userInfo = userInfo;
                        break;
                    }
                }
            }
        }
        // When nothing matched, phone and email stay null and both flags stay 0.
        if (userInfo != null) {
            userPhone = userInfo.userPhone;
            userEmail = userInfo.userEmail;
            // revisedUserFlag is seeded below from hasPublicVisit, the same source the switch
            // starts from, so saving without touching the switch keeps that state in bit 0. For
            // example, userFlag 6 with public visit stays 6, and without it becomes 7.
            userFlag = userInfo.userFlag;
            // bit 0 of the user flag set means public access is not allowed
            if (userInfo.hasPublicVisit()) {
                revisedUserFlag = (userFlag & ~1);
            } else {
                revisedUserFlag = (userFlag | 1);
            }
        }
    }

    private void buildItems() {
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        addLoginAsUserItem(itemsBuilder);
        addUserInfoItems(itemsBuilder);
        addPublicVisitItem(itemsBuilder);
        addModifyPasswordItem(itemsBuilder);
        addManagePasswordItem(itemsBuilder);
        addDeleteUserItem(itemsBuilder);
        listView.setAdapter(itemsBuilder.build());
    }

    private void initData() {
        // loadUserInfo must run before buildItems, because several row builders read userInfo and
        // the loaded phone, email and flags.
        loadUserInfo();
        setupTitle();
        buildItems();
    }

    /**
     * Stores the name statically before the activity exists; the page reads it only when
     * onPostCreate runs.
     */
    public static void start(Context context, String userName, DzActivity.Listener listener) {
        UserDetailPage.userName = userName;
        DzListViewActivity.start(context, new UserDetailPage(listener));
    }

    final void showProgress() {
        // Skips the dialog while the activity is finishing. The second check covers a null result
        // from createLoadingDialog.
        if (!activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(activity, "");
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Returns early if the base onPostCreate left activity unset, so initData never runs
        // without an activity.
        if (this.activity == null) {
            return;
        }
        initData();
    }

    @Override
    public void onTitleOption3Click(View view) {
        // In the save option, an empty name is refused with a toast, and a missing user does
        // nothing.
        if (StringUtils.isEmpty(userName)) {
            ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_user_name));
            return;
        }
        if (userInfo == null) {
            return;
        }
        final String loginId = LoginManager.getLoginResult().loginID;
        final String userId = userInfo.userID;
        // A null or empty phone or email is sent as an empty string.
        if (StringUtils.isEmpty(userPhone)) {
            userPhone = "";
        }
        if (StringUtils.isEmpty(userEmail)) {
            userEmail = "";
        }
        // Sends two requests in sequence: the name and contact revise first, and the flag revise
        // only after it succeeds. A failure in either hides the progress dialog and keeps the page
        // open.
        UserManager.sUserManager.reviseUserName(loginId, userId, userName, userPhone, userEmail, "", new UserManager.OnTreatedCallback() {

            @Override
            public void onFailed(Object error) {
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                // Flags are sent as decimal strings; for example, revisedUserFlag 4 and userFlag 5
                // become "4" and "5". The inner onStart is empty because the dialog from the first
                // request is still showing.
                UserManager.sUserManager.reviseUserFlag(loginId, userId, "" + revisedUserFlag, "" + userFlag, new UserManager.OnTreatedCallback() {

                    @Override
                    public void onFailed(Object error) {
                        dismissProgress();
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess() {
                        dismissProgress();
                        // Only after both requests succeed does the page report userInfo through
                        // onOk and finish. That userInfo is the entry loaded earlier, and none of
                        // its fields are set here.
                        UserDetailPage.this.onOk(activity, userInfo);
                        activity.finish();
                    }
                });
            }
        });
    }
}
