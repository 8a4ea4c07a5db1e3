/*
 * Shows a help web page in a WebView. It loads the page on create, when the refresh title option
 * is tapped, and when the app notifier sends message 4 to the registered handler. Each load clears
 * the WebView cache and all cookies, builds the URL from the configured help address plus a
 * language query, and loads only when the network is available, otherwise showing a toast. The
 * handler is registered in onCreate and unregistered in onDestroy, which also clears web data
 * again.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;

import java.util.Objects;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class DzHelpActivity extends com.syrovia.view.DzActivity {
    private WebView webView;

    /**
     * Bound to the main looper, so onReady, which touches views, runs on the UI thread whichever
     * thread the notifier posts from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                onReady();
            }
        }
    };

    private void clearWebData() {
        if (webView != null) {
            webView.clearCache(true);
        }

        CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        // removeAllCookies is asynchronous and the null callback ignores its result. flush then
        // writes the current cookie store to disk.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    private void setupWebView() {
        // 加载webview 基本配置
        webView = findViewById(ViewIds.wv_agreement);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccessFromFileURLs(false); // 禁用file:// 协议的子资源访问
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁用跨域访问
        settings.setAllowFileAccess(false); // 禁用文件访问
        settings.setJavaScriptEnabled(true); // 允许使用js

        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Removes these named JavaScript bridges, if present, because JavaScript is enabled above.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(new WebViewClient());
        // The value is a zoom percentage, so the page starts at 220 percent.
        webView.setInitialScale(220);
    }

    private void onRefreshClick(View v) {
        onReady();
    }

    private void loadUrl(String url) {
        webView.loadUrl(Objects.requireNonNull(url));
    }

    private void setupTitle() {
        setTitle(StringIds.DzCommon_help);
        setOptionText(ResourceStrings.getString(StringIds.DzCommon_refresh), this::onRefreshClick);
    }

    private void loadHelpPage() {
        // A call made before setupWebView has assigned webView does nothing.
        if (webView == null) return;
        clearWebData();

        String baseUrl = StringUtils.normalize(DzConfig.getString(StringIds.dz_help_url, ""));

        DzApplication.Language language = DzApplication.getLanguage();
        // AUTO is resolved to the system language. If that is also null, "en" is used, so a base
        // address B becomes B?language=en.
        if (language == DzApplication.Language.AUTO) language = DzApplication.getSystemLanguage();
        String url = baseUrl + "?language=" + (language != null ? language.code : "en");

        if (network.NetworkUtils.isNetworkAvailable(this)) {
            // Posting to the WebView queues the load behind any view work already pending.
            webView.post(() -> loadUrl(url));
        } else {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.dzview_msg_not_open_network));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_agreement);

        // Registration comes before the first load, so a notifier message sent during setup still
        // reaches the handler.
        DzApplication.appNotifier.register(handler);

        setupWebView();

        // This is the initial load. onReady is also the public entry point for later reloads.
        onReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DzApplication.appNotifier.unregister(handler);
        // Runs after super and unregistering, so cache and cookies are cleared even though the
        // page is no longer shown.
        clearWebData();
    }

    @Override
    public void onReady() {
        setupTitle();
        loadHelpPage();
    }
}
