/*
 * Handles cloud login and the register entry screen, with one layout serving both modes according
 * to a static flag set by launch before the activity starts. onCreate binds the views, fills texts
 * and the last saved user name, then registers a main-thread handler with LoginManager's
 * login-changed notifier. A login click checks agreement and the user name, shows a loading dialog
 * and calls LoginManager.login. The handler later saves the name and finishes on success, or
 * reveals the factory field, and dismisses the dialog in either case. The agreement flag, the
 * last-typed user name and the lazily built dialog are shared state between these steps.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ios.IOSTextView;

import config.AppConfig;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import app.drawable.DrawableIds;
import app.drawable.LayoutRes;

/**
 * 登录页面
 */
public class LoginActivity extends DzActivity {
    // 登录和注册是否是同一个界面,还要根据传递进来的进入模式来显示不同的界面
    private static boolean isRegisterMode;

    private EditText factoryInput, nameInput, passwordInput;
    private IOSTextView loginButton, registerView, resetPasswordView;
    private TextView tipText;
    private ImageView selectIcon;
    private TextView agreementView;
    // LoginManager登录回调
    private Handler loginHandler;
    // 已输入的用户名
    private String userName;
    // 已输入的用户名保存文件名
    private final String lastUserNameFile = "LastInputUserName.bin";
    // 已阅读协议的标志位
    private boolean agreed = false;
    // 加载对话框
    private Dialog progressDialog;

