/*
 * Edits the degree offset of the selected ContentControls through a stepper that stores offsets
 * times 1000, covering -999 to 999. Steps snap to whole multiples of 1000 and skip zero. Tapping
 * the value opens a text dialog whose input is clamped. Both paths write the whole offset to every
 * ContentControl.
 */
package editor.label.property;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

import app.resource2.StringIds;

public class DegreeOffsetProperty extends BasePropertyController {
	public DegreeOffsetProperty(CmActivity activity, EditorContext aContext) {
		super(aContext);

		// A start of 1000 stands for offset 1, and the limits of plus or minus 999000 stand for
		// plus or minus 999.
		item = new StepperItem(StringIds.DzLabelEditor_degreeOffset_prop_name, //
				Math.round(1000.0F), //
				Math.round(-999000.0F), //
				Math.round(999000.0F)) {
			@Override
			protected Object getDisplayValue() {
				// Integer division shows whole offsets, so 2000 is shown as 2.
				return "" + value / 1000;
			}

			@Override
			protected void onStep(View view, int oldPos, int newPos) {
				int step = snapValue(oldPos, newPos, //
						-999000, //
						999000, //
						1000);
				// Zero offset is skipped. Stepping down from 1000 yields 0 and becomes -1000, and
				// stepping up from -1000 yields 0 and becomes 1000.
				if (step == 0) {
					step = newPos < oldPos ? -1000 : 1000;
					setValue(step);
				}

				for (BaseControl control : getControls()) {
					if (control instanceof ContentControl) {
						((ContentControl) control).setDegreeOffset(//
								step / 1000);
					}
				}
			}

			@Override
			protected void onValueTapped(View view) {
				String message = EditorLength.formatRange(//
						-999, //
						999, "");
				message += "\n";
				message += ResourceStrings.getString(StringIds.DzLabelEditor_mean_decreasing_increasing);

				new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_degreeOffset_prop_name), //
						message, "" + getValue() / 1000, true, //
						value -> applyInput(value)).show(activity.getSupportFragmentManager(), "InputDialog");
			}

			private void applyInput(String value) {
				int number = 1;

				// Empty input keeps the default of 1, and any failure while parsing also falls
				// back to 1.
				if (!StringUtils.isEmpty(value)) {
					try {
						number = IntValue.parseValue(value).value;
						if (number < -999 || number > 999) {
							if (number > 999) {
								number = 999;
							} else {
								number = -999;
							}
						}
					} catch (Throwable th) {
						th.printStackTrace();
						number = 1;
					}
				}

				// Zero is not allowed: it becomes 1 and the stepper is set to 1000. Other values leave
				// the stepper as it is.
				if (number == 0) {
					number = 1;
					setValue(number * 1000);
				}

				for (BaseControl control : getControls()) {
					if (control instanceof ContentControl) {
						((ContentControl) control).setDegreeOffset(number);
					}
				}
			}
		};
	}

	/**
	 * Computes the next stepper value from the direction of the move, truncates it to a multiple
	 * of step, then clamps it. With step 1000: up from 2500 gives 3500 then 3000; down from 3000
	 * gives 2999 then 2000; down from -1000 gives -2000; equal positions give 0.
	 */
	private int snapValue(int oldPos, int newPos, int min, int max, int step) {
		// 计算当前想要显示的值
		int value = 0;
		if (oldPos < newPos) {
			value = oldPos + step;
		} else if (oldPos > newPos) {
			// For positive values, subtracting 1 before truncation toward zero lands on the
			// previous multiple. Negative values subtract a full step, because -1001 would
			// truncate back to -1000.
			value = oldPos > 0 ? oldPos - 1 : oldPos - step;
		}

		// 然后将前面计算出来的值，强制按固定的递增进行对齐
		value /= step;
		value *= step;

		// 最后才判断计算之后的值的范围是否超出了，并做出相应的处理
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}

		// 返回最终的计算结果
		return value;
	}

	@Override
	public void refreshValue(int aType) {
		ContentControl control = (ContentControl) findControl(ContentControl.class);
		int number = control.getDegreeOffset();
		// Stored offsets are clamped to the stepper range and zero is shown as 1, so 1500 is shown
		// as 999000.
		if (number > 999) {
			number = 999;
		} else if (number < -999) {
			number = -999;
		} else if (number == 0) {
			number = 1;
		}

		((StepperItem) item).setValue(number * 1000);
	}
}
