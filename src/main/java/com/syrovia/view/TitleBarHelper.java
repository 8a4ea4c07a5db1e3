package com.syrovia.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.resource2.ViewIds;

/**
 * Sets up a title bar (the views of the title_main include) for a screen.
 */
public abstract class TitleBarHelper {
	private static final int[] BACK_VIEW_IDS = {
			ViewIds.title_backicon, ViewIds.title_backtext, ViewIds.title_backicon_only, ViewIds.title_main_left};

	/**
	 * Styles the title bar under titleView and makes its back views (those without a click
	 * handler of their own) go back. The title is centred in iOS style and starts at the left
	 * otherwise.
	 */
	public static void setup(View titleView, final Activity activity) {
		if (titleView == null || activity == null) return;

		View name = titleView.findViewById(ViewIds.title_mainname);
		if (name instanceof TextView) {
			((TextView) name).setGravity(DzActivity.isIosStyle(activity) ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
		}

		for (int id : BACK_VIEW_IDS) {
			View back = titleView.findViewById(id);
			if (back != null && !back.hasOnClickListeners()) {
				back.setOnClickListener(v -> activity.onBackPressed());
			}
		}
	}
}
