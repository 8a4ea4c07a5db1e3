/*
 * Static helpers for getting a Context or Activity, fetching system services and registering
 * broadcast receivers. Several failure cases return null instead of throwing. The two receiver
 * helpers look up the method by name and parameter types on the context's runtime class through
 * ReflectUtils and invoke it, so the call goes to whatever implementation that class provides.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.InputMethodManager;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ReflectUtils;

import java.lang.reflect.Method;

@SuppressWarnings("ConstantConditions")
public abstract class ContextUtils {
    public static Context getAppContext() {
        // Returns the top activity from WindowUtils, not the Application context. Where the
        // window roots cannot be read, the application's record of the top activity is used.
        Activity activity = WindowUtils.getTopActivity();
        return activity != null ? activity : DzApplication.getTopActivity();
    }

    /**
     * Returns null for a null context and for any context that is not an Activity, such as the
     * application context.
     */
    public static Activity asActivity(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }

    public static Context getApplicationContext() {
        return DzApplication.getContext();
    }

    /**
     * name must identify the input method service, because any other service object makes the cast
     * throw ClassCastException. A null context or a failing lookup gives null.
     */
    public static InputMethodManager getInputMethodManager(Context context, String name) {
        Object ret = getSystemService(context, name);
        return ret == null ? null : (InputMethodManager) ret;
    }

    /**
     * Gives the first activity known to WindowUtils.
     */
    public static Context getBaseContext() {
        return WindowUtils.getFirstActivity();
    }

    private static Object getSystemService(Context context, String name) {
        Object ret = null;
        try {
            ret = context.getSystemService(name);
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Returns whatever registerReceiver returns when it is an Intent, which is the matching sticky
     * broadcast if one exists. It returns null for a null context or receiver, a method that
     * cannot be found, or a result that is not an Intent.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null)
            return null;
        Method method = ReflectUtils.findMethod(context.getClass(), "registerReceiver", BroadcastReceiver.class, IntentFilter.class);
        if (method == null)
            return null;
        Object object = ReflectUtils.invokeMethod(method, context, receiver, filter);
        return object instanceof Intent ? (Intent) object : null;
    }

    public static void unregisterReceiverCompat(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null)
            return;
        Method method = ReflectUtils.findMethod(context.getClass(), "unregisterReceiver", BroadcastReceiver.class);
        if (method == null)
            return;
        ReflectUtils.invokeMethod(method, context, receiver);
    }
}
