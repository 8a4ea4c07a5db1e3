package com.syrovia.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.syrovia.common.DzApplication;
import com.syrovia.common.IntValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按资源 id 读取应用资源（字符串、颜色、图片、尺寸），使用应用的当前语言。
 */
public abstract class ResourceStrings {
    public static Resources getResources() {
        return DzApplication.getContext().getResources();
    }

    public static String getString(int resId) {
        return resId == 0 ? null : DzApplication.getContext().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return DzApplication.getContext().getString(resId, args);
    }

    /**
     * An Integer or IntValue is a string id, any other object gives its text, and null gives null.
     */
    public static String getText(Object value) {
        if (value == null) return null;
        if (value instanceof Integer) return getString((Integer) value);
        if (value instanceof IntValue) return getString(((IntValue) value).value);
        return value.toString();
    }

    public static String[] getStringArray(int arrayRes) {
        return getResources().getStringArray(arrayRes);
    }

    public static CharSequence[] getTextArray(int arrayRes) {
        return getResources().getTextArray(arrayRes);
    }

    /**
     * Every entry of the array, in order, since callers index the list by enum ordinal. The flag
     * callers pass does not change the result.
     */
    public static List<String> getStringList(int arrayRes, int flag) {
        return new ArrayList<>(Arrays.asList(getStringArray(arrayRes)));
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(DzApplication.getContext(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(DzApplication.getContext(), drawableRes);
    }

    /**
     * The dimension in pixels.
     */
    public static float getDimension(int dimenRes) {
        return getResources().getDimension(dimenRes);
    }

    /**
     * The dimension in scaled pixels (sp), as TextView.setTextSize(float) takes it.
     */
    public static float getFontSize(int dimenRes) {
        return getDimension(dimenRes) / getResources().getDisplayMetrics().scaledDensity;
    }
}
