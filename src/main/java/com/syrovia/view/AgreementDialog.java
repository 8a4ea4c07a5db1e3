/*
 * Shows a consent dialog that cannot be cancelled. The dialog has body text, links to an agreement
 * page and a privacy page, and agree and disagree buttons. show() creates the dialog, swaps in a
 * custom layout sized to the display and wires each button it finds. Agree and disagree dismiss
 * the dialog and then call the matching OnAgreementListener method. A link opens either in an
 * external browser or in a second dialog that hosts a WebView, as openInBrowser decides. dismiss()
 * acts on the dialog saved by show(), so it does nothing before show() has run.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.common.BrowserUtils;
import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.ViewIds;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringResourceIds;
import com.syrovia.common.StringUtils;

import java.util.Objects;

/**
 * 带有“服务协议”与“隐私政策”连接的确认弹框。
 */
public class AgreementDialog {

    /**
     * Text for the dialog body. When it is empty, show() builds a default text from three string
     * resources and the app name instead.
     */
    private String agreementText;
    /**
     * When true, the links go through BrowserUtils.openUrl. When false, they open in
     * showWebDialog.
     */
    private boolean openInBrowser;

    private Activity activity;
    private OnAgreementListener listener;
    /**
     * Assigned by each show(). dismiss() and the two button handlers act on whichever dialog this
     * field holds when they run.
     */
    private AlertDialog mDialog;

    public AgreementDialog(Activity mActivity, String agreementText, boolean openInBrowser, OnAgreementListener listener) {
        this.activity = mActivity;
        this.agreementText = agreementText;
        this.openInBrowser = openInBrowser;
        this.listener = listener;
    }

    /**
     * Starts from the English page and switches to the Chinese page when the app language is
     * simplified or traditional Chinese. AUTO applies the same test to the system language. So
     * AUTO on a traditional Chinese system gives agreementPageUrl, and AUTO on an English system
     * keeps agreementPageUrlEn.
     */
    private String getLocalizedUrl() {
        String url = StringUtils.agreementPageUrlEn;
        DzApplication.Language lang = DzApplication.getLanguage();
        if (lang == DzApplication.Language.SIMPLIFIED_CHINESE
                || lang == DzApplication.Language.TRADITIONAL_CHINESE) {
            url = StringUtils.agreementPageUrl;
        } else if (lang == DzApplication.Language.AUTO) {
            lang = DzApplication.getSystemLanguage();
            if (lang == DzApplication.Language.SIMPLIFIED_CHINESE
                    || lang == DzApplication.Language.TRADITIONAL_CHINESE) {
                url = StringUtils.agreementPageUrl;
            }
        }
        return url;
    }

    private String getPrivacyUrl() {
        return StringUtils.agreementPrivacyPageUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final WebView view, final String url) {
        // A layout without the webview id gives null here, and the web dialog then shows no page.
        if (view == null)
            return;

        // 禁止访问本地文件，并移除系统注入的 JavaScript 接口
        view.getSettings().setAllowFileAccessFromFileURLs(false);
        view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        view.getSettings().setAllowFileAccess(false);

        view.getSettings().setJavaScriptEnabled(true);
        view.removeJavascriptInterface("searchBoxJavaBridge_");
        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        view.setWebViewClient(new WebViewClient());
        view.setInitialScale(120);

        // Loading is posted to the view's queue, so it runs after this setup returns. A null url
        // throws from requireNonNull inside that posted task.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(Objects.requireNonNull(url));
            }
        });
    }

    /**
     * 关闭对话框。
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 显示对话框。
     */
    public void show() {
        // The dialog is shown before its window is changed. AlertDialog installs its own layout
        // while it is first shown, so a setContentView done earlier would be replaced.
        mDialog = new AlertDialog.Builder(activity).create();
        // Back presses and outside touches cannot close it, so the only exits are the two buttons
        // or dismiss().
        mDialog.setCancelable(false);
        mDialog.show();

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(LayoutRes.layout_dialog_agreement);
            window.setBackgroundDrawableResource(DrawableResources.shape_dialog_agreement);
            WindowManager.LayoutParams wlp = window.getAttributes();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The window takes 85 percent of the display width and 60 percent of its height,
            // truncated to whole pixels. For example, a 1080 by 1920 display gives 918 by 1152.
            wlp.width = (int) (width * 0.85);
            wlp.height = (int) (height * 0.6);
            window.setAttributes(wlp);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // Any of these views may be missing from the layout, so each use below is guarded by a
            // null check.
            TextView tv_content = window.findViewById(ViewIds.tv_content);
            TextView tv_cancel = window.findViewById(ViewIds.tv_cancel);
            TextView tv_agree = window.findViewById(ViewIds.tv_agree);
            TextView tv_agreement = window.findViewById(ViewIds.tv_agreement);
            TextView tv_privacy = window.findViewById(ViewIds.tv_privacy);

            String text;
            if (!StringUtils.isEmpty(agreementText)) {
                text = agreementText;
            } else {
                // Default text: the first resource formatted with the app name, followed by the
                // second and third resources unchanged.
                text = ResourceStrings.formatString(StringResourceIds.DzCommon_splash_agreement_content1, ResourceStrings
                        .getString(StringResourceIds.app_name)) + ResourceStrings
                        .getString(StringResourceIds.DzCommon_splash_agreement_content2) + ResourceStrings
                        .getString(StringResourceIds.DzCommon_splash_agreement_content3);
            }

            if (tv_content != null)
                tv_content.setText(text);

            if (tv_agreement != null) {
                tv_agreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (openInBrowser) {
                            BrowserUtils.openUrl(activity, getLocalizedUrl());
                        } else {
                            showWebDialog(getLocalizedUrl());
                        }
                    }
                });
            }
            if (tv_privacy != null) {
                tv_privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (openInBrowser) {
                            BrowserUtils.openUrl(activity, getPrivacyUrl());
                        } else {
                            showWebDialog(getPrivacyUrl());
                        }
                    }
                });
            }


            if (tv_cancel != null) {
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the listener runs, so the listener does not
                        // work with this dialog still on top.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        listener.onDisagree();
                    }
                });
            }
            if (tv_agree != null) {
                tv_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        listener.onAgree();
                    }
                });
            }
        }
    }

    /**
     * 显示Web对话框。
     */
    public void showWebDialog(final String url) {
        // Each call builds a new dialog that is not kept in a field, so dismiss() on this class
        // does not close it. Because it cannot be cancelled, its tv_agree button is the only way
        // out.
        final AlertDialog webDialog = new AlertDialog.Builder(activity).create();
        webDialog.show();
        webDialog.setCancelable(false);

        Window window = webDialog.getWindow();
        if (window != null) {
            // Content is replaced after show() for the same reason as in show(). Unlike the
            // agreement dialog, this window is not resized.
            window.setContentView(LayoutRes.layout_dialog_web);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            WebView view = window.findViewById(ViewIds.webview);
            setupWebView(view, url);


            TextView tv_agree = window.findViewById(ViewIds.tv_agree);
            // Closes only the web dialog. The agreement dialog underneath stays open and waits for
            // its own buttons.
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webDialog.dismiss();
                }
            });
        }
    }

    /**
     * Callbacks fired by the agreement dialog's buttons, each one after that dialog has been
     * dismissed.
     */
    public interface OnAgreementListener {

        void onAgree();

        void onDisagree();

    }

}
