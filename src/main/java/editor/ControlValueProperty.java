package editor;

import android.view.View;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

/**
 * A number row for one value of the selected controls of type T, read with get and written with
 * set. Stepping moves each control's value, kept at min or above; with an activity, tapping the
 * value opens an input dialog whose value is clamped to min..max and applied to every control.
 */
public abstract class ControlValueProperty<T extends BaseControl> extends NumberProperty {
    private final CmActivity activity;
    private final Class<T> type;
    private final int title;
    private final float min;
    private final float max;

    protected ControlValueProperty(CmActivity activity, EditorContext context, Class<T> type, int title, float step, float min, float max) {
        super(context, title, step, min, max, activity != null);
        this.activity = activity;
        this.type = type;
        this.title = title;
        this.min = min;
        this.max = max;
    }

    protected abstract float get(T control);

    protected abstract void set(T control, float value);

    @Override
    public float getValue() {
        return get(type.cast(findControl(type)));
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (type.isInstance(control)) {
                T c = type.cast(control);
                set(c, Math.max(min, get(c) + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        if (activity == null) {
            return;
        }
        new InputDialog(ResourceStrings.getString(title), EditorLength.rangeHint((int) min, (int) max, ""), value, true, this::apply)
                .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    private void apply(String input) {
        FuzzyFloat v = FuzzyFloat.valueOf(input);
        if (v == null) {
            return;
        }
        float value = Math.max(min, Math.min(max, v.value));
        for (BaseControl control : getControls()) {
            if (type.isInstance(control)) {
                set(type.cast(control), value);
            }
        }
        refreshValue(2);
    }
}
