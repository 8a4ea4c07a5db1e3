/*
 * Static Android view helpers: read screen size and density from a Context's display metrics,
 * convert dp and sp to pixels and back, read a layout height attribute, refresh the stored screen
 * size, and set up EditText fields with hint, default text, keyboard type and a character filter.
 * The metric getters return 0 for a null Context, while the sp helpers, getLayoutHeight and
 * refreshMetrics need a non-null one.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * View 相关的工具类<br>
 */

public abstract class ViewUtils {
    public static int getScreenWidth(Context context) {
        if (context == null)
            return 0;
        // This is the same Resources metrics object that refreshMetrics updates in place.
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

    public static float dipToPx(Context context, float dip) {
        // No rounding: at density 2.75, 10f dip gives 27.5f.
        return dip * getDensity(context);
    }

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28; a null Context gives density 0 and so 0.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    /** A text size in sp as pixels. */
    public static float getTextSizePx(Context context, int sp) {
        // scaledDensity includes the user's font scale, so the result follows the system font-size
        // setting.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** A size in pixels as sp. */
    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** android:layout_height of the attributes in pixels (or MATCH_PARENT / WRAP_CONTENT); 0 when absent. */
    public static int getLayoutHeight(Context context, AttributeSet attrs) {
        // Recycled in finally so the TypedArray is returned even if reading throws.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        try {
            return a.getLayoutDimension(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Re-reads the screen size in pixels into the context's metrics (after a rotation or resize). */
    public static void refreshMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics current = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(current);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Only width and height are copied into the shared metrics, so getScreenWidth and
            // getScreenHeight see the new size while density is unchanged.
            metrics.widthPixels = current.widthPixels;
            metrics.heightPixels = current.heightPixels;
        }
    }

    public static void setupEditText(EditText editText, String hintString, String defaultString, boolean numOrLetter) {
        configureEditText(editText, hintString, defaultString, numOrLetter, true);
    }

    public static void configureEditText(EditText editText, String hintString, String defaultString, boolean numOrLetter, boolean singleLine) {
        if (!TextUtils.isEmpty(hintString))
            editText.setHint(hintString);

        if (singleLine) {
            editText.setMaxLines(1);
            editText.setSingleLine();
        }
        // setTextSize(float) is in sp, so every configured field gets 15sp text.
        editText.setTextSize(15);

        if (numOrLetter) {
            // When numOrLetter is false the input type is left as it was, not reset to text.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (!TextUtils.isEmpty(defaultString)) {
            editText.setText(defaultString);
            // Puts the cursor after the default text.
            editText.setSelection(defaultString.length());
        }
    }

    /** Numeric keyboard; with decimal a decimal point is allowed too. */
    public static void setNumberInput(EditText editText, boolean decimal) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    public static void addCharFilter(EditText editText, final boolean all) {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" rejects the whole inserted chunk, so pasting text with one matching
                // character drops all of it, while null keeps the input. With all true, a
                // character for which StringUtils.isCjkOrPunctuation is true is refused; with all
                // false, a character for which it is false is refused.
                for (int k = start; k < end; k++) {
                    if (all == StringUtils.isCjkOrPunctuation(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces every filter already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{inputFilter});
    }
}
