package com.syrovia.view;

public abstract class DialogResIds {
	/**
	 * A generated resource id that must match the built app.
	 */
	public static int dzview_dialog_call = 2130903046;
}
