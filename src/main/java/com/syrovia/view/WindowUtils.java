package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public abstract class WindowUtils {
	private static InputMethodManager getInputMethodManager(View view) {
		return ContextUtils.getInputMethodManager(view.getContext(), Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Focuses the view and opens the keyboard for it. A view not yet laid out gets the keyboard
	 * once it is.
	 */
	public static void showSoftInput(final View view) {
		if (view == null) return;
		view.requestFocus();
		if (view.isLaidOut()) {
			InputMethodManager imm = getInputMethodManager(view);
			if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			view.post(() -> {
				view.requestFocus();
				InputMethodManager imm = getInputMethodManager(view);
				if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			});
		}
	}

	/**
	 * Closes the keyboard opened for the view's window.
	 */
	public static void hideSoftInput(View view) {
		if (view == null) return;
		InputMethodManager imm = getInputMethodManager(view);
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Closes the keyboard of the activity's focused view (or its window).
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) return;
		View view = activity.getCurrentFocus();
		if (view == null) view = activity.getWindow().getDecorView();
		hideSoftInput(view);
	}
}
