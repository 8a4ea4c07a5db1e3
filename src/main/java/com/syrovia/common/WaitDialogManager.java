/*
 * Keeps one process-wide LoadProgressDialog tied to a single Context and shows or hides it on
 * request. Lifecycle callbacks track whether that Context is in the foreground; a show requested
 * while it is in the background is remembered in pendingShow and replayed by updateResumed once it
 * resumes. Stopping the tracked activity hides the dialog, and destroying it detaches the Context
 * and drops the dialog, so the next show builds a fresh one.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.syrovia.view.LoadProgressDialog;

/**
 * 显示或隐藏“请稍后”等待对话框<br>
 */

public class WaitDialogManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    protected static volatile WaitDialogManager instance;
    protected LoadProgressDialog dialog = null;

    /**
     * The one Context the dialog belongs to; resumed, showing and pendingShow all describe it, and
     * lifecycle events for other activities do not change resumed.
     */
    protected Context context = null;
    protected boolean resumed = false;
    /**
     * Set by this class when it shows or dismisses the dialog; dismissDialog checks this flag
     * rather than the dialog itself.
     */
    protected boolean showing = false;
    protected boolean pendingShow = false;

    protected final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    protected WaitDialogManager() {
        // On Android 10+ these callbacks are registered on the attached activity alone in
        // registerLifecycleCallbacks; below that they are registered once on the whole
        // application, so they fire for every activity and updateResumed filters by Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android10+
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                }
                @Override
                public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                }
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
                @Override
                public void onActivityPostPaused(Activity activity) {
                }
                @Override
                public void onActivityPrePaused(Activity activity) {
                }
                @Override
                public void onActivityPaused(Activity activity) {
                }
                @Override
                public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
                }
                @Override
                public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
                @Override
                public void onActivityPostStarted(Activity activity) {
                    // Started, resumed and their pre and post variants all mark the Context as
                    // foreground, so whichever fires first replays a pending show.
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityPreStarted(Activity activity) {
                    onActivityStarted2(activity);
                }
                @Override
                public void onActivityStarted(Activity activity) {
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityPreStopped(Activity activity) {
                    // Pre-, post- and plain stop call the same handler; repeats change nothing,
                    // since resumed is already false and the dialog already hidden.
                    onActivityStopped2(activity);
                }
                @Override
                public void onActivityPostStopped(Activity activity) {
                    onActivityStopped2(activity);
                }
                @Override
                public void onActivityStopped(Activity activity) {
                    onActivityStopped2(activity);
                }
                @Override
                public void onActivityPostResumed(Activity activity) {
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityPreResumed(Activity activity) {
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityResumed(Activity activity) {
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityPostDestroyed(Activity activity) {
                    // Only the first destroy callback matches the tracked Context; after detaching
                    // it is null, so the later variants do nothing.
                    onContextDestroyed(activity);
                }
                @Override
                public void onActivityPreDestroyed(Activity activity) {
                    onContextDestroyed(activity);
                }
                @Override
                public void onActivityDestroyed(Activity activity) {
                    onContextDestroyed(activity);
                }
            };
        } else {
            final Application.ActivityLifecycleCallbacks lifecycleCallbacks2 = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
                @Override
                public void onActivityPaused(Activity activity) {
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
                @Override
                public void onActivityStarted(Activity activity) {
                    WaitDialogManager.this.onActivityStarted2(activity);
                }
                @Override
                public void onActivityStopped(Activity activity) {
                    WaitDialogManager.this.onActivityStopped2(activity);
                }
                @Override
                public void onActivityResumed(Activity activity) {
                    updateResumed(true, activity);
                }
                @Override
                public void onActivityDestroyed(Activity activity) {
                    onContextDestroyed(activity);
                }
            };
            lifecycleCallbacks = lifecycleCallbacks2;

            DzApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks2);
        }
    }

    public static WaitDialogManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the inner check stops
        // two threads from both constructing it.
        if (instance == null) {
            synchronized (WaitDialogManager.class) {
                if (instance == null) {
                    instance = new WaitDialogManager();
                }
            }
        }
        return instance;
    }

    protected void onContextDestroyed(Context context) {
        if (detachContext(context)) {
            release();
        }
    }

    protected boolean detachContext(Context context) {
        // Only the tracked Context is detached; any other returns false with nothing changed.
        if (this.context == context) {
            this.unregisterLifecycleCallbacks();
            // Marks the Context as background and clears any pending show before dropping it, so a
            // later resume cannot replay the show.
            this.updateResumed(false, this.context);
            this.pendingShow = false;
            this.context = null;
            return true;
        }
        return false;
    }

    public void release() {
        dismiss();
        // With the dialog dropped, showDialogInternal builds a new one, using the current message
        // and cancel flag, on its next call.
        dialog = null;
    }

    public void dismiss() {
        dismissDialog(true);
    }

    protected void dismissForContext(Context context) {
        if (this.context == context)
            dismiss();
    }

    public void dismissDialog(boolean clearPending) {
        // Passing false hides the dialog but keeps a deferred show, so it can still appear when
        // the Context resumes.
        if (clearPending)
            pendingShow = false;
        if (dialog != null) {
            try {
                // Any failure while dismissing is printed and swallowed, so callers never see it.
                if (isShowing()) {
                    dialog.dismiss();
                    setShowing(false);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean isResumed() {
        return resumed;
    }

    protected boolean isShowing() {
        return showing;
    }

    protected void registerLifecycleCallbacks() {
        if (context == null)
            return;

        // Activity 级别的生命周期回调自 Android10 起才可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    // Unregistering first keeps the same callbacks from being registered twice on
                    // one activity.
                    activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    activity.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    protected void updateResumed(boolean resumed, Context context) {
        if (this.context == context) {
            // When nothing is attached, a null Context matches and can only clear resumed, never
            // set it.
            if (this.context != null)
                setResumed(resumed);
            else if (!resumed)
                setResumed(false);
        }

        // Checked on every call, for any activity, so a pending show fires as soon as the tracked
        // Context is resumed.
        if (pendingShow && isResumed()) {
            pendingShow = false;
            showLoading(this.context);
        }
    }

    protected void attachContext(Context context) {
        if (context == null)
            return;
        if (this.context == context)
            return;

        detachContext(this.context);

        this.context = context;
        if (context instanceof Activity) {
            // The activity counts as foreground when DzApplication.isActivityInStates reports it
            // in any of the listed states; a non-Activity Context gets no lifecycle tracking and
            // is always treated as foreground.
            final boolean resumed = DzApplication.isActivityInStates((Activity) context, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
            updateResumed(resumed, context);
        } else {
            updateResumed(true, context);
        }

        // Must follow the assignment above, because registerLifecycleCallbacks works on
        // this.context.
        registerLifecycleCallbacks();
    }

    protected void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void showLoading(Context context) {
        showLoadingMessage(context, null, false);
    }

    public void showLoadingMessage(Context context, String msg, boolean isCancelCanceled) {
        showLoadingDialog(context, msg, isCancelCanceled);
    }

    protected void showDialogInternal(Context context, String msg, boolean isCancelCanceled, boolean pendingShow) {
        // Without a Context the DzApplication one is used; if that is null too, nothing is shown.
        if (context == null)
            context = DzApplication.getContext();
        if (context == null)
            return;

        // A dialog belongs to the Context it was built with, so a request for another Context
        // dismisses and drops the old one first.
        if (this.context != context)
            release();

        try {
            // Message and cancel flag take effect only when the dialog is built; while a dialog
            // exists, later values are ignored.
            if (dialog == null) {
                attachContext(context);
                if (this.context != null)
                    dialog = new LoadProgressDialog(this.context, msg, isCancelCanceled);

                if (dialog != null) {
                    dialog.setCancelable(isCancelCanceled);
                }
            }

            // Shown at once only when the Context is in the foreground; otherwise, if the caller
            // asked for it, the show waits for updateResumed.
            if (dialog != null && isResumed()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                    setShowing(true);
                }
            } else if (this.context != null && !isResumed() && pendingShow) {
                // 当前界面未处于前台，待恢复后再显示
                this.pendingShow = true;
            }
        } catch (Throwable e) {
            // Any failure while building or showing is printed and swallowed.
            e.printStackTrace();
        }
    }

    protected void onActivityStarted2(Activity activity) {
        updateResumed(true, activity);
    }

    protected void onActivityStopped2(Activity activity) {
        // Marks the Context as background, then dismisses, which also clears pendingShow, so a
        // dialog hidden by a stop is not shown again when the activity returns.
        updateResumed(false, activity);
        dismissForContext(activity);
    }

    public void showLoadingDialog(Context context, String msg, boolean isCancelCanceled) {
        showDialogInternal(context, msg, isCancelCanceled, true);
    }

    protected void unregisterLifecycleCallbacks() {
        if (context == null)
            return;

        // Activity 级别的生命周期回调自 Android10 起才可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    activity.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
