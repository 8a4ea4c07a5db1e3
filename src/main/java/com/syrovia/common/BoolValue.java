/*
 * Wraps a mutable boolean and turns loosely typed input into it. parse accepts a BoolValue,
 * Boolean, IntValue, Integer or String, and all text goes through parseBooleanText, which judges
 * only the first non-blank character. The equals overloads compare against another wrapper, a
 * Boolean or text parsed the same way. toString writes yes or no, which parse reads back as true
 * and false.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * Boolean 的包装类，提供解析与比较布尔值的辅助函数。
 */
@SuppressWarnings("unused")
public class BoolValue {
    public boolean value;

    public BoolValue() {
    }

    public BoolValue(boolean value) {
        this.value = value;
    }

    /**
     * Returns a new instance, never the argument itself. Null, blank text and any other type give
     * null, and numbers are true when non-zero, so an Integer of -3 yields true.
     */
    public static BoolValue parse(Object v) {
        if (v == null)
            return null;
        else if (v instanceof BoolValue)
            return new BoolValue(((BoolValue) v).value);
        else if (v instanceof Boolean)
            return new BoolValue((Boolean) v);
        else if (v instanceof IntValue)
            return new BoolValue(((IntValue) v).value != 0);
        else if (v instanceof Integer)
            return new BoolValue(((Integer) v) != 0);
        else if (v instanceof String) {
            String s = ((String) v).trim();
            // Trimmed here, so a string of only spaces gives null instead of a false wrapper.
            return TextUtils.isEmpty(s) ? null : new BoolValue(parseBooleanDefaultFalse(s));
        }

        return null;
    }

    public static boolean parseBoolean(String v) {
        return parseBooleanWithDefault(v, false);
    }

    public static boolean parseBooleanWithDefault(String v, boolean defaultValue) {
        return parseBooleanText(v, defaultValue);
    }

    public static boolean parseBooleanDefaultFalse(String v) {
        return parseBooleanText(v, false);
    }

    /**
     * Only the first character after trimming decides. "yes" and "true" give true, "-5" and "0.9"
     * give false, "+0" and "10" give true, and "xyz" gives defaultValue.
     */
    public static boolean parseBooleanText(String v, boolean defaultValue) {
        if (TextUtils.isEmpty(v))
            return defaultValue;

        v = v.trim();
        if (TextUtils.isEmpty(v))
            return defaultValue;

        switch (v.charAt(0)) {
            // 正负号
            case '+':
                return true;

            case '-':
                return false;

            // 英文开关
            case 'y':
            case 'Y':
            case 't':
            case 'T':
                return true;

            case 'n':
            case 'N':
            case 'f':
            case 'F':
                return false;

            case 'o':
            case 'O':
                // A leading o needs a second letter n: "on" gives true, while "off" and a lone "o"
                // give false rather than defaultValue.
                return v.length() != 1 && (v.charAt(1) == 'n' || v.charAt(1) == 'N');

            // 数字：0为假，非0为真
            case '0':
                return false;

            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return true;

            default:
                return defaultValue;
        }
    }

    public boolean equalsValue(BoolValue v) {
        return v != null && value == v.value;
    }

    public boolean equalsBoolean(Boolean v) {
        return v != null && value == v;
    }

    /**
     * Blank text never matches. Other unrecognised text parses to false, so "maybe" equals a
     * wrapper holding false.
     */
    public boolean equalsString(String v) {
        if (TextUtils.isEmpty(v))
            return false;
        boolean value = parseBoolean(v);
        return this.value == value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (obj instanceof BoolValue)
            return equalsValue((BoolValue) obj);
        else if (obj instanceof Boolean)
            return equalsBoolean((Boolean) obj);
        else if (obj instanceof String)
            return equalsString((String) obj);
        else
            return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same constants as Boolean.hashCode, so a wrapper and the Boolean it holds hash
        // alike.
        return value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        return value ? "yes" : "no";
    }
}
