/*
 * Resets a forgotten password. The user enters a phone number or an email, requests a code, then
 * submits the code with a new password. The send path picks the email or phone request by whether
 * the account contains "@". The submit path calls resetPasswordByVerifyCode with type "2" and the
 * encoded password. Both paths first show the shared loading dialog. Replies come as messages on
 * handler, which is registered with UserManager.piUserChanged from onCreate until onDestroy. Code
 * 1 starts the 100-step countdown that blocks repeat code requests, and codes 3 and 5 confirm with
 * the account and close the screen.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TimerHandler;
import com.syrovia.common.ActivityHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import app.drawable.LayoutRes;

public class RegisterResetPasswordActivity extends DzActivity {
    private EditText accountEdit, verifyCodeEdit, newPasswordEdit;
    private IOSTextView confirmView;
    private AutoScaleTextView verifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_register_reset_password);
        // initViews must run before updateTexts, which dereferences the bound fields.
        initViews();
        updateTexts();
        UserManager.piUserChanged.register(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further replies from reaching this screen. The timer is stopped so
        // no tick reposts after destruction.
        UserManager.piUserChanged.unregister(handler);
        dismissDialog();
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        updateTexts();
    }

    private void initViews() {
        accountEdit = findViewById(ViewIds.et_register_1);
        // One field takes either a phone number or an email. The send path later splits them on
        // "@".
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        verifyView = findViewById(ViewIds.tv_verify);
        verifyCodeEdit = findViewById(ViewIds.et_register_2);
        newPasswordEdit = findViewById(ViewIds.et_register_3);
        confirmView = findViewById(ViewIds.tv_confirm_view);

        confirmView.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_BASE_COLOR));
        // countdown starts at 0, so the verify button starts enabled.
        updateVerifyButton();
    }

    /**
     * Builds a filled rounded rectangle: eight radii, x and y for each of the four corners, all
     * dp_8 in pixels, and no inner hole. Each call returns a new drawable.
     */
    private Drawable createRoundBackground(int color) {
        int space = getResources().getDimensionPixelSize(DimenIds.dp_8);
        float[] outerR = {space, space, space, space, space, space, space, space};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(ResourceStrings.getColor(color));
        return drawable;
    }

    /**
     * Returns the text after StringUtils.encodePassword, or an empty string when the field is
     * unbound or empty.
     */
    private String getNewPassword() {
        if (newPasswordEdit == null)
            return "";

        Editable editable = newPasswordEdit.getText();
        String str = StringUtils.isEmpty(editable) ? "" : StringUtils.encodePassword(editable.toString());
        return str;
    }

    /**
     * Raw field text, or an empty string when the field is unbound or empty.
     */
    private String getAccount() {
        if (accountEdit == null)
            return "";

        Editable editable = accountEdit.getText();
        String str = StringUtils.isEmpty(editable) ? "" : editable.toString();
        return str;
    }

    private String getVerifyCode() {
        if (verifyCodeEdit == null)
            return "";

        Editable editable = verifyCodeEdit.getText();
        String str = StringUtils.isEmpty(editable) ? "" : editable.toString();
        return str;
    }

    /**
     * Shows the base-colored verify label when countdown is 0 or below. Otherwise it shows gray
     * and the count, for example "15s" at 15.
     */
    private void updateVerifyButton() {
        if (countdown <= 0) {
            verifyView.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_BASE_COLOR));
            verifyView.setText(ResourceStrings.getString(StringIds.DzDataController_register_verify));
        } else {
            verifyView.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_GRAY_COLOR));
            verifyView.setText(countdown + "s");
        }
    }

    private void updateTexts() {
        setTitle(ResourceStrings.getString(StringIds.wd_title_login_cloud));

        // The hint always names both forms, whatever the phone-login setting.
        String accountHint = String.format("%s/%s",
                ResourceStrings.getString(StringIds.DzDataController_register_mobile_number),
                ResourceStrings.getString(StringIds.DzDataController_register_email_address));

        accountEdit.setHint(accountHint);
        verifyCodeEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_verication_code));
        newPasswordEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_new_password));
        confirmView.setText(ResourceStrings.getString(StringIds.DzDataController_register_re_password));
    }

    private void resetPassword(String account, String verifyCode, String password) {
        // No email or phone split here: every reset uses this one call with type "2".
        UserManager.sUserManager.resetPasswordByVerifyCode(account, verifyCode, "2", password);
    }

    public static void start(Context context, Listener listener) {
        // Hands the listener to DzActivity.startActivityClass. The handler's success cases call
        // confirm with the account.
        startActivityClass(RegisterResetPasswordActivity.class, context, listener);
    }

    /**
     * Created on the first showProgress call and reused; dismissDialog only hides it.
     */
    private Dialog progressDialog;

    private void dismissDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showProgress() {
        // Does not show a dialog on a screen that is closing.
        if (isFinishing())
            return;

        if (progressDialog == null)
            progressDialog = DialogUtils.createLoadingDialog(RegisterResetPasswordActivity.this, "");
        if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * Seconds left before another code may be requested; 0 or below means a request is allowed.
     */
    private int countdown;

    private boolean canRequestVerify() {
        return countdown <= 0;
    }

    private TimerHandler countdownTimer = null;

    /**
     * Only one timer runs at a time. countdown is set to 100 after start(0), and each tick
     * decrements it, redraws the button and reposts itself 1000 ms later. When it reaches 0 the
     * timer stops and is cleared, so canRequestVerify passes again.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new TimerHandler(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    updateVerifyButton();
                    if (countdown == 0) {
                        countdownTimer.stop();
                        countdownTimer = null;
                    } else if (countdownTimer != null) {
                        countdownTimer.postDelayed(this, 1000);
                    }
                }
            });
            countdownTimer.start(0);
            countdown = 100;
        }
    }

    public void onVerifyViewClick(View v) {
        // Taps are ignored while the countdown is running.
        if (!canRequestVerify())
            return;

        String account = getAccount();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        // The dialog is shown before the send and stays up until handler's next message.
        showProgress();
        // 用户重置密码是传入类型1发送验证码
        if (StringUtils.containsText(account, "@")) {
            // 表示是邮箱
            UserManager.sUserManager.sendEmailVerify(account, "1");
        } else {
            UserManager.sUserManager.sendPhoneVerify(account, "1");
        }
    }

    public void onConfirmViewClick(View v) {
        // Checks run in this order: account, new password, code. The first failure shows its toast
        // and nothing is sent.
        String account = getAccount();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        String password = getNewPassword();
        if (StringUtils.isEmpty(password)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_password));
            return;
        }

        String verifyCode = getVerifyCode();
        if (StringUtils.isEmpty(verifyCode)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        showProgress();
        resetPassword(account, verifyCode, password);
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread. Each message first dismisses
     * the dialog; codes other than 1 to 5 do nothing else.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissDialog();

            switch (msg.what) {
                case 1:
                    // Code 1 starts the countdown and tells the user to check for the code.
                    startCountdown();
                    ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_sended_please_check));
                    break;

                case 2:
                    Object obj = msg.obj;
                    // Code 2 shows msg.obj as a toast only when it is a String.
                    if (obj instanceof String)
                        ActivityHelper.showToast((String) obj);
                    break;

                case 3:
                    ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_register_registerd_successfully));
                    // Codes 3 and 5 pass the account text to confirm and close the screen. They
                    // differ only in their toast.
                    confirm(getAccount());
                    finish();
                    break;

                case 4:
                    // Code 4 shows msg.obj as the toast text.
                    ActivityHelper.showToast((String) msg.obj);
                    break;

                case 5:
                    ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_modify_password_successful));
                    confirm(getAccount());
                    finish();
                    break;
            }
        }
    };
}
