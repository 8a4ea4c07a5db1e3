/*
 * Text control whose content is built from a date pattern and a time pattern instead of being
 * typed. updateDateTime joins the two patterns, shifts the given date by the day, hour, minute and
 * second offsets, formats it with SimpleDateFormat and stores the result as content;
 * setDirty(false) runs it with the current time. As a DateTimeBinding it is reached through
 * ContainerControl.updateAllDateTime and hasMatchingChild. Font sizing and the persistence rules
 * are set for generated text, and controlFactory registers the class for its XML tag names.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.LabelUtils;
import com.syrovia.view.ResourceStrings;

import binding.Bindings;
import com.syrovia.view.DialogResIds;
import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeControl extends TextControl implements Bindings.DateTimeBinding {

	/**
	 * Becomes the content whenever both patterns are empty.
	 */
	public static String dateTimeLabel = ResourceStrings.getString(StringResourceIds.DzLabelEditor_date_time);

	public static final String[] dateFormatOptions = ResourceStrings.getStringArray(DialogResIds.DateFormat);
	public static final String[] timeFormatOptions = ResourceStrings.getStringArray(DialogResIds.TimeFormat);

	/**
	 * The defaults take entry 1 of each resource array, so both arrays need at least two entries
	 * or static initialization fails.
	 */
	public static final PropertyDef dateFormatProperty = new PropertyDef(DateTimeControl.class, "dateFormat", dateFormatOptions[1], 0x10A2);
	public static final PropertyDef timeFormatProperty = new PropertyDef(DateTimeControl.class, "timeFormat", timeFormatOptions[1], 0x10A2);
	/**
	 * Offsets default to 0 and are applied in updateDateTime as whole days, hours, minutes and
	 * seconds.
	 */
	public static final PropertyDef dateOffsetProperty = new PropertyDef(DateTimeControl.class, "dateOffset;dateDiff",  0, 0x1082);
	public static final PropertyDef hourOffsetProperty = new PropertyDef(DateTimeControl.class, "hourOffset;hourDiff",  0, 0x1082);
	public static final PropertyDef minuteOffsetProperty = new PropertyDef(DateTimeControl.class, "minuteOffset;minuteDiff",  0, 0x1082);
	public static final PropertyDef secondOffsetProperty = new PropertyDef(DateTimeControl.class, "secondOffset;secondDiff",  0, 0x1082);

	// 覆盖父类属性的默认设置
	public static final PropertyDef dateTimeTextProperty = new PropertyDef(DateTimeControl.class, 1, ContentControl.CONTENT);
	public static final PropertyDef alignmentProperty = new PropertyDef(DateTimeControl.class, TextControl.textAlignProperty, BaseControl.HorizontalAlignment.Center);

	public DateTimeControl(LabelParams params) {
		super(params);
	}

	@Override
	public boolean updateDateTime(Date date, boolean dateTimeKey, boolean hasParams) {
		// With both patterns empty the default label becomes the content, and true is returned
		// whatever the flags say.
		if (TextUtils.isEmpty(getDateFormat()) && TextUtils.isEmpty(getTimeFormat())) {
			setContent(getDefaultText());
			return true;
		}
		// Otherwise at least one of the two flags must be set for a refresh.
		if (!dateTimeKey && !hasParams) return false;

		// The patterns are joined with a space and trimmed, so an empty one leaves no stray space:
		// date "yyyy-MM-dd" with an empty time gives "yyyy-MM-dd".
		String format = (StringUtils.nullToEmpty(getDateFormat()) + " " + getTimeFormat()).trim();
		// Each int offset is multiplied by a long constant, so the sum is computed in long.
		// Example: dateOffset 1 and hourOffset -2 add 86400000 - 7200000 = 79200000 ms.
		Date newDate = new Date(date.getTime() + getDateOffset() * 86400000L
				+ getHourOffset() * 3600000L
				+ getMinuteOffset() * 60000L
				+ getSecondOffset() * 1000L
		);
		try {
			format = new SimpleDateFormat(format).format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContent(format);
		return true;
	}

	@Override
	public boolean hasMatchingChild(boolean isBase) {
		// With isBase only the time pattern counts; otherwise either pattern does.
		if (isBase) {
			return !TextUtils.isEmpty(getTimeFormat());
		} else {
			return !TextUtils.isEmpty(getDateFormat()) || !TextUtils.isEmpty(getTimeFormat());
		}
	}

	@Override
	public void setDirty(boolean dirty) {
		// Clearing the dirty flag first refreshes the text with the current time.
		if (!dirty) {
			updateDateTime(new Date(), true, true);
		}
		super.setDirty(dirty);
	}

	@Override
	public boolean isTextEditable() {
		return false;
	}

	@Override
	public String getDefaultText() {
		return dateTimeLabel;
	}

	@Override
	public double getDefaultFontSize() {
		double fontSize;
		LabelParams defaultParams = LabelParams.defaultParams;
		// A positive fixed font height from the default params wins when auto height is off.
		if (!defaultParams.isAutoFontHeight() && (fontSize = defaultParams.getFontHeight()) > 0) {
			return fontSize;
		}

		if (!isFlagSet0xc()) {
			// Otherwise the size comes from the label: 15% of the height for wide labels, 8% of
			// the width for tall ones, else 8% of the shorter side. Example: a 50 x 30 label that
			// is neither gives 30 * 0.08 = 2.4 before normalizing.
			LabelControl control = (LabelControl) getDocument().getSelf();
			if (control.isWide()) {
				fontSize = control.getLabelHeight() * 0.15;
			} else if (control.isTall()) {
				fontSize = control.getLabelWidth() * 0.08;
			} else {
				fontSize = Math.min(control.getLabelWidth(), control.getLabelHeight()) * 0.08;
			}
		} else {
			fontSize = 2.469;
		}
		return LabelUtils.normalizeFontSize((float) fontSize);
	}

	@Override
	public double getMaxFontSize() {
		// The upper font bound is ten times the default size.
		return getDefaultFontSize() * 10;
	}

	/**
	 * 获取对象的类型
	 *
	 * @return 对象的类型
	 */
	@Override
	public TagRegistry.ClassEntry getType() {
		return controlFactory;
	}

	public String getDateFormat() {
		return getString(dateFormatProperty);
	}

	public int getDateOffset() {
		return getInt(dateOffsetProperty);
	}

	public int getHourOffset() {
		return getInt(hourOffsetProperty);
	}

	public int getMinuteOffset() {
		return getInt(minuteOffsetProperty);
	}

	public int getSecondOffset() {
		return getInt(secondOffsetProperty);
	}

	public String getTimeFormat() {
		// A lower-case h is turned into H both here and in the setter, so a stored "hh:mm" formats
		// as "HH:mm", the 0-23 hour field of SimpleDateFormat.
		return StringUtils.nullToEmpty(getString(timeFormatProperty)).replace('h', 'H');
	}

	public boolean setDateFormat(String value) {
		return setString(dateFormatProperty, value);
	}

	public boolean setDateOffset(int value) {
		return setInt(dateOffsetProperty, value);
	}

	public boolean setHourOffset(int value) {
		return setInt(hourOffsetProperty, value);
	}

	public boolean setMinuteOffset(int value) {
		return setInt(minuteOffsetProperty, value);
	}

	public boolean setSecondOffset(int value) {
		return setInt(secondOffsetProperty, value);
	}

	public boolean setTimeFormat(String value) {
		value = StringUtils.nullToEmpty(value).replace('h', 'H');
		return setString(timeFormatProperty, value);
	}

	@Override
	protected boolean isPersistent(PropertyDef prop) {
		// The listed properties are never written and everything else is left to super; the
		// content among them is set again by updateDateTime.
		if (prop == ContentControl.CONTENT
				|| prop == BaseControl.verAlignmentProp
				|| prop == FontControl.CHAR_SPACE
				|| prop == FontControl.AUTO_RETURN
				|| prop == FontControl.LINE_SPACE
				|| prop == TextControl.verDisplayProperty
				|| prop == ContentControl.DEGREE_OFFSET
				|| prop == ContentControl.DEGREE_LENGTH
				|| prop == ContentControl.DEGREE_TYPE
				|| prop == ContentControl.DATA_COLUMN) {
			return false;
		}
		return super.isPersistent(prop);
	}

	/**
	 * Registers the class under the names returned by getTagName; the creator context is cast to
	 * LabelParams, so any other context type fails with ClassCastException.
	 */
	protected static final TagRegistry.ClassEntry controlFactory = new TagRegistry.ClassEntry(DateTimeControl.class, new XmlDocs.ClassCreator() {
		@Override
		public Object create(XmlDocs.CreatorContext paramCreatorContext) {
			return new DateTimeControl((LabelParams) paramCreatorContext);
		}

		@Override
		public String getTagName() {
			return "Time;Date";
		}
	});
}
