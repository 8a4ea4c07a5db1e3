/*
 * Copies the generated R.styleable values into fields of StyleableRes, so the custom views of this
 * package can read their XML attributes without naming the generated class. Each int[] is the
 * attribute list of one view and is passed to obtainStyledAttributes. Each int after it is the
 * position of one attribute in that list and is passed to the TypedArray getters. The fields are
 * static but not final, so they are not constant expressions and cannot be used as case labels in
 * a switch.
 */
package com.syrovia.view;

import com.syrovia.weida_label.R;

/**
 * Holds the attribute arrays of the custom views (one public static int[] per declare-styleable)
 * and the index of each attribute in its array (public static int Styleable_attr), read as
 * StyleableRes.name, with the values of the generated R.styleable fields.
 */
public abstract class StyleableRes {
	/**
	 * The two indexes below only have meaning for a TypedArray obtained with this exact array;
	 * used with another array they would read an unrelated attribute.
	 */
	public static int[] CurrPrinterStateTextView = R.styleable.CurrPrinterStateTextView;
	public static int CurrPrinterStateTextView_errorTextColor = R.styleable.CurrPrinterStateTextView_errorTextColor;
	public static int CurrPrinterStateTextView_normalTextColor = R.styleable.CurrPrinterStateTextView_normalTextColor;

	/**
	 * These are offsets into the DataItemView array, not attribute ids, so they belong in
	 * TypedArray getters and not in calls that take a resource id.
	 */
	public static int[] DataItemView = R.styleable.DataItemView;
	public static int DataItemView_shownRowIndex = R.styleable.DataItemView_shownRowIndex;
	public static int DataItemView_shownSelectImg = R.styleable.DataItemView_shownSelectImg;

	/**
	 * When a layout leaves one of these attributes out, the TypedArray getter called with its
	 * index returns the default passed to it, so the reading view must supply one.
	 */
	public static int[] DownloadProgerssView = R.styleable.DownloadProgerssView;
	public static int DownloadProgerssView_download_progress_color = R.styleable.DownloadProgerssView_download_progress_color;
	public static int DownloadProgerssView_download_progress_stroke_width = R.styleable.DownloadProgerssView_download_progress_stroke_width;

	/**
	 * A declare-styleable with one attribute still comes as an int array of length one, so
	 * DzCustomLayout_customView can only be index 0.
	 */
	public static int[] DzCustomLayout = R.styleable.DzCustomLayout;
	public static int DzCustomLayout_customView = R.styleable.DzCustomLayout_customView;

	public static int[] DzMarqueeView = R.styleable.DzMarqueeView;
	public static int DzMarqueeView_adjustDrawablePadding = R.styleable.DzMarqueeView_adjustDrawablePadding;
	public static int DzMarqueeView_marqueeEnabled = R.styleable.DzMarqueeView_marqueeEnabled;

	/**
	 * Six indexes into IOSImageView, all read from one TypedArray obtained with this array; each
	 * is below that array's length.
	 */
	public static int[] IOSImageView = R.styleable.IOSImageView;
	public static int IOSImageView_foregroundColor = R.styleable.IOSImageView_foregroundColor;
	public static int IOSImageView_lightingColorDisabled = R.styleable.IOSImageView_lightingColorDisabled;
	public static int IOSImageView_lightingColorFocused = R.styleable.IOSImageView_lightingColorFocused;
	public static int IOSImageView_lightingColorNormal = R.styleable.IOSImageView_lightingColorNormal;
	public static int IOSImageView_lightingColorPressed = R.styleable.IOSImageView_lightingColorPressed;
	public static int IOSImageView_lightingColorSelected = R.styleable.IOSImageView_lightingColorSelected;

	/**
	 * Nine indexes into IOSSegmentView; a new attribute in its declare-styleable is only reachable
	 * through StyleableRes once a matching field is added here.
	 */
	public static int[] IOSSegmentView = R.styleable.IOSSegmentView;
	public static int IOSSegmentView_segmentBackgroundNormal = R.styleable.IOSSegmentView_segmentBackgroundNormal;
	public static int IOSSegmentView_segmentBackgroundPressed = R.styleable.IOSSegmentView_segmentBackgroundPressed;
	public static int IOSSegmentView_segmentBackgroundSelected = R.styleable.IOSSegmentView_segmentBackgroundSelected;
	public static int IOSSegmentView_segmentContentList = R.styleable.IOSSegmentView_segmentContentList;
	public static int IOSSegmentView_segmentForegroundDisabled = R.styleable.IOSSegmentView_segmentForegroundDisabled;
	public static int IOSSegmentView_segmentForegroundNormal = R.styleable.IOSSegmentView_segmentForegroundNormal;
	public static int IOSSegmentView_segmentForegroundSelected = R.styleable.IOSSegmentView_segmentForegroundSelected;
	public static int IOSSegmentView_segmentSeperatorWidth = R.styleable.IOSSegmentView_segmentSeperatorWidth;
	public static int IOSSegmentView_segmentTextSize = R.styleable.IOSSegmentView_segmentTextSize;

