package com.syrovia.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * View 相关的工具类<br>
 */

public abstract class ViewUtils {
    public static int getScreenWidth(Context context) {
        if (context == null)
            return 0;
        // A null context gives 0.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics != null ? outMetrics.widthPixels : 0;
    }

    public static int getScreenHeight(Context context) {
        if (context == null)
            return 0;
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics != null ? outMetrics.heightPixels : 0;
    }

    public static float getDensity(Context context) {
        if (context == null)
            return 0f;
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics != null ? outMetrics.density : 0f;
    }

    public static void setupEditText(EditText editText, String hintString, String defaultString, boolean numOrLetter) {
        configureEditText(editText, hintString, defaultString, numOrLetter, true);
    }

    /**
     * editText must not be null. An empty hint or default leaves the field's current value, and
     * the cursor goes after the default text.
     */
    public static void configureEditText(EditText editText, String hintString, String defaultString, boolean numOrLetter, boolean singleLine) {
        if (!TextUtils.isEmpty(hintString))
            editText.setHint(hintString);

        if (singleLine) {
            editText.setMaxLines(1);
            editText.setSingleLine();
        }
        // The size is in sp, the default unit of setTextSize(float).
        editText.setTextSize(15);

        if (numOrLetter) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (!TextUtils.isEmpty(defaultString)) {
            editText.setText(defaultString);
            editText.setSelection(defaultString.length());
        }
    }

    public static void addCharFilter(EditText editText, final boolean all) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int k = start; k < end; k++) {
                    // With all true, input containing any CJK or punctuation character is
                    // rejected; with all false, input containing any other character is rejected.
                    // The whole inserted chunk is dropped, not just the offending character.
                    if (all == StringUtils.isCjkOrPunctuation(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // This replaces every filter already on the field.
        editText.setFilters(new InputFilter[]{inputFilter});
    }
}
