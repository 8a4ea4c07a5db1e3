/*
 * Every showToast variant ends in replaceToast through runOnMain, which runs the work at once on
 * the main thread or posts it to the main handler from any other thread. The one shared field,
 * currentToast, holds the toast shown last so the next call can cancel it, and cancelToast passes
 * null to clear it.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;

/**
 * 提示信息（Toast）：始终在主线程显示，新提示会取消上一条。
 */
public abstract class ActivityHelper {
    /**
     * Read and written only in replaceToast, which is reached only through runOnMain.
     */
    protected static Toast currentToast;

    public static void showToast(int resId) {
        showToast(ResourceStrings.getString(resId));
    }

    /**
     * Uses the application context, so no activity is needed.
     */
    public static void showToast(String text) {
        showToast(DzApplication.getContext(), text);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Shows a toast built by the caller; the activity is the one it belongs to.
     */
    public static void showToast(final Toast toast, Activity activity) {
        // A null toast returns before anything is posted, leaving the current toast on screen.
        if (toast == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                replaceToast(toast);
            }
        });
    }

    public static void cancelToast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                replaceToast(null);
            }
        });
    }

    protected static void showToast(final Context context, final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The toast is built inside the runnable, so it is made on the main thread.
                replaceToast(makeToast(context, text, Toast.LENGTH_SHORT));
            }
        });
    }

    // Main thread only: cancels the toast on screen and shows the new one, if any.
    protected static void replaceToast(Toast toast) {
        if (currentToast != null) currentToast.cancel();
        currentToast = toast;
        if (toast != null) toast.show();
    }

    protected static void runOnMain(Runnable r) {
        // If the caller is already on the main thread, the work runs now instead of being queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MessageHandlers.getMainHandler().post(r);
        }
    }
}