	/**
	 * Every attribute of this view keeps its siv_ prefix, so each field name is the generated name
	 * with the array name in front.
	 */
	public static int[] IOSSeparateImageView = R.styleable.IOSSeparateImageView;
	public static int IOSSeparateImageView_siv_backgroundNormal = R.styleable.IOSSeparateImageView_siv_backgroundNormal;
	public static int IOSSeparateImageView_siv_backgroundNotSupport = R.styleable.IOSSeparateImageView_siv_backgroundNotSupport;
	public static int IOSSeparateImageView_siv_backgroundSelected = R.styleable.IOSSeparateImageView_siv_backgroundSelected;
	public static int IOSSeparateImageView_siv_foregroundNormal = R.styleable.IOSSeparateImageView_siv_foregroundNormal;
	public static int IOSSeparateImageView_siv_foregroundNotSupport = R.styleable.IOSSeparateImageView_siv_foregroundNotSupport;
	public static int IOSSeparateImageView_siv_foregroundSelected = R.styleable.IOSSeparateImageView_siv_foregroundSelected;

	public static int[] IOSSeparateView = R.styleable.IOSSeparateView;
	public static int IOSSeparateView_separateBackgroundNormal = R.styleable.IOSSeparateView_separateBackgroundNormal;
	public static int IOSSeparateView_separateBackgroundSelected = R.styleable.IOSSeparateView_separateBackgroundSelected;
	public static int IOSSeparateView_separateContentList = R.styleable.IOSSeparateView_separateContentList;
	public static int IOSSeparateView_separateForegroundNormal = R.styleable.IOSSeparateView_separateForegroundNormal;
	public static int IOSSeparateView_separateForegroundSelected = R.styleable.IOSSeparateView_separateForegroundSelected;
	public static int IOSSeparateView_separateNotSupport = R.styleable.IOSSeparateView_separateNotSupport;
	public static int IOSSeparateView_separateTextSize = R.styleable.IOSSeparateView_separateTextSize;
	public static int IOSSeparateView_separatorWidth = R.styleable.IOSSeparateView_separatorWidth;

	/**
	 * This table only holds indexes; nothing here keeps stepperValue between stepperMinValue and
	 * stepperMaxValue.
	 */
	public static int[] IOSStepperView = R.styleable.IOSStepperView;
	public static int IOSStepperView_stepperMaxValue = R.styleable.IOSStepperView_stepperMaxValue;
	public static int IOSStepperView_stepperMinValue = R.styleable.IOSStepperView_stepperMinValue;
	public static int IOSStepperView_stepperValue = R.styleable.IOSStepperView_stepperValue;

	/**
	 * ImageTextButton has twelve attributes, the largest group here; like all the others, its
	 * values are set once, when the class is initialized from R.
	 */
	public static int[] ImageTextButton = R.styleable.ImageTextButton;
	public static int ImageTextButton_imageBackgroundDrawable = R.styleable.ImageTextButton_imageBackgroundDrawable;
	public static int ImageTextButton_imageBottom = R.styleable.ImageTextButton_imageBottom;
	public static int ImageTextButton_imageDrawable = R.styleable.ImageTextButton_imageDrawable;
	public static int ImageTextButton_imageForegroundDrawable = R.styleable.ImageTextButton_imageForegroundDrawable;
	public static int ImageTextButton_imageHeight = R.styleable.ImageTextButton_imageHeight;
	public static int ImageTextButton_imagePadding = R.styleable.ImageTextButton_imagePadding;
	public static int ImageTextButton_imageTintColor = R.styleable.ImageTextButton_imageTintColor;
	public static int ImageTextButton_imageTop = R.styleable.ImageTextButton_imageTop;
	public static int ImageTextButton_text = R.styleable.ImageTextButton_text;
	public static int ImageTextButton_textBottom = R.styleable.ImageTextButton_textBottom;
	public static int ImageTextButton_textColor = R.styleable.ImageTextButton_textColor;
	public static int ImageTextButton_textHeight = R.styleable.ImageTextButton_textHeight;

	/**
	 * Last group: the itv_ prefixed attributes of ImageTextView.
	 */
	public static int[] ImageTextView = R.styleable.ImageTextView;
	public static int ImageTextView_itv_src = R.styleable.ImageTextView_itv_src;
	public static int ImageTextView_itv_text = R.styleable.ImageTextView_itv_text;
}
