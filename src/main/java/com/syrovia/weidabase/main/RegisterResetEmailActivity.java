/*
 * Changes the logged-in user's email address. The user types a new address, requests a code for
 * it, enters the code and submits. Both the send path and the submit path check that the text is
 * an email, show the shared loading dialog and call UserManager.sUserManager. The submit path also
 * takes its ids from LoginManager.getLoginResult(). Replies come back as messages on handler,
 * which is registered with UserManager.piUserChanged from onCreate until onDestroy. Code 1 starts
 * the 100-step countdown that blocks repeat requests, and code 9 confirms with the new address and
 * closes the screen.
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
import android.view.View;
import android.widget.EditText;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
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

/**
 * 重置邮箱页
 */
public class RegisterResetEmailActivity extends DzActivity {
    private EditText newEmailEdit, verifyCodeEdit;
    private IOSTextView confirmView;
    private AutoScaleTextView verifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_register_reset_email);
        initViews();
        updateTexts();
        // Registered after the views are bound, so handleMessage can use them.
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
        newEmailEdit = findViewById(ViewIds.et_register_1);
        verifyView = findViewById(ViewIds.tv_verify);
        verifyCodeEdit = findViewById(ViewIds.et_register_2);
        confirmView = findViewById(ViewIds.tv_confirm_view);

        confirmView.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_BASE_COLOR));
        // countdown starts at 0, so the verify button starts enabled in the base color.
        updateVerifyButton();
    }

    /**
     * Builds a filled rounded rectangle: eight radii (x and y for each of the four corners), all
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
     * Raw field text, or an empty string when the field is unbound or empty.
     */
    private String getNewEmail() {
        if (newEmailEdit == null)
            return "";

        Editable editable = newEmailEdit.getText();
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
     * and the count, for example "7s" at 7.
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

    /**
     * Only sets strings, so repeated calls from onReady just refresh them.
     */
    private void updateTexts() {
        setTitle(ResourceStrings.getString(StringIds.DzDataController_register_change_email_address));

        String accountHint = ResourceStrings.getString(StringIds.DzDataController_register_new_email);
        newEmailEdit.setHint(accountHint);
        verifyCodeEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_verication_code));
        confirmView.setText(ResourceStrings.getString(StringIds.DzCommon_replace));
    }

    /**
     * Runs after onConfirmViewClick has shown the dialog. On an invalid address no request is made
     * that could bring a reply, so the else branch must dismiss the dialog itself.
     */
    private void submitReset() {
        // 先获取自己得到的用户的id
        Login.LoginResult loginResult = LoginManager.getLoginResult();
        // Relies on LoginManager holding a login result. loginID is passed first as modifyAppId,
        // then userID.
        String userId = loginResult.userID;
        String modifyAppId = loginResult.loginID;
        String email = getNewEmail();
        String code = getVerifyCode();

        if (StringUtils.isEmail(email)) {
            // 如果用户填写的是邮箱，就调用重置邮箱的接口
            UserManager.sUserManager.resetEmailNumberByVerifyCode(modifyAppId, userId, email, code);
        } else {
            dismissDialog();
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_email_address_error));
        }
    }

    public static void start(Context context, Listener listener) {
        // Hands the listener to DzActivity.startActivityClass. On success the handler passes the
        // new address to confirm.
        startActivityClass(RegisterResetEmailActivity.class, context, listener);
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
            progressDialog = DialogUtils.createLoadingDialog(RegisterResetEmailActivity.this, "");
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
     * decrements it, redraws the button and reposts itself 1000 ms later. At 0 the timer stops and
     * is cleared, which re-enables requests.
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
                    } else if (countdownTimer != null)
                        countdownTimer.postDelayed(this, 1000);
                }
            });
            countdownTimer.start(0);
            countdown = 100;
        }
    }

    /**
     * Progress is shown only after the email check passes, so an invalid address gets a toast
     * without a dialog. Only email requests are made here, with type "2".
     */
    private void sendVerify() {
        String account = getNewEmail();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        if (StringUtils.isEmail(account)) {
            showProgress();
            UserManager.sUserManager.sendEmailVerify(account, "2");
        } else {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_email_address_error));
        }
    }

    public void onVerifyViewClick(View v) {
        // Taps are ignored while the countdown is running.
        if (!canRequestVerify())
            return;

        sendVerify();
    }

    public void onConfirmViewClick(View v) {
        // Only emptiness is checked here. The email format is checked in submitReset, after the
        // dialog is already showing.
        String account = getNewEmail();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        String verifyCode = getVerifyCode();
        if (StringUtils.isEmpty(verifyCode)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        showProgress();
        submitReset();
    }

    /**
     * Bound to the main looper, so the cases run on the UI thread. Each message dismisses the
     * dialog first; codes other than 1, 2, 9 and 10 do nothing else.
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
                    if (obj instanceof String)
                        ActivityHelper.showToast((String) obj);
                    break;

                case 9:
                    // 成功
                    dismissDialog();
                    // Code 9 hands the address now in the field to confirm and closes the screen.
                    confirm(getNewEmail());
                    finish();
                    break;

                case 10: {
                    // Code 10 shows msg.obj as a toast only when it is a String.
                    Object err = msg.obj;
                    if (err instanceof String)
                        ActivityHelper.showToast((String) err);
                    break;
                }
            }
        }
    };
}
