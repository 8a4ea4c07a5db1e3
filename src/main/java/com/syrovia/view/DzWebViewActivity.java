/*
 * Shows one of three agreement pages in a WebView. A static launcher stores the page type in the
 * static agreementType and then starts the activity. onCreate reads that value to pick the title
 * and calls initWebView, which picks the URL from the same value and the app language. The web
 * cache and cookies are wiped both when the view is set up and when the activity is destroyed. The
 * page loads only when the network check passes; otherwise a toast is shown.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;

public class DzWebViewActivity extends DzActivity {
    /**
     * Page type shared by every instance: 1 is the user agreement, 2 the privacy policy and 3 the
     * register page URL. Any other value loads the English agreement URL and leaves the title
     * unset.
     */
    protected static int agreementType;
    private WebView webView;

    private void clearWebCache() {
        //清除cookies
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();
    }

    private void initWebView() {
        webView = findViewById(R.id.wv_agreement);
        clearWebCache();
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false); //禁用文件访问
        webView.getSettings().setJavaScriptEnabled(true);  //启用js
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient());
        // Initial zoom is given in percent, so 150 renders the page at one and a half times scale.
        webView.setInitialScale(150);
        String url;
        DzApplication.Language language = DzApplication.getLanguage();
        switch (agreementType) {
            case 1:
                url = StringUtils.agreementPageUrl;
                // The Chinese page is kept only when the app language is simplified or traditional
                // Chinese, or when it is AUTO and the system language is one of those two. For
                // example, AUTO on an English system ends on agreementPageUrlEn.
                if (language != DzApplication.Language.SIMPLIFIED_CHINESE && language != DzApplication.Language.TRADITIONAL_CHINESE) {
                    if (language == DzApplication.Language.AUTO) {
                        DzApplication.Language l = DzApplication.getSystemLanguage();
                        if (l != DzApplication.Language.SIMPLIFIED_CHINESE && l != DzApplication.Language.TRADITIONAL_CHINESE) {
                            url = StringUtils.agreementPageUrlEn;
                        }
                    } else {
                        url = StringUtils.agreementPageUrlEn;
                    }
                }
                break;
            case 2:
                url = StringUtils.agreementPrivacyPageUrl;
                break;
            case 3:
                url = StringUtils.agreementRegisterPageUrl;
                break;
            default:
                url = StringUtils.agreementPageUrlEn;
                break;
        }
        // Without a network the WebView stays empty and only a toast reports it; no retry is made.
        if (network.NetworkUtils.isNetworkAvailable(this)) {
            String finalUrl = url;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(finalUrl);
                }
            });
        } else {
            ActivityHelper.showToast(ResourceStrings.getString(R.string.dzview_msg_not_open_network));
        }
    }

    public static void startAgreement(Context context, int type, Listener listener) {
        // The type must be stored before the activity starts, since onCreate reads it; a second
        // call made before that overwrites it.
        agreementType = type;
        DzActivity.startActivityClass(DzWebViewActivity.class, context, listener);
    }

    public static void startUserAgreement(Context context, Listener listener) {
        startAgreement(context, 1, listener);
    }

    public static void startPrivacyPolicy(Context context, Listener listener) {
        startAgreement(context, 2, listener);
    }

    public static void startServiceAgreement(Context context, Listener listener) {
        startAgreement(context, 3, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        switch (agreementType) {
            case 1:
                setTitle(R.string.dzview_agreement_user);
                break;
            case 2:
                setTitle(R.string.DzCommon_privacy_policy);
                break;
            case 3:
                setTitle(R.string.dzview_agreement_user);
                break;
        }

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebCache();
    }
}
