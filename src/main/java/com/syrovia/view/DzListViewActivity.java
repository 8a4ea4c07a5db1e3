/*
 * Shows a single DzListView on a screen whose layout the listener may supply. The layout falls
 * back to getLayoutId and then to the default list layout. When the listener is a ListViewHandler,
 * it receives the activity and the list right after the views are found. It also gets each title
 * option click after the base class has handled it.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

@SuppressLint("HandlerLeak")
public class DzListViewActivity extends DzActivity {
	protected DzListView listView = null;

	public static void start(Context context, Listener listener ) {
		startActivityClass(DzListViewActivity.class, context, listener);
	}

	public int getLayoutId() {
		return LayoutRes.activity_listview_ios;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A positive layout id from the listener wins; otherwise getLayoutId is used, which
		// subclasses may override. If both give a non-positive id, the default layout is used.
		int layoutId = listener == null ? -1 : listener.obtainLayoutId();
		if (layoutId <= 0) layoutId = getLayoutId();
		setContentView(layoutId > 0 ? layoutId : LayoutRes.activity_listview_ios);

		View titleMain = findViewById(ViewIds.title_main);
		if (titleMain != null) TitleBarHelper.setup(titleMain, this);

		listView = findViewById(ViewIds.lv_listview);

		// The chosen layout must contain refreshLayout, because it is used without a null check;
		// pull-to-refresh starts disabled.
		refreshLayout = findViewById(ViewIds.refreshLayout);
		refreshLayout.setEnabled(false);

		if (listener instanceof ListViewHandler) { // 将当前页面和列表交给监听器。
			ListViewHandler listViewHandler = (ListViewHandler) listener;
			listViewHandler.activity = this;
			listViewHandler.listView = listView;
		}

		if (savedInstanceState != null) {
			// 页面被重建时直接关闭，此类页面不应该被重建。
			onBackPressed();
		}
	}

	@Override
	public void onTitleOption2Click(View v) {
		super.onTitleOption2Click(v);
		if (listener instanceof ListViewHandler) ((ListViewHandler) listener).onTitleOption2Click(v);
	}

	@Override
	public void onTitleOption3Click(View v) {
		super.onTitleOption3Click(v);
		if (listener instanceof ListViewHandler) ((ListViewHandler) listener).onTitleOption3Click(v);
	}

	@Override
	public void onTitleOptionClick(View v) {
		super.onTitleOptionClick(v);
		if (listener instanceof ListViewHandler) ((ListViewHandler) listener).onTitleOptionClick(v);
	}

	public SwipeRefreshLayout refreshLayout = null;
}
