/*
 * Base fragment whose only added behavior is verbose lifecycle tracing. The main lifecycle
 * callbacks each log the runtime class name and the callback before calling super. Every other
 * override just delegates to Fragment, which gives subclasses a common place to hook in.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syrovia.common.Logger2;

@SuppressLint("NewApi")
public class DzFragment extends Fragment {
    /**
     * This logger is shared by all subclasses. Each log line uses the runtime class's simple name,
     * so every subclass appears under its own name in the one tagged stream.
     */
    public static final Logger2 LOG = Logger2.forName("DzFragment");

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // This override only delegates, like the other bodies that just call super, and serves as
        // an override point.
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The isVerboseEnabled check keeps the format call and the getSimpleName lookup from
        // running when verbose logging is off.
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onAttach(..)", this.getClass().getSimpleName());
        }
        // Logging before super means each trace line marks entry into the step, ahead of
        // Fragment's own handling of it.
        super.onAttach(activity);
    }

    /**
     * Fragment的container活动已经创建完毕。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fragment checks that this super call happens, so a subclass override must keep it or the
        // fragment manager throws.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * activity返回数据给fragment调用。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 配置变更时调用。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * ContextMenu（右键菜单）项目被选择（长按）。<br>
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Fragment被第一次创建，可以用来初始化持续的资源。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onCreate(..)", this.getClass().getSimpleName());
        }
        // Subclasses must keep the super call when they override this, because Fragment checks
        // that it was made.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns super's result, which is null unless a layout id was passed to the Fragment
        // constructor. A subclass that shows a UI must override this or use that constructor.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onDestroy()", this.getClass().getSimpleName());
        }
        // Runs after onDestroyView, so the trace shows the view teardown before the fragment
        // itself is destroyed.
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onDestroyView()", this.getClass().getSimpleName());
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onDetach()", this.getClass().getSimpleName());
        }
        super.onDetach();
    }

    /**
     * 隐藏状态改变时调用。
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 当OptionsMenu被选择。<br>
     * 返回false，允许正常的菜单处理来继续;<br>
     * 否则处理终止。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onPause()", this.getClass().getSimpleName());
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restored from saved state or become visible.
     */
    @Override
    public void onResume() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onResume()", this.getClass().getSimpleName());
        }
        super.onResume();
    }

    /**
     * Fragment需要保存其当前状态时调用的回调。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onSaveInstanceState(..)", this.getClass().getSimpleName());
        }
        // Logged before super, so the trace line appears before the fragment's state is written
        // into outState.
        super.onSaveInstanceState(outState);
    }

    /**
     * 此Fragment变得可视。<br>
     */
    @Override
    public void onStart() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onStart()", this.getClass().getSimpleName());
        }
        // Together with onStop, this logs the visible period of the fragment. Each log call is
        // guarded by the verbose check.
        super.onStart();
    }

    /**
     * 此Fragment变得不可见。<br>
     */
    @Override
    public void onStop() {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onStop()", this.getClass().getSimpleName());
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 当Fragment view的(保存的)实例状态已经被恢复时调用。
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (LOG.isVerboseEnabled()) {
            LOG.verboseFormat("", "%s.onViewStateRestored(..)", this.getClass().getSimpleName());
        }
        // Called after onViewCreated once any saved view state has been restored. The log shows
        // this even when savedInstanceState is null.
        super.onViewStateRestored(savedInstanceState);
    }
}
