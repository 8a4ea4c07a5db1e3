package com.syrovia.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

/**
 * Hands work to other apps: the browser, the dialer, mail, QQ and WeChat, and this app's own
 * launcher entry.
 */
public abstract class BrowserUtils {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void openUrl(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void callPhone(Activity activity, String phone) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Activity activity, String email) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** Opens QQ (files picked there come back through a share to this app). */
    public static void openQq(Activity activity) {
        openPackage(activity, QQ_PACKAGE, StringIds.no_qq_app, StringIds.open_qq_failed);
    }

    /** Opens WeChat (files picked there come back through a share to this app). */
    public static void openWechat(Activity activity) {
        openPackage(activity, WECHAT_PACKAGE, StringIds.no_wechat_app, StringIds.open_wechat_failed);
    }

    /** Brings this app's main screen to the front. */
    public static void openApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            start(activity, intent);
        }
    }

    private static void openPackage(Activity activity, String packageName, int notInstalledRes, int failedRes) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ActivityHelper.showToast(ResourceStrings.getString(notInstalledRes));
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ActivityHelper.showToast(ResourceStrings.getString(failedRes));
        }
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
