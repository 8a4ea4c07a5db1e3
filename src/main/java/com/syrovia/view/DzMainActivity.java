/*
 * Base for an app's home screen, where back must be pressed twice within two seconds to leave,
 * with a toast naming the app shown in between. Its title bar hides the back icon and shows the
 * back text only when showBackText returns true. It shows the app icon when the title bar is not
 * iOS style. On destroy, the pending toast is cancelled and the log dispatcher is flushed.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzConfig;
import com.syrovia.common.Logger2;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class DzMainActivity extends DzActivity {
	/**
	 * Read from config once when the class loads. Each initTitleBar call then overwrites it with
	 * whether the current title bar is iOS style; the value is shared by all instances.
	 */
	protected static boolean preferIosStyle = DzConfig.getBoolean(StringIds.dzview_prefer_iosstyle);

	public boolean showBackText() {
		return false;
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.cancelToast();
		Logger2.dispatcher.flush(2);
		super.onDestroy();
	}

	protected boolean exitPending = false;

	@Override
	public void handleBackPressed() {
		// The first press sets exitPending and schedules its reset 2000 ms later, which also
		// cancels the toast. Only a second press inside that window reaches the base handler.
		if (exitPending) {
			ActivityHelper.cancelToast();
			super.handleBackPressed();
		} else {
			exitPending = true;
			final Toast quitToast = ActivityHelper.makeToast(this, ResourceStrings.formatString(StringIds.dzview_back_quit_toast, ResourceStrings.getString(StringIds.app_name)), Toast.LENGTH_LONG);
			ActivityHelper.showToast(quitToast, this);
			MessageHandlers.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
					if (quitToast != null) quitToast.cancel();
				}
			}, 2000);
		}
	}

	@Override
	public boolean isDebugLogEnabled() {
		super.isDebugLogEnabled();
		return true;
	}

	@Override
	protected void initTitleBar(Bundle savedInstanceState) {
		super.initTitleBar(savedInstanceState);

		View view = ViewUtils.findActivityViewById(this, ViewIds.title_backicon);
		// 主页面不需要返回图标。
		if (view != null) view.setVisibility(View.GONE);
		view = ViewUtils.findActivityViewById(this, ViewIds.title_backtext);
		if (view != null) if (showBackText()) view.setVisibility(View.VISIBLE);
		else view.setVisibility(View.GONE);

		if (!(preferIosStyle = hasIosTitleBar())) {
			setTitleIcon(DrawableResources.app_icon);
		}
	}
}
