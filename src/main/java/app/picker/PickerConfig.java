/*
 * Holds the options for a wheel-style picker as public mutable fields, read by whatever builds the
 * picker view. The constructor only picks the layout resource; every other field starts at the
 * default shown and is set directly by callers.
 */
package app.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.LayoutRes;
import com.syrovia.view.wheelView.view.WheelView;

import app.listener.ViewChangeListener;

public class PickerConfig {
    public boolean isDialog;
    public ViewChangeListener listener;
    public View.OnClickListener confirmListener;
    public String confirmText;
    public String cancelText;
    public String title;
    public int selectedOption1;
    public int selectedOption2;
    public int selectedOption3;
    public int offsetX1;
    public int offsetX2;
    public int offsetX3;
    public ViewGroup container;
    public Context context;
    public String labelLeft;
    public String labelCenter;
    public String labelRight;
    /**
     * Numbered like selectedOption and offsetX, one flag for each of the three positions, all off
     * by default.
     */
    public boolean cyclic1 = false;
    public boolean cyclic2 = false;
    public boolean cyclic3 = false;
    public boolean isLunar = false;
    /**
     * Six on-off flags with the first three set by default; nothing here checks the array's
     * length.
     */
    public boolean[] displayTypes = {true, true, true, false, false, false};
    public boolean linkage = false;
    public boolean centerLabel = false;
    // Gravity.CENTER
    public int gravity = 17;
    public int confirmColor = -16417281;
    public int cancelColor = -16417281;
    public int titleColor = -16777216;
    public int bgColorOut = -1;
    public int bgColorCenter = -657931;
    public int textSize = 17;
    public int titleTextSize = 18;
    public int itemTextSize = 18;
    public int textColorOut = -5723992;
    public int textColorCenter = -14013910;
    public int dividerColor = -2763307;
    public int bgColorIn = -1;
    public float lineSpacing = 1.6F;
    public boolean cancelable = true;
    public boolean itemTextBold = false;
    public Typeface typeface = Typeface.MONOSPACE;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public int layoutRes;

    /**
     * A pickerType of 1 selects the options layout; any other value, including 0 or a negative
     * one, selects the time layout.
     */
    public PickerConfig(int pickerType) {
        if (pickerType == 1) { // 选项选择器
            layoutRes = LayoutRes.pickerview_options;
        } else { // 时间选择器
            layoutRes = LayoutRes.pickerview_time;
        }
    }

}
