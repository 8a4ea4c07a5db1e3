package com.syrovia.editor.label.utils;

import com.syrovia.common.FuzzyFloat;

/**
 * A length in the editor, in millimetres, with the helpers that compare and format lengths.
 */
public class EditorLength {
    /**
     * Two lengths closer than this (mm) count as equal.
     */
    public static final float TOLERANCE = 0.005f;

    public float value;

    public EditorLength() {
    }

    public EditorLength(float value) {
        this.value = value;
    }

    public EditorLength(double value) {
        this.value = (float) value;
    }

    public EditorLength(FuzzyFloat value) {
        this.value = value == null ? 0 : value.value;
    }

    public boolean equalsValue(double other) {
        return isEqual(value, (float) other);
    }

    /**
     * Number text with at most 2 decimals, trailing zeros dropped ("12.5", "40").
     */
    public String getValueString() {
        String s = FuzzyFloat.formatFloat(value, 2);
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public String toDisplayString() {
        return getValueString();
    }

    public float getLengthValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EditorLength && isEqual(value, ((EditorLength) o).value);
    }

    @Override
    public int hashCode() {
        // equals() compares within TOLERANCE, so all lengths share one hash code.
        return 0;
    }

    @Override
    public String toString() {
        return toStoredString(value);
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < TOLERANCE;
    }

    public static boolean approxEquals(float a, float b) {
        return isEqual(a, b);
    }

    public static String format(float value) {
        return new EditorLength(value).getValueString();
    }

    /**
     * The form lengths take in the label file (3 decimals, like ValueCodec.FLOAT).
     */
    public static String toStoredString(float value) {
        return new FuzzyFloat(value).formatWithPrecision(3);
    }

    public static String formatRange(int min, int max) {
        return formatRange(min, max, "");
    }

    public static String formatRange(int min, int max, String unit) {
        return t(Integer.toString(min), Integer.toString(max)) + (unit == null ? "" : unit);
    }

    public static String rangeHint(int min, int max, String unit) {
        return formatRange(min, max, unit);
    }

    public static String getRangeHint(int min, int max) {
        return formatRange(min, max, "");
    }

    public static String rangeText(int min, int max, String unit) {
        return formatRange(min, max, unit);
    }

    public static String t(String min, String max) {
        return min + " ~ " + max;
    }
}
