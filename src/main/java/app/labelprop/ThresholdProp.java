/*
 * Edits the 0 to 255 threshold of image controls through a stepper and through a typed value. The
 * stepper holds the threshold times 1000, so one threshold unit is a step of 1000. onStep snaps
 * the raw value to whole units before dividing it back, and refreshValue clamps and multiplies on
 * the way in. The typed path parses, truncates and clamps the text, then writes it to every
 * selected image control.
 */
package app.labelprop;

import android.text.TextUtils;
import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

import java.util.List;

public class ThresholdProp extends BasePropertyController {
    private final int minValue = 0;
    private final int maxValue = 255;

    public ThresholdProp(final CmActivity activity, EditorContext context) {
        super(context);
        // The initial value comes from the first ImageControl found at construction; one must
        // exist, as its threshold is read at once.
        ImageControl ct = (ImageControl) findControl(ImageControl.class);
        int v = ct.getThreshold();

        item = new StepperItem(Integer.valueOf(StringIds.DzLabelEditor_threshold_prop_name), Math.round(v * 1000f), Math.round(minValue * 1000f), Math.round(maxValue * 1000f)) {

            // Empty or unparseable text leaves value at minValue, so 0 is written; otherwise 300
            // clamps to 255 and a parsed 12.7 truncates to 12. Exceptions are only printed, and
            // the write below still runs.
            private void applyValue(String valueText) {
                int value = minValue;
                try {
                    if (!TextUtils.isEmpty(valueText)) {
                        FuzzyFloat val = FuzzyFloat.valueOf(valueText);
                        if (val != null) {
                            value = Math.min(Math.max((int) val.value, minValue), maxValue);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                for (BaseControl c : (List<BaseControl>) getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setThreshold(value);
                    }
                }
            }

            @Override
            protected Object getDisplayValue() {
                // Integer division removes the scaling, so 128000 shows as 128.
                return "" + value / 1000;
            }

            @Override
            protected void onStep(View v, int old, int cur) {
                // Any move goes exactly one unit from old, whatever cur is: from 5000 up to 5400
                // gives 6000, and from 5000 down gives 4000.
                cur = snapToStep(old, cur, minValue * 1000, maxValue * 1000, 1000);
                for (BaseControl c : (List<BaseControl>) getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setThreshold(cur / 1000);
                    }

                }
            }

            @Override
            public void onValueTapped(View v) {
                InputDialog inputDialog = new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_threshold_prop_name),
                        EditorLength.rangeHint(minValue, maxValue, ""), "" + ((ImageControl) findControl(ImageControl.class)).getThreshold(),
                        true, valueText -> applyValue(valueText));
                inputDialog.show(activity.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    private int snapToStep(int oldVal, int cur, int min, int max, int step) {
        // 计算出来的 newValue 必然为 step 的倍数
        int newValue = 0;
        // Going up adds a full step. Going down from above zero subtracts 1 and relies on the
        // rounding below, so 5000 becomes 4999 and then 4000. From zero or below a full step is
        // subtracted and later clamped to min, and equal values leave newValue at 0.
        if (oldVal < cur) {
            newValue = oldVal + step;
        } else if (oldVal > cur) {
            if (oldVal > 0) {
                newValue = oldVal - 1;
            } else {
                newValue = oldVal - step;
            }
        }

        // Integer division truncates toward zero, so 6999 becomes 6000 and -999 becomes 0.
        newValue = (newValue / step) * step;

        if (newValue < min) {
            newValue = min;
        }

        if (newValue > max) {
            newValue = max;
        }
        return newValue;
    }

    @Override
    public void refreshValue(int changeMode) {
        ImageControl ct = (ImageControl) findControl(ImageControl.class);
        int threshold = ct.getThreshold();
        // Out-of-range thresholds are clamped only for display; the control keeps its own value.
        if (threshold > maxValue) {
            threshold = maxValue;
        } else if (threshold < minValue) {
            threshold = minValue;
        }
        ((StepperItem) item).setValue(threshold * 1000);
    }
}
