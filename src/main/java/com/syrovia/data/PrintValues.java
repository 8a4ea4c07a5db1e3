package com.syrovia.data;

import com.syrovia.common.DzApplication;
import com.syrovia.view.DialogResIds;

/**
 * Display texts of darkness and speed levels, from the PrintDarkness and PrintSpeed arrays: entry
 * 0 is the printer's default (level 255), entry n the 0-based level n - 1.
 */
public abstract class PrintValues {

    public static String darknessValue(int level) {
        return levelText(DialogResIds.PrintDarkness, level);
    }

    public static String speedValue(int level) {
        return levelText(DialogResIds.PrintSpeed, level);
    }

    /** A level the array does not name is shown as its 1-based number. */
    protected static String levelText(int arrayId, int level) {
        String[] texts = DzApplication.getContext().getResources().getStringArray(arrayId);
        int index = level == 255 ? 0 : level + 1;
        return index >= 0 && index < texts.length ? texts[index] : String.valueOf(level + 1);
    }
}
