/*
 * Runs the sign-up screen. The user enters an account (an email, or a phone number when phone
 * login is on), requests a verification code, fills in the code and a password, ticks the
 * agreement box and submits. The public on...Click methods check the input, show a shared loading
 * dialog and call UserManager.sUserManager. Replies arrive as messages on handler, which is
 * registered with UserManager.piUserChanged from onCreate until onDestroy. Every message closes
 * the dialog; a send success starts a 100-step countdown that blocks repeat code requests, and a
 * success reply confirms with the account and closes the screen.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TimerHandler;
import com.syrovia.common.ActivityHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import app.drawable.DrawableIds;
import app.drawable.LayoutRes;

public class RegisterActivity extends DzActivity {
    private EditText accountEdit, verifyCodeEdit, passwordEdit;
    private IOSTextView confirmView;
    private AutoScaleTextView verifyView;
    private ImageView selectView;
    private TextView agreementView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_register);
        // initViews must run before updateTexts, because updateTexts dereferences every field that
        // initViews binds. Registering the handler last means handleMessage can already use the
        // bound views.
        initViews();
        updateTexts();
        UserManager.piUserChanged.register(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further replies from reaching this screen. Stopping the timer and
        // zeroing countdown means no tick runs after destruction.
        UserManager.piUserChanged.unregister(handler);
        dismissDialog();
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        countdown = 0;
    }

    @Override
    public void onReady() {
        super.onReady();
        // updateTexts only sets strings and spans, so calling it again here just refreshes them.
        updateTexts();
    }

    private void initViews() {
        accountEdit = findViewById(ViewIds.et_register_1);
        // One field takes both forms of account. register() later tells them apart with
        // StringUtils.isEmail.
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        verifyView = findViewById(ViewIds.tv_verify);
        verifyCodeEdit = findViewById(ViewIds.et_register_2);
        passwordEdit = findViewById(ViewIds.et_register_3);
        confirmView = findViewById(ViewIds.tv_confirm_view);
        selectView = findViewById(ViewIds.img_select);
        agreementView = findViewById(ViewIds.tv_agreement_view);

        confirmView.setBackgroundDrawable(createRoundBackground(ColorResources.DZ_BASE_COLOR));
        LinearLayout layout = findViewById(ViewIds.layout_agreement_view);
        // The agreement row is forced visible here, whatever the layout's default is.
        layout.setVisibility(View.VISIBLE);

        // Syncs the widgets with the initial state. agreed is false and countdown is 0, which
        // gives the unselected icon and the enabled, base-colored verify label.
        updateSelectIcon();
        updateVerifyButton();
    }

    /**
     * Builds a filled rounded rectangle. RoundRectShape takes eight radii, an x and a y for each
     * of the four corners, all set here to dp_8 in pixels. A null inner rect means the shape has
     * no hole. Each call makes a new drawable, so every view gets its own.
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
     * Agreement checkbox state. onSelectViewClick toggles it, and onConfirmViewClick refuses to
     * submit while it is false.
     */
    private boolean agreed = false;

    /**
     * Returns the text after StringUtils.encodePassword, or an empty string when the field is
     * unbound or empty. The emptiness check in onConfirmViewClick therefore runs on this returned
     * value.
     */
    private String getPassword() {
        if (passwordEdit == null)
            return "";

        Editable editable = passwordEdit.getText();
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
     * Has two states keyed on countdown. At 0 or below it shows the base-colored verify label.
     * Otherwise it shows a gray background and the remaining count, so countdown 42 shows "42s".
     * Repeat requests are blocked by canRequestVerify, not by this method.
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

    private void updateSelectIcon() {
        if (agreed)
            selectView.setImageResource(DrawableIds.icon_selected);
        else
            selectView.setImageResource(DrawableIds.icon_unselected);
    }

    private void updateTexts() {
        setTitle(ResourceStrings.getString(StringIds.wd_title_login_cloud));

        String accountHint = ResourceStrings.getString(StringIds.DzDataController_register_email_address);
        // With phone login on, the hint joins both labels with a slash, as in "Mobile number/Email
        // address". Otherwise the hint names only email.
        if (DzApplication.isPhoneLoginEnabled()) {
            accountHint = String.format("%s/%s",
                    ResourceStrings.getString(StringIds.DzDataController_register_mobile_number),
                    ResourceStrings.getString(StringIds.DzDataController_register_email_address));
        }
        accountEdit.setHint(accountHint);

        verifyCodeEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_register_verication_code));
        passwordEdit.setHint(ResourceStrings.getString(StringIds.DzDataController_password));
        confirmView.setText(ResourceStrings.getString(StringIds.DzDataController_register_register));

        String UserAgreement = ResourceStrings.getString(StringIds.DzCommon_user_agreement);
        String text = ResourceStrings.formatString(StringIds.DzDataController_register_please_read_rick, UserAgreement);
        if (text != null) {
            // Only the agreement phrase inside the formatted sentence becomes a link. In "Please
            // read User Agreement", the phrase starts at index 12 and ends at 12 + 14 = 26.
            int start = text.indexOf(UserAgreement);
            int end = start + UserAgreement.length();
            // ClickableSpan only receives taps when LinkMovementMethod is set. The transparent
            // highlight hides the press flash.
            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
            agreementView.setHighlightColor(ResourceStrings.getColor(ColorResources.transparent));
            SpannableString string = new SpannableString(text);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DzWebViewActivity.startServiceAgreement(RegisterActivity.this, null);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // Paints the link in the base color. Because super is not called, the default
                    // link color and underline are not applied.
                    ds.setColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementView.setText(string);
        }
    }

    private void register(String account, String verifyCode, String password) {
        // Input that isEmail rejects is sent as a phone number, including a mistyped email.
        if (StringUtils.isEmail(account))
            UserManager.sUserManager.registerByEmailVerifyCode(account, verifyCode, password);
        else
            UserManager.sUserManager.registerByPhoneVerifyCode(account, verifyCode, password);
    }

    public static void start(Context context, Listener listener) {
        // Hands the listener to DzActivity.startActivityClass. The handler's success cases call
        // confirm with the account before finish.
        startActivityClass(RegisterActivity.class, context, listener);
    }

    /**
     * Created on the first showProgress call and reused afterwards; dismissDialog hides it but
     * keeps the instance.
     */
    private Dialog progressDialog;

    private void dismissDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void showProgress() {
        // Does not show a dialog on a screen that is already closing.
        if (isFinishing())
            return;

        if (progressDialog == null)
            progressDialog = DialogUtils.createLoadingDialog(RegisterActivity.this, "");
        // The result of createLoadingDialog is checked again in case it returned null.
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
     * Only one timer runs at a time, so a call while it is running does nothing. countdown is set
     * to 100 after start(0). Each tick decrements it, redraws the button and reposts itself 1000
     * ms later, so the label runs 99s, 98s and on down to 0. At 0 the timer stops and is cleared,
     * which re-enables requests.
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
        // Taps are ignored while a countdown is running.
        if (!canRequestVerify())
            return;

        String account = getAccount();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        // The dialog stays up until the next message reaches handler.
        showProgress();
        // The send path picks email by the same isEmail test as register(). This screen sends
        // type "0", the reset-password screen "1".
        if (StringUtils.isEmail(account)) {
            UserManager.sUserManager.sendEmailVerify(account, "0");
        } else {
            UserManager.sUserManager.sendPhoneVerify(account, "0");
        }
    }

    public void onSelectViewClick(View v) {
        agreed = !agreed;
        updateSelectIcon();
    }

    public void onConfirmViewClick(View v) {
        // Checks run in this order: agreement, account, password, code. The first failure shows
        // its toast and nothing is sent. The agreement toast reuses the sentence shown beside the
        // checkbox.
        if (!agreed) {
            ActivityHelper.showToast(
                    ResourceStrings.formatString(
                            StringIds.DzDataController_register_please_read_rick,
                            ResourceStrings.getString(StringIds.DzCommon_user_agreement)
                    )
            );
            return;
        }

        String account = getAccount();
        if (StringUtils.isEmpty(account)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_mobile_number));
            return;
        }

        String password = getPassword();
        if (StringUtils.isEmpty(password)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_password));
            return;
        }

        String verifyCode = getVerifyCode();
        if (StringUtils.isEmpty(verifyCode)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        // The dialog is shown before the request, so it covers the wait for the handler's reply.
        showProgress();
        register(account, verifyCode, password);
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread and can touch views. Each
     * message first dismisses the dialog; codes other than 1 to 5 do nothing else.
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
                    // Codes 3 and 5 pass the current account text to confirm and then close the
                    // screen. They differ only in their toast.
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