    /**
     * The mode is stored in a static field before the activity is started, so the new instance
     * reads it in initViews and refreshTexts; any later launch changes it for whichever instance
     * reads it next.
     */
    public static void launch(Context context, boolean isRegister, Listener listener) {
        isRegisterMode = isRegister;
        DzActivity.startActivityClass(LoginActivity.class, context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局文件
        setContentView(LayoutRes.activity_login);
        // 初始化布局元素
        initViews();
        // Called here and again in onReady, and each call reloads the saved user name into
        // nameInput, replacing whatever was typed.
        refreshTexts();
        // Bound to the main looper so the view changes and finish() in handleMessage run on the UI
        // thread.
        loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11: { // 登录结果消息
                        // Success stores the name typed at the last login click and closes the
                        // page; when the login result has type 91, the factory field becomes
                        // visible, so the next click also sends its contents; any other outcome
                        // only removes the dialog.
                        if (LoginManager.isLoginCloud()) {
                            // 登录成功后保存用户名并关闭页面
                            saveLastUserName();
                            finish();
                        } else if (LoginManager.getLoginStatus().loginResult.loginType == 91) { // 显示工厂输入框
                            factoryInput.setVisibility(View.VISIBLE);
                        }
                        dismissProgressDialog();
                        break;
                    }
                }
            }

        };
        // Paired with the unregister in onDestroy so the notifier stops calling this activity's
        // handler after it is destroyed.
        LoginManager.piLoginChanged.register(loginHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.piLoginChanged.unregister(loginHandler);
        dismissProgressDialog();
    }

    @Override
    public void onReady() {
        super.onReady();
        refreshTexts();
    }

    /**
     * 打开注册界面
     */
    public void openRegisterActivity() {
        // A String result from the register screen is placed into the name field, so the user can
        // log in with it directly.
        RegisterActivity.start(this, new Listener() {
            @Override
            public void onOk(Activity context, Object result) {
                super.onOk(context, result);
                // 注册成功后返回一个用户名,直接显示在用户名输入框内
                if (result instanceof String) {
                    String ret = (String) result;
                    if (nameInput != null) {
                        nameInput.setText(ret);
                    }
                }
            }
        });
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        // 工厂ID/手机号
        factoryInput = findViewById(ViewIds.login_factory);
        // 用户名/手机号/邮箱
        nameInput = findViewById(ViewIds.login_name);
        // 登录密码
        passwordInput = findViewById(ViewIds.login_password);
        // 登录按钮
        loginButton = findViewById(ViewIds.login_login);
        // 上方提示文本信息
        tipText = findViewById(ViewIds.tip_text);
        // 选择用户协议的图片
        selectIcon = findViewById(ViewIds.img_select);
        // 注册重置密码父控件
        LinearLayout registerLayout = findViewById(ViewIds.layout_register_reset);
        // 协议阅读提示文本
        agreementView = findViewById(ViewIds.tv_agreement_view);
        // 注册文本
        registerView = findViewById(ViewIds.tv_register);
        // Only the register view gets its click listener in code; the other onXxxClick methods
        // take a View and are public.
        registerView.setOnClickListener(this::onRegisterClick);
        // 重置密码文本
        resetPasswordView = findViewById(ViewIds.tv_reset_password);
        // 更新CheckBox选中图标
        updateSelectIcon();
        // 根据不同的进入状态来显示不同的布局样式
        if (isRegisterMode) { // 如果是注册模式
            // 设置登录密码控件不可见
            passwordInput.setVisibility(View.GONE);
            // 提示语控件可见
            tipText.setVisibility(View.VISIBLE);
            // 底部注册重置密码父控件隐藏
            registerLayout.setVisibility(View.INVISIBLE);
            // In register mode only the login button is restyled; registerView keeps its layout
            // background because its container is hidden anyway.
            loginButton.setBackgroundDrawable(createRoundBackground(ColorResources.MY_REGISTER_COLOR));
        } else { // 如果是登录模式
            // 设置登录密码控件可见
            passwordInput.setVisibility(View.VISIBLE);
            // 提示语控件不可见
            tipText.setVisibility(View.INVISIBLE);
            // 底部注册重置密码父控件可见
            registerLayout.setVisibility(View.VISIBLE);
            loginButton.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_BASE_COLOR));
            registerView.setBackgroundDrawable(createRoundBackground(ColorResources.MY_REGISTER_COLOR));
        }
    }

    /**
     * 设置圆角背景
     */
    private Drawable createRoundBackground(int colorRes) {
        // 圆角半径
        final float radius = getResources().getDimensionPixelSize(DimenIds.dp_8);
        // RoundRectShape takes x and y radii for each of the four corners, so eight equal values
        // round every corner equally; the null inset and inner radii give a solid filled shape.
        float[] outerRadians = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadians, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(ResourceStrings.getColor(colorRes));
        return shapeDrawable;
    }

    /**
     * 找到上次已输入的用户名
     */
    private String loadLastUserName() {
        String path = AppConfig.privatePath + lastUserNameFile;
        // Returns an empty string when no name has been saved, which leaves the name field empty.
        return FileUtils.exists(path) ? FileUtils.readText(path) : "";
    }

    /**
     * 注册按钮单击事件
     */
    private void onRegisterClick(View v) {
        // 打开注册界面
        openRegisterActivity();
    }

    /**
     * 更新协议选择图标
     */
    private void updateSelectIcon() {
        if (agreed) {
            selectIcon.setImageResource(DrawableIds.icon_selected);
        } else {
            selectIcon.setImageResource(DrawableIds.icon_unselected);
        }
    }

    /**
     * 刷新界面UI元素的显示文本内容
     */
    private void refreshTexts() {
        // One-element argument array for formatString, holding the agreement name that is inserted
        // into the sentence.
        Object[] tempString = new Object[1];
        // 设置标题
        setTitle(ResourceStrings.getString(StringIds.wd_title_login_cloud));
        // 按钮文本
        if (isRegisterMode) { // 如果是注册模式则修改登录按钮表述为公众接入的文本
            loginButton.setText(StringIds.DzDataController_str_public_access);
        } else { // 登录模式则显示登录文本
            loginButton.setText(StringIds.DzDataController_str_login);
        }
        // 设置登录界面工厂ID/手机号提示文本
        factoryInput.setHint(ResourceStrings.getString(StringIds.DzDataController_name_of_factory) + " / " + ResourceStrings.getString(StringIds.DzDataController_phone_of_factory));
        nameInput.setHint(String.format("%s / %s / %s", ResourceStrings.getString(StringIds.DzDataController_linfo_user_name), ResourceStrings.getString(StringIds.DzDataController_linfo_user_phone), ResourceStrings.getString(StringIds.DzDataController_register_email_address)));
        // 上次输入的用户名
        nameInput.setText(loadLastUserName());
        // 登录密码
        passwordInput.setHint(ResourceStrings.getString(StringIds.DzDataController_login_password));
        // 协议阅读
        tempString[0] = ResourceStrings.getString(StringIds.DzCommon_user_agreement);
        String text = ResourceStrings.formatString(StringIds.DzDataController_register_please_read_rick, tempString);
        if (text != null) {
            // The clickable range covers the inserted agreement name inside the formatted
            // sentence; for example, in "Please read User Agreement" the span runs from 12 to 26.
            final int index = text.indexOf((String) tempString[0]);
            int index2 = index + ((String) tempString[0]).length();
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DzWebViewActivity.startServiceAgreement(LoginActivity.this, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Setting only the colour, without calling the superclass, keeps
                    // ClickableSpan's default underline from being drawn.
                    ds.setColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
                }
            }, index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementView.setText(spannableString);
        }
        // LinkMovementMethod is required for the ClickableSpan to receive taps, and the
        // transparent highlight hides the press colour on the link.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(ResourceStrings.getColor(ColorResources.transparent));
        // 注册按钮文本
        registerView.setText(ResourceStrings.getString(StringIds.DzDataController_register_register));
        // 重置密码文本
        resetPasswordView.setText(ResourceStrings.getString(StringIds.DzDataController_register_re_password));
        // 上方提示语
        tipText.setText(ResourceStrings.getString(StringIds.wd_tip_login_content3));
    }

    /**
     * 保存当前输入的用户名到本地文件中,方便下次进入该页面填充
     */
    private void saveLastUserName() {
        String path = AppConfig.privatePath + lastUserNameFile;
        // Writes the name captured by the last onLoginViewClick, which is the name the successful
        // login used.
        FileUtils.writeText(path, userName);
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog() {
        // Skips the dialog while the activity is finishing; the dialog is created once and reused
        // for later logins.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(LoginActivity.this, "");
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

    }

    /**
     * 关闭进度条对话框
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 登录按钮单击事件
     */
    public void onLoginViewClick(View v) {
        // 判断是否阅读并同意所属协议，没有同意则直接提示
        if (!agreed) {
            // Builds the same agreement sentence shown under the form and shows it as a toast
            // instead of logging in.
            Object[] tempString = new Object[1];
            tempString[0] = ResourceStrings.getString(StringIds.DzCommon_user_agreement);
            String text = ResourceStrings.formatString(StringIds.DzDataController_register_please_read_rick, tempString);
            ActivityHelper.showToast(text);
            return;
        }
        // 登录手机号/用户名/邮箱 为空则直接提示返回
        String inputFactory = null;
        // The factory value is only read while the field is visible; otherwise null is passed to
        // login.
        if (factoryInput.getVisibility() == View.VISIBLE) {
            inputFactory = factoryInput.getText().toString().trim();
        }
        userName = nameInput.getText().toString().trim();
        // The password is not trimmed and not checked for emptiness; only the user name is
        // required.
        String inputPassword = passwordInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_user_name_or_phone_number));
            WindowUtils.showSoftInput(nameInput);
            return;
        }
        // 关闭键盘
        WindowUtils.hideSoftInput(this);
        // The dialog stays up until the handler receives the login message and dismisses it.
        showProgressDialog();
        // The password is passed through StringUtils.encodePassword before it reaches
        // LoginManager.
        LoginManager.login(inputFactory,/* factoryId */userName/* 用户名 */, StringUtils.encodePassword(inputPassword)/* 密码 */);
    }

    /**
     * 自定义重置密码单击事件
     */
    public void onResetPasswordViewClick(View v) {
        RegisterResetPasswordActivity.start(this, null);
    }

    /**
     * 自定义协议选择点击事件
     */
    public void onSelectViewClick(View v) {
        // 更新同意标志
        agreed = !agreed;
        // Toggling the flag alone does not update the view, so the icon is redrawn right after.
        updateSelectIcon();
    }

}
