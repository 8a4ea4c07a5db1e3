/*
 * Edits the second offset of DateTimeControls from a stepper item, either by stepping or by typing
 * a value. The stepper holds the offset times 1000, so onStep, the dialog's starting text and
 * getDisplayValue divide by 1000, and refreshValue multiplies the stored offset by 1000. Stepping
 * goes through clampOffset so that each step moves one whole second within -59 to 59. Typed input
 * is parsed and clamped to the same range. Both paths write the result to every DateTimeControl
 * among the controller's controls.
 */
package editor.label.menu;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import app.resource2.StringIds;

import java.util.List;

/**
 *  秒偏移菜单
 */
public class SecondOffsetMenu extends BasePropertyController {

    public SecondOffsetMenu(CmActivity activity, EditorContext editor) {
        super(editor);
        // 日期时间演示数据的“秒偏移量”
        item = new StepperItem(StringIds.DzLabelEditor_secondOffset_prop_name, Math.round(0), Math.round(-59f * 1000), Math.round(59f * 1000)) {
            @Override
            protected void onStep(View v, int oldValue, int newValue) {
                // The stepped result replaces the local newValue; moving 1000 from the old value
                // toward it gives whole seconds. Example: 0 stepping up gives 1000, which stores
                // 1.
                newValue = clampOffset(oldValue, newValue, -59000, 59000, 1000);
                for (BaseControl c : (List<BaseControl>) SecondOffsetMenu.this.getControls()) {
                    if (c instanceof DateTimeControl) {
                        ((DateTimeControl) c).setSecondOffset(newValue / 1000);
                    }
                }
            }

            @Override
            public void onValueTapped(View v) {
                // The message has three lines: the unit name, the allowed -59 to 59 range, and the
                // before/after-current-time explanation.
                String message = ResourceStrings.getString(StringIds.wd_unit) + ResourceStrings.getString(StringIds.DzLabelEditor_second) + "\n" +
                        EditorLength.rangeText(-59, 59, ResourceStrings.getString(StringIds.DzLabelEditor_second)) + "\n" +
                        ResourceStrings.getString(StringIds.DzLabelEditor_mean_before_after_current_time);
                // The dialog starts with the current offset in seconds, and the text the user
                // confirms is passed to p.
                new InputDialog(
                        ResourceStrings.getString(StringIds.DzLabelEditor_secondOffset_prop_name), message,
                        value / 1000 + "",
                        true, this::p
                ).show(activity.getSupportFragmentManager(), "InputDialog");
            }

            /**
             * 设置秒偏移值
             * @param s 字符串
             */
            private void p(String s) {
                int n;
                try {
                    n = IntValue.parseValue(s).value;
                    // Clamps to plus or minus 59; for example, 100 becomes 59 and -60 becomes -59.
                    n = n < -59 ? -59 : Math.min(n, 59);
                } catch (Throwable e) {
                    // Any failure, including a null parse result, sets the second offset of every
                    // DateTimeControl to 0.
                    e.printStackTrace();
                    n = 0;
                }
                for (BaseControl c : (List<BaseControl>) SecondOffsetMenu.this.getControls()) {
                    if (c instanceof DateTimeControl) {
                        ((DateTimeControl) c).setSecondOffset(n);
                    }
                }
            }

            @Override
            protected Object getDisplayValue() {
                // 格式化
                return ResourceStrings.formatString(StringIds.DzCommon_secondOffset, value / 1000);
            }
        };
    }

    /**
     * Steps one interval from oldValue toward newValue, snaps the result to a multiple of
     * interval, then clamps it into [min, max]. With an interval of 1000: old 58000 and new 59000
     * give 59000; old -59000 and new -60000 give -60000, which clamps to -59000; equal values give
     * 0.
     */
    private int clampOffset(int oldValue, int newValue, int min, int max, int interval) {
        int value = oldValue;
        if (value < newValue) {
            value += interval;
        } else if (value > newValue) {
            // For a positive value, subtracting 1 and then truncating lands on the previous
            // multiple (2000 to 1999 to 1000). For zero or a negative value, the whole interval is
            // subtracted, so 0 becomes -1000.
            value = (value > 0) ? (value - 1) : (value - interval);
        } else {
            value = 0;
        }
        // Integer division truncates toward zero, so 1999 becomes 1000 and -1999 becomes -1000.
        value = (value / interval) * interval;
        value = (value < min) ? min : value;
        value = (value > max) ? max : value;
        return value;
    }

    /**
     * Shows the second offset of the DateTimeControl returned by findControl, scaled to the
     * stepper's units.
     */
    @Override
    public void refreshValue(int itemId) {
        // 修改stepper item的值
        StepperItem item = (StepperItem) this.item;

        // 获取当前属性值
        item.setValue(((DateTimeControl) findControl(DateTimeControl.class)).getSecondOffset() * 1000);
    }
}
