package com.syrovia.view;

import com.syrovia.weida_label.R;

/**
 * Holds one public static int per style name, read as StyleIds.name, with the value of the
 * generated R.style field.
 */
public abstract class StyleIds {
	public static int InsertTabletDialog = R.style.InsertTabletDialog;
	public static int LoadProgressDialog = R.style.LoadProgressDialog;
	public static int loading_dialog = R.style.loading_dialog;
}
