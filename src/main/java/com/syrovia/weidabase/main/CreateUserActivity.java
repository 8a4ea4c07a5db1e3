/*
 * Builds a form screen for adding a user. The static start method wraps a new handler in a
 * list-view activity. onPostCreate sets default values, the title bar and grouped list items, and
 * each item opens a dialog whose confirmed text is stored in a shared field and shown on the item.
 * The save option in the title bar reads those fields and validates them, including a check
 * against the cached user list, then asks UserManager to create the user. The request callbacks
 * show and hide a loading dialog, and on success the new name goes to the listener before the
 * screen finishes.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.ActivityHelper;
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

public class CreateUserActivity extends ListViewHandler  {
    private String userName;
    private String userPassword;
    private String userPhone;
    private String managerPassword;
    /**
     * Bit 0 set marks the new user as not publicly visible. The switch item clears or sets only
     * that bit, and the value is sent unchanged with the create request.
     */
    private int publicAccessFlags; // 公共可见
    /**
     * Created lazily by showProgressDialog and kept for later save attempts, so repeated requests
     * reuse one dialog.
     */
    private Dialog progressDialog;

    /**
     * Instances come only from start, so every handler is built with the listener that later
     * receives the new user name.
     */
    private CreateUserActivity(DzActivity.Listener listener) {
        super(listener);
    }
    /**
     * 初始化数据
     */
    private void initDefaultValues() {
        // A preset value makes the password check on save pass unless the user clears it. It also
        // keeps the field non-null for the trim() call there, since confirmed input is always a
        // string from the EditText.
        userPassword = "123456";
        // When the login allows public visit, the user starts public (flag 0) and the switch is
        // added. Otherwise the flag stays 1 and no switch is built, so the user is always created
        // non-public.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            publicAccessFlags = 0;
        } else {
            publicAccessFlags = 1;
        }
    }
    private void initView() {
        // Defaults must be set before the list is built, because each item is constructed with the
        // current field value as its initial display.
        initDefaultValues();
        setupTitleBar();
        buildItemList();
    }
    /**
     * 初始化TitleBar
     */
    private void setupTitleBar() {
        activity.setTitle(StringIds.wd_linfo_new_user);
        activity.setTitleOption3(StringIds.DzCommon_save);

    }
    /**
     * 构造列表项目
     */
    private void buildItemList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        addNameAndPasswordItems(builder);
        addPhoneItem(builder);
        addManagerPasswordItem(builder);
        addPublicAccessItem(builder);

        // Group order on screen: name and password, phone, manager password, then the
        // public-access switch when the login allows it.
        listView.setAdapter(builder.build());
    }



    /**
     * 添加用户名和密码输入项
     */
    private void addNameAndPasswordItems(ItemsBuilder builder) {
        builder.beginGroup();
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_name), userName, true) {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh EditText preloaded with the current field, so reopening
                // the dialog shows the last confirmed value.
                final EditText editText = new EditText(activity);
                editText.setText(userName);
                final AlertView dialog = new AlertView(
                        ResourceStrings.getString(StringIds.DzDataController_linfo_user_name),null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[] { ResourceStrings.getString(StringIds.DzCommon_confirm) }, null, activity,AlertView.Style.Alert,
                        (o,position)->{applyInput(editText, o, position);});
                dialog.addHeaderView(editText);
                dialog.show();
            }

            private void applyInput(EditText editText, Object o, int position) {
                // Index 0 is the only entry in the button array, the confirm button, so other
                // indexes leave the field unchanged. setValue refreshes the text shown on the list
                // item.
                if(position == 0){
                    userName = editText.getText().toString();
                    setValue(userName);
                }
            }
        });
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_password), userPassword, true) {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(activity);
                editText.setText(userPassword);
                final AlertView dialog = new AlertView(
                        ResourceStrings.getString(StringIds.DzDataController_linfo_user_password),null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[] { ResourceStrings.getString(StringIds.DzCommon_confirm) }, null, activity,AlertView.Style.Alert,
                        (o,position)->applyInput(editText, o, position));
                dialog.addHeaderView(editText);
                dialog.show();

            }

            private void applyInput(EditText editText, Object o, int position) {
                if(position == 0){
                    // Stored as typed. Trimming happens only in the save check, so surrounding
                    // spaces still reach encodePassword.
                    userPassword = editText.getText().toString();
                    setValue(userPassword);
                }
            }
        });
        builder.endGroup();
    }
    /**
     * 添加用户管理密码
     */
    private void addManagerPasswordItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_manager_password), managerPassword, true) {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(activity);
                editText.setText(managerPassword);
                final AlertView dialog = new AlertView(
                        ResourceStrings.getString(StringIds.DzDataController_linfo_manager_password),null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[] { ResourceStrings.getString(StringIds.DzCommon_confirm) }, null, activity,AlertView.Style.Alert,
                        (o,position)->applyInput(editText, o, position));
                dialog.addHeaderView(editText);
                dialog.show();

            }

            private void applyInput(EditText editText, Object o, int position) {
                if(position == 0){
                    // The field stays null until confirmed once. The save path passes it to
                    // encodePassword whether or not it was ever set.
                    managerPassword = editText.getText().toString();
                    setValue(managerPassword);
                }
            }
        });
        builder.endGroup(DzConfig.getString(StringIds.wd_as_manager));
    }
    /**
     * 添加公开可见选项
     */
    private void addPublicAccessItem(ItemsBuilder builder) {
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            builder.beginGroup();
            // The switch starts checked when bit 0 is clear, so with the public default of 0 it
            // starts on.
            builder.add(new SwitcherItem(null, StringIds.DzDataController_str_allow_public_access,
                    (publicAccessFlags & 1) == 0) {

                @Override
                protected void onChanged(View v, boolean checked, IOSStyleView.OnChangeType type) {
                    super.onChanged(v, checked, type);
                    if (checked) {
                        // Only bit 0 changes and any other bits are kept. For example, 3 becomes 2
                        // when checked, and 2 becomes 3 when unchecked.
                        publicAccessFlags = publicAccessFlags & ~1;
                    } else {
                        publicAccessFlags = publicAccessFlags | 1;
                    }
                }
            });
            builder.endGroup(DzConfig.getString(StringIds.wd_hint_allow_public_visit_1) + "\n" + DzConfig.getString(StringIds.wd_hint_allow_public_visit_2));
        }
    }
    /**
     * 添加手机号码输入
     */
    private void addPhoneItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.add(new ValueItem(null, DzConfig.getString(StringIds.DzDataController_linfo_user_phone), userPhone, true) {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(activity);
                editText.setSingleLine();
                editText.setText(userPhone);
                // A numeric keyboard with the decimal flag can still produce a dot. The watcher
                // below strips it so only digits remain.
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String value = StringUtils.nullSafeToString(s);

                        // setText fires this watcher again, but the new text has no dot, so the
                        // second pass does nothing. The cursor is then moved to the end. Example:
                        // typing 12.3 leaves 123 with the cursor after the 3.
                        if (StringUtils.containsText(value, ".")) {
                            value = value.replace(".", "");
                            editText.setText(value);
                            editText.setSelection(value.length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                final AlertView dialog = new AlertView(
                        ResourceStrings.getString(StringIds.DzDataController_linfo_user_phone),null,
                        ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[] { ResourceStrings.getString(StringIds.DzCommon_confirm) }, null, activity,AlertView.Style.Alert,
                        (o,position)->applyInput(editText, o, position));
                dialog.addHeaderView(editText);
                dialog.show();

            }

            private void applyInput(EditText editText, Object o, int which) {
                if (which == 0) {
                    // An empty string means no phone, which isNameAvailable treats as never
                    // clashing with other users that have no phone.
                    userPhone = editText.getText().toString();
                    setValue(userPhone);
                }
            }
        });
        builder.endGroup(DzConfig.getString(StringIds.wd_phone_of_login));
    }
    /**
     * 判断用户名是否可用
     */
    private boolean isNameAvailable() {
        // Checks against the user list UserManager already holds, without any request. A null list
        // counts as available.
        List<User.UserInfo> list = UserManager.sUserManager.getUserInfos().items;
        if (list == null)
            return true;
        boolean isNameAvailable = true;
        // Every entry is scanned with no early exit. A match on name, or on phone as below, makes
        // the result false.
        for (User.UserInfo info : list) {
            if (StringUtils.equalsNullSafe(userName, info.username)) {
                isNameAvailable = false;
            }
            // Phones are compared only when at least one side is non-empty. A user without a phone
            // is therefore not rejected just because existing users also have none.
            if (!StringUtils.isEmpty(userPhone) || !StringUtils.isEmpty(info.userPhone)) {
                if (StringUtils.equalsNullSafe(userPhone, info.userPhone)) {
                    isNameAvailable = false;
                }
            }
        }
        return isNameAvailable;
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Without an activity from the base class, no view is built.
        if (this.activity == null)
            return;

        initView();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty name, name or phone
     * already taken, blank password after trimming. Only then is createNewUser called with the
     * login ID, name, phone, an empty string, both passwords run through encodePassword, and the
     * current flags.
     */
    @Override
    public void onTitleOption3Click(View view) {
        // 检查编辑内容

        // 用户名
        if (StringUtils.isEmpty(userName)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_user_name));
            return;
        }

        if (!isNameAvailable()) {
            ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_api_error_duplicate_name));
            return;
        }
        // 密码
        if (StringUtils.isEmpty(userPassword.trim())) {
            ActivityHelper.showToast(DzConfig.getString(StringIds.DzDataController_enter_user_password));
            return;
        }

        // 创建用户
        UserManager.sUserManager.createNewUser(
                LoginManager.getLoginResult().loginID, userName, userPhone, "", StringUtils.encodePassword(userPassword),
                StringUtils.encodePassword(managerPassword), publicAccessFlags, new UserManager.OnTreatedCallback() {

                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onFailed(Object result) {
                        // A failure only closes the loading dialog, so the form stays open with
                        // its values for another try.
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess() {
                        hideProgressDialog();
                        // The name the request was made with is what the caller receives in onOk.
                        finishWithResult(userName);
                    }
                });

    }
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * 显示等待框
     */
    private void showProgressDialog() {
        // Avoids showing a window on an activity that is already closing, for example when the
        // request starts late.
        if (!activity.isFinishing()) {
            // Created on first use and reused afterwards. The second null check covers
            // createLoadingDialog returning nothing.
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(activity, "");
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
    /**
     * 结束界面并返回结果
     */
    private void finishWithResult(String result) {
        // The listener is optional, and the screen finishes either way.
        if (listener != null) {
            listener.onOk(activity, result);
        }
        activity.finish();
    }


    public static void start(Context context, DzActivity.Listener listener) {
        // The handler is handed to DzListViewActivity.start with the context. Its view is built
        // later in onPostCreate, not here.
        CreateUserActivity fragment = new CreateUserActivity(listener);
        DzListViewActivity.start(context, fragment);
    }
}
