/*
 * Fragment base that inflates its layout in onCreateView and then calls initViews, and that defers
 * initData to the first onResume after each view creation. The initialized flag, cleared whenever
 * a new view is built and on destroy, decides which hook a resume triggers: initData with
 * onFocusChanged(true), onVisibleAgain, or onFocusChanged(false). Key events go to resumed child
 * BaseFragments first and then to this fragment's onKeyDown or onKeyUp. The host BaseActivity
 * reference is held from onAttach to onDetach and is read when choosing the resume hook.
 */
package com.prirarel.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.util.List;

import action.BackHandler;
import action.ContextProvider;
import action.KeyHandler;
import action.ViewHost;

/**
 * 基类碎片
 *
 * <p> 注意 - 重写以下方法初始化，而不是 {@code onCreateView()}<br>
 * 1. {@link #getLayoutId()}<br>
 * 2. {@link #initViews()}<br>
 * 3. {@link #initData()}<br>
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements ContextProvider, BackHandler, KeyHandler, ViewHost {

    private BaseActivity hostActivity;
    private View rootView;

    private boolean initialized;

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Child fragments are asked first, so the most deeply nested resumed BaseFragment gets the
        // first chance; the first one returning true ends the search.
        List fragments = getChildFragmentManager().getFragments();
        for (Object o : fragments) {
            if (o instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) o;
                if (fragment.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    continue;
                }
                if (fragment.dispatchKeyEvent(event)) {
                    return true;
                }
            }
        }

        // Only down and up actions reach the key hooks; any other action returns false.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return onKeyDown(event.getKeyCode(), event);

            case KeyEvent.ACTION_UP:
                return onKeyUp(event.getKeyCode(), event);

            default:
                return false;
        }
    }

    /**
     * Called on a later resume while the host activity is in the STARTED state
     */
    protected void onVisibleAgain() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View getView() {
        // Returns the view kept here: null before onCreateView, after onDestroyView, or when the
        // fragment has no layout.
        return rootView;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a BaseActivity and throws ClassCastException
        // otherwise.
        this.hostActivity = (BaseActivity) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout means no view and no initViews call.
        if (getLayoutId() <= 0) {
            return null;
        }

        // Clearing the flag makes a recreated view, for example after returning from the back
        // stack, get initData again on its next resume.
        initialized = false;
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initialized = false;
        release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hostActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Trace: the first resume after a view is built runs initData and onFocusChanged(true); a
        // later resume while the host is only STARTED runs onVisibleAgain; a later resume with the
        // host in any other state, or with no host, runs onFocusChanged(false).
        if (!initialized) {
            initialized = true;
            initData();
            onFocusChanged(true);
        } else if (hostActivity != null && hostActivity.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            onVisibleAgain();
        } else {
            onFocusChanged(false);
        }
    }

    /**
     * Called on resume: true on the first resume, false on later resumes that do not call {@link #onVisibleAgain()}
     */
    protected void onFocusChanged(boolean focusStatus) {

    }

}
