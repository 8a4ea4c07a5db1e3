package com.syrovia.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 外部界面（分享、NFC）与应用主界面之间的切换。
 */
public abstract class TitleBarHelper {
    /**
     * Brings the application's task to the front, starting the application if it is not running.
     */
    public static void applyTo(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        if (intent != null) activity.startActivity(intent);
    }

    /**
     * Returns 2 when the application is already running, so the caller handles the intent itself.
     * Otherwise the application is started with the intent under extraKey, and 1 is returned.
     */
    public static int dispatchIntent(Activity activity, String extraKey, Intent intent) {
        Activity top = DzApplication.getTopActivity();
        if (top != null && top != activity) return 2;

        Intent launch = getLaunchIntent(activity);
        if (launch == null) return 0;
        launch.putExtra(extraKey, intent);
        activity.startActivity(launch);
        return 1;
    }

    protected static Intent getLaunchIntent(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }
}
