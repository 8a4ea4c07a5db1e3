package editor;

import android.view.View;

import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.menu.StepperItem;

/**
 * A stepper row for a length or number: minus/plus step the controls by step (shift), tapping the
 * value opens the editor (showEditor). Positions of the stepper are multiples of step.
 */
public abstract class NumberProperty extends BasePropertyController {
    protected final float step;
    protected final EditorLength length = new EditorLength();

    public NumberProperty(EditorContext context, Object title) {
        this(context, title, 1f, 0f, 999999f, true);
    }

    public NumberProperty(EditorContext context, Object title, float step, float min, float max) {
        this(context, title, step, min, max, true);
    }

    public NumberProperty(EditorContext context, Object title, float step, float min, float max, boolean editable) {
        super(context);
        this.step = step;
        item = new StepperItem(null, title, 0, Math.round(min / step), Math.round(max / step), editable) {
            @Override
            protected void onStep(View convertView, int oldValue, int newValue) {
                shift((newValue - oldValue) * NumberProperty.this.step);
                refreshValue(2);
            }

            @Override
            protected Object getDisplayValue() {
                return String.valueOf(toValue(length));
            }

            @Override
            protected void onValueTapped(View v) {
                showEditor(v, length.getValueString());
            }
        };
    }

    /**
     * The value of the (first) control shown in the row.
     */
    public abstract float getValue();

    /**
     * Moves every control's value by units.
     */
    public abstract void shift(float units);

    /**
     * Lets the user type a new value; value is the current one as text.
     */
    public abstract void showEditor(View view, String value);

    /**
     * What the row shows for the value.
     */
    public Object toValue(EditorLength value) {
        return value.getValueString();
    }

    /**
     * Shows value in the row without touching the controls.
     */
    public void updateValue(float value) {
        length.value = value;
        ((StepperItem) item).setValue(Math.round(value / step));
        item.refreshView();
    }

    @Override
    public void refreshValue(int flags) {
        updateValue(getValue());
    }
}
