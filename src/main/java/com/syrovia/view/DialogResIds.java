/*
 * Holds one dialog resource id, written as a number, and several array resource ids taken from
 * R.array, all as static ints that can be reassigned.
 */
package com.syrovia.view;

public abstract class DialogResIds {
	public static int dzview_dialog_call = 2130903046;
	public static int DateFormat = R.array.DateFormat;
	public static int GapType = R.array.GapType;
	public static int PrintDarkness = R.array.PrintDarkness;
	public static int PrintSpeed = R.array.PrintSpeed;
	public static int ScanInsertAs = R.array.ScanInsertAs;
	public static int TimeFormat = R.array.TimeFormat;
}
