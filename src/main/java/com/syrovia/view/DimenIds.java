/*
 * Lets the view code refer to dimension resource ids by name through a class of its own package
 * instead of the app's generated R class.
 */
package com.syrovia.view;

import com.syrovia.weida_label.R;

/**
 * Holds one public static int per dimension name, read as DimenIds.name, with the value of the
 * generated R.dimen field.
 */
public abstract class DimenIds {
	/**
	 * Each value is a resource id, not a size; turn it into pixels through Resources, for example
	 * with getDimensionPixelSize. The fields are not final, so reassigning one changes the id seen
	 * by every later reader.
	 */
	public static int dp_8 = R.dimen.dp_8;
	public static int iOS_segment_border_width = R.dimen.iOS_segment_border_width;
	public static int iOS_segment_corner_radius = R.dimen.iOS_segment_corner_radius;
	public static int iOS_segment_seperator_width = R.dimen.iOS_segment_seperator_width;
	public static int iOS_segment_text_size = R.dimen.iOS_segment_text_size;
	public static int margin_actionsheet_left_right = R.dimen.margin_actionsheet_left_right;
	public static int margin_alert_left_right = R.dimen.margin_alert_left_right;
	public static int size_divier = R.dimen.size_divier;
	public static int sw_dp_48 = R.dimen.sw_dp_48;
	public static int text_size_normal = R.dimen.text_size_normal;
	public static int textsize_smaller = R.dimen.textsize_smaller;
	public static int view_horizontal_padding = R.dimen.view_horizontal_padding;
	public static int view_horizontal_padding2 = R.dimen.view_horizontal_padding2;
	public static int view_horizontal_padding4 = R.dimen.view_horizontal_padding4;
}
