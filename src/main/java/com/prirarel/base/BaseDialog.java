/*
 * Dialog that is its own LifecycleOwner and accepts any number of show, cancel and dismiss
 * listeners where the platform holds one of each. Each listener list is created on its first add,
 * and at that point the dialog registers itself once as the platform listener; its onShow,
 * onCancel and onDismiss then call the list entries in the order they were added. The
 * platform-style setters wrap the given listener in a SoftReference adapter and add it, so a
 * setter call adds to, rather than replaces, earlier listeners. Lifecycle events follow the
 * dialog: ON_CREATE in onCreate, ON_START and ON_STOP with onStart and onStop, ON_RESUME on show
 * and ON_DESTROY on dismiss.
 */
package com.prirarel.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import action.BackHandler;
import action.ContextProvider;
import action.KeyHandler;
import action.ViewHost;

/**
 * 基类对话框
 */
public class BaseDialog extends AppCompatDialog implements LifecycleOwner, ContextProvider, BackHandler, KeyHandler, ViewHost, DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Each list stays null until its first add; null means the dialog has not yet registered
     * itself as the platform listener for that event.
     */
    private List showListeners;
    private List cancelListeners;
    private List dismissListeners;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public void addCancelListener(OnCancelCallback callback) {
        if (cancelListeners == null) {
            cancelListeners = new ArrayList();
            // This goes straight to the platform setter: the override in this class would wrap the
            // dialog itself and add it to the list, and onCancel would then call back into itself.
            super.setOnCancelListener(this);
        }
        cancelListeners.add(callback);
    }

    public void addDismissListener(OnDismissCallback callback) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList();
            super.setOnDismissListener(this);
        }
        dismissListeners.add(callback);
    }

    public void addShowListener(OnShowCallback callback) {
        if (showListeners == null) {
            showListeners = new ArrayList();
            super.setOnShowListener(this);
        }
        showListeners.add(callback);
    }

    @Override
    public void dismiss() {
        // release runs first, and the focused view is read for its window token before
        // super.dismiss removes the window.
        release();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getSystemService(InputMethodManager.class)).hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListeners == null) {
            return;
        }

        for (int i = 0; i < cancelListeners.size(); i++) {
            OnCancelCallback callback = (OnCancelCallback) cancelListeners.get(i);
            // The size is read again on every step, so a callback added during this loop is also
            // called in the same pass.
            callback.onCancel2(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ON_DESTROY is recorded before any dismiss callback runs, so callbacks already see the
        // destroyed state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (dismissListeners == null) {
            return;
        }

        for (int i = 0; i < dismissListeners.size(); i++) {
            OnDismissCallback callback = (OnDismissCallback) dismissListeners.get(i);
            callback.onDismiss2(this);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The lifecycle reaches RESUMED before the show callbacks run.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (showListeners == null) {
            return;
        }

        for (int i = 0; i < showListeners.size(); i++) {
            OnShowCallback callback = (OnShowCallback) showListeners.get(i);
            callback.onShow2(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // A null listener is ignored, so these setters cannot clear listeners added earlier.
        if (listener == null) {
            return;
        }
        // The soft reference lets the listener be collected when nothing else holds it, after
        // which its adapter does nothing.
        addCancelListener(new WeakCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener == null) {
            return;
        }
        addDismissListener(new BaseDialog.WeakDismissListener(listener));
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        // Key listeners are not multiplexed; the single platform listener is set directly.
        super.setOnKeyListener(listener);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        if (listener == null) {
            return;
        }
        addShowListener(new BaseDialog.WeakShowListener(listener));
    }

    protected BaseDialog(Context context) {
        super(context);
        // Registering for dismiss at construction means ON_DESTROY is recorded even when no
        // dismiss listener is ever added.
        super.setOnDismissListener(this);
    }

    /**
     * Adapts a platform cancel listener held through a SoftReference to OnCancelCallback; once the
     * referent is cleared, onCancel2 returns without calling anything.
     */
    private static final class WeakCancelListener extends SoftReference implements OnCancelCallback {

        @Override
        public void onCancel2(BaseDialog dialog) {
            if (get() == null) {
                return;
            }
            ((DialogInterface.OnCancelListener) get()).onCancel(dialog);
        }

        private WeakCancelListener(DialogInterface.OnCancelListener listener) {
            super(listener);
        }
    }

    public interface OnCancelCallback {
        void onCancel2(BaseDialog dialog);
    }

    private static final class WeakDismissListener extends SoftReference implements OnDismissCallback {

        @Override
        public void onDismiss2(BaseDialog baseDialog) {
            if (get() == null) {
                return;
            }
            ((DialogInterface.OnDismissListener) get()).onDismiss(baseDialog);
        }

        private WeakDismissListener(DialogInterface.OnDismissListener listener) {
            super(listener);
        }
    }

    public interface OnDismissCallback {
        void onDismiss2(BaseDialog dialog);
    }

    private static final class WeakShowListener extends SoftReference implements OnShowCallback {

        @Override
        public void onShow2(BaseDialog baseDialog) {
            if (get() == null) {
                return;
            }
            ((DialogInterface.OnShowListener) get()).onShow(baseDialog);
        }

        private WeakShowListener(DialogInterface.OnShowListener listener) {
            super(listener);
        }
    }

    public interface OnShowCallback {
        void onShow2(BaseDialog dialog);
    }
}
