/*
 * Base screen that builds itself from onCreate by running initLayout, initViews and initData in
 * that order, then routes every key event to resumed child BaseFragments before its own handling.
 * The layout step runs only when getLayoutId returns a positive id, and it then makes clicks on
 * the content root hide the keyboard. The keyboard is also hidden when the activity finishes and
 * before it starts another activity for a result. Subclasses supply the layout id and the view and
 * data steps; release runs from onDestroy.
 */
package com.prirarel.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.util.List;

import action.BackHandler;
import action.KeyHandler;
import action.ViewHost;

/**
 * 基类活动
 *
 * <p>说明 - 重写以下方法进行初始化，而不是 {@code onCreate()}<br>
 * 1.{@link #initLayout()}<br>
 * 2.{@link #initViews()}<br>
 * 3.{@link #initData()}<br>
 */
public abstract class BaseActivity extends AppCompatActivity implements KeyHandler, BackHandler, ViewHost {

    private SparseArray activityResults;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Fragments are asked in the manager's list order, and the first resumed BaseFragment that
        // returns true consumes the event so the activity's own dispatch is skipped; fragments
        // that are not RESUMED are passed over so paused or hidden pages don't react to keys.
        List fragments = getSupportFragmentManager().getFragments();
        for (Object o : fragments) {
            if (o instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) o;
                if (fragment.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                    continue;

                if (fragment.dispatchKeyEvent(event))
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish, using whichever view still holds focus at
        // that moment.
        hideKeyboard(getCurrentFocus());
    }

    public ViewGroup getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResults != null) {
            java.util.Objects.requireNonNull(activityResults.get(requestCode));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponents runs after super.onCreate, so the window exists before initLayout calls
        // setContentView.
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it rather than the intent that
        // first started the activity.
        setIntent(intent);
    }

    protected void initComponents() {
        // The order matters: initViews expects the layout to be inflated already, and initData
        // runs only once views exist.
        initLayout();
        initViews();
        initData();
    }

    /**
     * Init activity layout
     */
    protected void initLayout() {
        // A layout id of zero or less means no layout is set here and no content click is bound,
        // so the subclass must build its content itself.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            bindContentClick();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Hides the keyboard before the new activity comes up so it is not left open behind it.
        hideKeyboard(getCurrentFocus());
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Bind onclick listener to content
     */
    protected void bindContentClick() {
        View.OnClickListener block;
        block = view -> hideKeyboardOnClick(view);
        // The listener sits on the android.R.id.content root, so only clicks that no child view
        // consumes reach it and hide the keyboard.
        getContentView().setOnClickListener(block);
    }

    private void hideKeyboardOnClick(View view) {
        hideKeyboard(getCurrentFocus());
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();
}
