/*
 * Edits the hour offset of DateTimeControls from a stepper item, either by stepping or by typing a
 * value. The stepper holds the offset times 1000, so onStep, the dialog's starting text and
 * getDisplayValue divide by 1000, and refreshValue multiplies the stored offset by 1000. Stepping
 * goes through clampOffset so that each step moves one whole hour within -23 to 23. Typed input is
 * parsed and clamped to the same range. Both paths write the result to every DateTimeControl among
 * the controller's controls.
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
 *  小时偏移菜单
 */
public class HourOffsetMenu extends BasePropertyController {

    public HourOffsetMenu(CmActivity activity, EditorContext editor) {
        super(editor);
        // 日期时间演示数据的“小时偏移量”
        item = new StepperItem(StringIds.DzLabelEditor_hourOffset_prop_name, Math.round(0), Math.round(-23f * 1000), Math.round(23f * 1000)) {
            @Override
            protected void onStep(View v, int oldValue, int newValue) {
                // Moves one unit of 1000 from the old value toward the new one, so each tap
                // changes the offset by exactly one hour. Example: 5000 stepping up gives 6000,
                // which stores 6.
                int value = clampOffset(oldValue, newValue, -23000, 23000, 1000);
                for (BaseControl c : (List<BaseControl>) HourOffsetMenu.this.getControls()) {
                    if (c instanceof DateTimeControl) {
                        ((DateTimeControl) c).setHourOffset(value / 1000);
                    }
                }
            }

            @Override
            public void onValueTapped(View v) {
                // The message has three lines: the unit name, the allowed -23 to 23 range, and the
                // before/after-current-time explanation.
                String message = ResourceStrings.getString(StringIds.wd_unit) + ResourceStrings.getString(StringIds.DzLabelEditor_hour) + "\n" +
                        EditorLength.rangeText(-23, 23, ResourceStrings.getString(StringIds.DzLabelEditor_hour)) + "\n" +
                        ResourceStrings.getString(StringIds.DzLabelEditor_mean_before_after_current_time);
                // The dialog starts with the current offset in hours, and the text the user
                // confirms is passed to p.
                new InputDialog(
                        ResourceStrings.getString(StringIds.DzLabelEditor_hourOffset_prop_name), message,
                        value / 1000 + "",
                        true, this::p
                ).show(activity.getSupportFragmentManager(), "InputDialog");
            }

            /**
             * 设置小时偏移值
             * @param s 字符串
             */
            private void p(String s) {
                int n;
                try {
                    n = IntValue.parseValue(s).value;
                    // Clamps to plus or minus 23; for example, 30 becomes 23 and -40 becomes -23.
                    n = n < -23 ? -23 : Math.min(n, 23);
                } catch (Throwable e) {
                    // Any failure, including a null parse result, sets the hour offset of every
                    // DateTimeControl to 0.
                    e.printStackTrace();
                    n = 0;
                }
                for (BaseControl c : (List<BaseControl>) HourOffsetMenu.this.getControls()) {
                    if (c instanceof DateTimeControl) {
                        ((DateTimeControl) c).setHourOffset(n);
                    }
                }
            }

            @Override
            protected Object getDisplayValue() {
                // 格式化
                return ResourceStrings.formatString(StringIds.DzCommon_hourOffset, value / 1000);
            }
        };
    }

    /**
     * Steps one interval from oldValue toward newValue, snaps the result to a multiple of
     * interval, then clamps it into [min, max]. With an interval of 1000: old 22000 and new 23000
     * give 23000; old -23000 and new -24000 give -24000, which clamps to -23000; equal values give
     * 0.
     */
    private int clampOffset(int oldValue, int newValue, int min, int max, int interval) {
        int value = oldValue;
        if (value < newValue) {
            value += interval;
        } else if (value > newValue) {
            // For a positive value, subtracting 1 and then truncating lands on the previous
            // multiple (1000 to 999 to 0). For zero or a negative value, the whole interval is
            // subtracted, so 0 becomes -1000.
            value = (value > 0) ? (value - 1) : (value - interval);
        } else {
            value = 0;
        }
        // Integer division truncates toward zero, so 999 becomes 0 and -1999 becomes -1000.
        value = (value / interval) * interval;
        value = (value < min) ? min : value;
        value = (value > max) ? max : value;
        return value;
    }

    /**
     * Shows the hour offset of the DateTimeControl returned by findControl, scaled to the
     * stepper's units.
     */
    @Override
    public void refreshValue(int itemId) {
        // 修改stepper item的值
        StepperItem item = (StepperItem) this.item;

        // 获取当前属性值
        item.setValue(((DateTimeControl) findControl(DateTimeControl.class)).getHourOffset() * 1000);
    }
}
