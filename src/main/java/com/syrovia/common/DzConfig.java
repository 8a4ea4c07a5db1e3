/*
 * Reads configuration stored as string resources and converts the text to boolean, int or float
 * through parsing helpers with fallbacks. Every typed getter goes through getString(resId), which
 * returns null when the resource is missing or its text is empty, and that null is what the parser
 * receives. getColor skips this path and reads the color resource directly.
 */
package com.syrovia.common;

import android.content.res.Resources;
import android.text.TextUtils;

import com.syrovia.view.ResourceStrings;

/**
 * 以字符串资源保存的配置项：按资源 id 读取文本并转换成所需类型。
 */
public abstract class DzConfig {
    public static String getString(int resId) {
        return getString(resId, null);
    }

    /**
     * defValue is returned when the resource is missing or its text is empty.
     */
    public static String getString(int resId, String defValue) {
        String value;
        try {
            // Catching NotFoundException makes an unknown id fall back to defValue instead of
            // throwing.
            value = ResourceStrings.getString(resId);
        } catch (Resources.NotFoundException e) {
            return defValue;
        }
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    public static boolean getBoolean(int resId) {
        return getBoolean(resId, false);
    }

    public static boolean getBoolean(int resId, boolean defValue) {
        // getString without a default passes null to the parser for a missing or empty resource.
        return BoolValue.parseBooleanWithDefault(getString(resId), defValue);
    }

    public static int getInt(int resId, int defValue) {
        return IntValue.parseIntOrDefault(getString(resId), defValue);
    }

    public static float getFloat(int resId, float defValue) {
        return FuzzyFloat.parseFloatOrDefault(getString(resId), defValue);
    }

    public static int getColor(int colorRes) {
        return ResourceStrings.getColor(colorRes);
    }
}
