/*
 * Abstract AppCompatActivity base that routes startActivityForResult and requestPermissions
 * results to per-request callback objects. The two WithCallback methods register a callback under
 * a fresh request code and launch the platform call with that code. The onActivityResult and
 * onRequestPermissionsResult overrides later remove that entry with takeCallback and invoke it if
 * it has the matching interface type. The counter and map belong to each instance but are guarded
 * by a lock on the class object, so registrations from every instance of every subclass are
 * serialized. Subclasses may override isDebugLogEnabled, which returns false here, and onReady,
 * which does nothing here.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syrovia.common.Logger2;

import java.util.HashMap;

@SuppressLint({"HandlerLeak", "NewApi", "UseSparseArrays"})
public abstract class CmActivity extends AppCompatActivity {
    // 获取日志输出器
    public static final Logger2 LOG = Logger2.forName("DzActivity");

    /**
     * 是否打开调试日志
     */
    public boolean isDebugLogEnabled() {
        // Debug logging stays off unless a subclass overrides this method.
        return false;
    }

    // Empty hook for subclasses; nothing in this class calls it.
    public void onReady() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Activity回调接口处理

    protected HashMap pendingCallbacks = null;
    // Next request code to hand out; codes cycle through 1000 to 9999.
    protected int requestCodeCounter = 1000;
    protected Handler handlers[] = null;

    // A new request code is returned even when callback is null, but then nothing is stored, so
    // the later result finds no callback and is only passed to super.
    protected int registerCallback(Object callback) {
        int requestCode;
        synchronized (CmActivity.class) {
            requestCode = requestCodeCounter;
            requestCodeCounter++;
            // The wrap check runs after the increment, so 9999 is still handed out before the
            // counter returns to 1000, giving the sequence 9998, 9999, 1000, 1001.
            if (requestCode >= 9999) {
                requestCodeCounter = 1000;
            }

            if (callback != null) {
                if (pendingCallbacks == null) {
                    pendingCallbacks = new HashMap();
                }
                pendingCallbacks.put(requestCode, callback);
            }
        }
        return requestCode;
    }

    // Removes and returns the callback for a code, or returns null if there is none; because
    // retrieval removes the entry, each callback fires at most once.
    protected Object takeCallback(int requestCode) {
        Object callback = null;
        synchronized (CmActivity.class) {
            // 通过RequestCode获取回调对象
            if (pendingCallbacks != null) {
                Integer rcCode = requestCode;
                callback = pendingCallbacks.get(rcCode);
                if (callback != null) {
                    // 将回调对象从列表中删除
                    pendingCallbacks.remove(rcCode);
                    // Dropping the empty map lets registerCallback recreate it lazily, which keeps
                    // the null checks here meaningful.
                    if (pendingCallbacks.isEmpty()) {
                        pendingCallbacks = null;
                    }
                }
            }
        }
        return callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onActivityResult(%d, %d, ..)", getClass().getSimpleName(), requestCode, resultCode);
        }
        // The framework's own handling in super runs before the registered callback is invoked.
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed before the type check, so a callback of the other interface type
        // registered under this code is discarded without being called.
        Object callback = takeCallback(requestCode);
        if (callback instanceof ActivityResultCallback) {
            ((ActivityResultCallback) callback).onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and the first grant value are logged, with " .." appended when
        // there are more; null or empty arrays skip the log line entirely.
        if (LOG.isVerboseEnabled() &&
                (permissions != null) && (permissions.length > 0) &&
                (grantResults != null) && (grantResults.length > 0)) {
            LOG.verboseFormat("", "%s.onRequestPermissionsResult(%d, %s, %s)", getClass().getSimpleName(), requestCode,
                    permissions[0] + (permissions.length > 1 ? " .." : ""),
                    grantResults[0] + (grantResults.length > 1 ? " .." : ""));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Object callback = takeCallback(requestCode);
        if (callback instanceof PermissionResultListener) {
            ((PermissionResultListener) callback).onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void requestPermissionsWithCallback(String[] permissions, PermissionResultListener callback) {
        // registerCallback runs first, so the code is reserved and the callback stored before the
        // request is sent.
        requestPermissions(permissions, registerCallback(callback));
    }

    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        // The callback is stored under the new code before the activity is launched, so the result
        // can always find it.
        startActivityForResult(intent, registerCallback(callback));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // 定义一些回调接口和类

    /**
     * ActivityResultCallback 定义startActivityForResult的回调接口
     */
    public interface ActivityResultCallback {
        /**
         * 结果返回回调函数
         */
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * PermissionResultListener 定义requestPermissions的回调接口
     */
    public interface PermissionResultListener {
        /**
         * 权限请求结果返回回调函数
         */
        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Activity的生命周期事件监听接口
     */
    public interface ActivityLifecycleListener {
        /**
         * 当Activity执行到onCreate时的处理函数
         *
         * @param activity 当前Activity
         * @param savedInstanceState    Bundle
         */
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        /**
         * 当Activity执行到onDestroy时的处理函数
         *
         * @param activity 当前Activity
         */
        void onActivityDestroyed(Activity activity);

        /**
         * 当Activity执行到onPaused时的处理函数
         *
         * @param activity 当前Activity
         */
        void onActivityPaused(Activity activity);

        /**
         * 当Activity执行到onResumed时的处理函数
         *
         * @param activity 当前Activity
         */
        void onActivityResumed(Activity activity);

        /**
         * 当Activity执行到onSaveInstanceState时的处理函数
         *
         * @param activity 当前Activity
         * @param outState Bundle
         */
        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        /**
         * 当Activity执行到onStarted时的处理函数
         *
         * @param activity 当前Activity
         */
        void onActivityStarted(Activity activity);

        /**
         * 当Activity执行到onStopped时的处理函数
         *
         * @param activity 当前Activity
         */
        void onActivityStopped(Activity activity);
    }

}
