/*
 * Lets the signed-in user replace their phone number: they type a new number, request a
 * verification code, then submit the number together with the code. The click handlers check the
 * input, show one shared loading dialog and call UserManager. Messages reach a main-thread handler
 * that is registered with UserManager.piUserChanged from onCreate until onDestroy. It dismisses
 * the dialog, then starts the resend countdown, shows a toast, or hands the typed number to
 * confirm and finishes. The countdown field sets the verify button's label and colour and also
 * blocks further code requests.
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
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.TimerHandler;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSTextView;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import app.drawable.LayoutRes;

public class RegisterResetPhoneNumberActivity extends DzActivity {
        private EditText phoneNumberEdit;
        private AutoScaleTextView verifyView;
        private EditText verifyCodeEdit;
        private IOSTextView confirmView;
        private Dialog progressDialog;

    /**
     * Non-null only while a countdown runs. startCountDown creates it only when it is null and the
     * tick clears it at zero, so a second "code sent" message during a countdown does not restart
     * it.
     */
    private TimerHandler countDownTimer = null;
    /**
     * Seconds left before another code may be requested. At zero or below a request is allowed and
     * the verify button shows its normal label.
     */
    private int countdown;

    /**
     * Bound to the main looper, so the UI changes below run on the UI thread whichever thread
     * posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the loading dialog first, whatever request was pending; messages
            // with any other code do only this.
            dismissDialog();
            switch (msg.what) {
                // Codes 2 and 8 may carry a text in obj, which is shown as a toast; an obj that is
                // not a String shows nothing.
                case 2:
                case 8: {
                        Object obj = msg.obj;
                        if (obj instanceof String) {
                            ActivityHelper.showToast(((String) obj));
                        }
                    }
                    break;
                // phone number replaced
                case 7: {
                        dismissDialog();
                        // Reads the field when the message arrives, so confirm receives whatever
                        // number is typed at that moment.
                        confirm(getPhoneNumber());
                        finish();
                    }
                    break;
                // verification code sent
                case 1: {
                        // The lock starts here rather than on the tap, so the verify button stays
                        // usable until this message arrives.
                        startCountDown();
                        ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_sended_please_check));
                    }
                    break;
            }
        }
    };

    private boolean canSendVerifyCode() {
        return countdown <= 0;
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        phoneNumberEdit = (EditText) findViewById(ViewIds.et_register_1);
        verifyView = (AutoScaleTextView) findViewById(ViewIds.tv_verify);
        verifyCodeEdit = (EditText) findViewById(ViewIds.et_register_2);
        confirmView = (IOSTextView) findViewById(ViewIds.tv_confirm_view);


        confirmView.setBackgroundDrawable(createRoundedBackground(ColorResources.DZ_BASE_COLOR));

        updateVerifyButton();
    }

    /**
     * Fills a rounded rectangle with the resolved colour. The eight radii are x/y pairs for the
     * four corners, all set to dp_8 in pixels, and the null inset makes the shape solid.
     */
    private Drawable createRoundedBackground(int color) {
        float radius = getResources().getDimensionPixelSize(DimenIds.dp_8);
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(ResourceStrings.getColor(color));
        return drawable;
    }

    /**
     * Returns an empty string, never null, when the field is missing or empty, so callers need
     * only an emptiness check.
     */
    private String getPhoneNumber() {
        if(phoneNumberEdit == null)
            return "";
        Editable editable = phoneNumberEdit.getText();
        if (StringUtils.isEmpty(editable)) {
            return "";
        } else {
            return editable.toString();
        }
    }

    private String getVerifyCode() {
        if(verifyCodeEdit == null)
            return "";
        Editable editable = verifyCodeEdit.getText();
        if(StringUtils.isEmpty(editable)) {
            return "";
        } else {
            return editable.toString();
        }
    }

    /**
     * With countdown at 0 the button gets the base colour and the verify text; with countdown at
     * 42 it turns gray and reads "42s".
     */
    private void updateVerifyButton() {
        if (countdown <= 0) {
            verifyView.setBackgroundDrawable(createRoundedBackground(ColorResources.DZ_BASE_COLOR));
            verifyView.setText(ResourceStrings.getString(StringIds.DzDataController_register_verify));
        } else {
            verifyView.setBackgroundDrawable(createRoundedBackground(ColorResources.DZ_GRAY_COLOR));
            verifyView.setText(countdown + "s");
        }
    }

    /**
     * Runs from both onCreate and onReady, so the title, hints and button text are set again once
     * the activity reports it is ready.
     */
    private void refreshTexts() {
        setTitle(ResourceStrings.getString(StringIds.DzDataController_register_change_mobile_number));
        phoneNumberEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_new_mobile_number));
        verifyCodeEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_verication_code));
        confirmView.setText(ResourceStrings.getString(StringIds.DzCommon_replace));
    }

    /**
     * loginID is passed as the session argument and userID as the user, with the typed number and
     * code; nothing is checked here, so callers validate first.
     */
    private void resetPhoneNumber() {
        Login.LoginResult loginResult = LoginManager.getLoginResult();
        String userId = loginResult.userID;
        String sessionId = loginResult.loginID;
        String phoneNumber = getPhoneNumber();
        String verifyCode = getVerifyCode();
        UserManager.sUserManager.resetPhoneNumberByVerifyCode(sessionId, userId, phoneNumber, verifyCode);
    }

    /**
     * An empty number stops with a toast before the dialog is shown, so no dialog stays open
     * without a request behind it.
     */
    private void requestVerifyCode() {
        String phoneNumber = getPhoneNumber();
        if (StringUtils.isEmpty(phoneNumber)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }
        showDialog();
        UserManager.sUserManager.sendPhoneVerify(phoneNumber, "2");
    }

    public static void start(Context context, Listener listener) {
        DzActivity.startActivityClass(RegisterResetPhoneNumberActivity.class, context, listener);
    }

    @Override
    public void onReady() {
        super.onReady();
        refreshTexts();
    }

    /**
     * Creates the loading dialog once and reuses it. Nothing is shown while the activity is
     * finishing, and the second null check covers a factory that returns null.
     */
    private void showDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(this, "");
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Sets countdown to 100 after starting the timer. Each tick lowers it by one, redraws the
     * button and reposts itself one second later until it reaches 0, when the timer field is
     * cleared and requests are allowed again.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new TimerHandler(new Runnable() {
                public void run() {
                    --countdown;
                    updateVerifyButton();
                    if (countDownTimer != null) {
                        if (countdown > 0) {
                            countDownTimer.postDelayed(this, 1000);
                        } else {
                            // countdown finished, allow a new one to start
                            countDownTimer = null;
                        }
                    }
                }
            });
            countDownTimer.start(0L);
            countdown = 100;
        }
    }

    /**
     * Both fields must be filled. The loading dialog then stays up until the handler gets a
     * message or the activity is destroyed, since only those paths dismiss it.
     */
    public void onConfirmViewClick(View confirmViewClick) {
        if (StringUtils.isEmpty(getPhoneNumber())) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }
        if(StringUtils.isEmpty(getVerifyCode())) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }
        showDialog();
        resetPhoneNumber();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_register_reset_phone_number);
        initViews();
        refreshTexts();
        UserManager.piUserChanged.register(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserManager.piUserChanged.unregister(handler);
        dismissDialog();
        // A null timer makes the running tick stop reposting itself.
        countDownTimer = null;
    }

    /**
     * Ignored while the countdown runs, so taps during the lock do nothing and show no message.
     */
    public void onVerifyViewClick(View verifyViewClick) {
        if(!canSendVerifyCode()) {
            return;
        }
        requestVerifyCode();
    }
}
