package commonprop;

import android.view.View;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.*;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

import app.resource2.StringIds;
import editor.EditorContext;
import editor.NumberProperty;

/**
 * Height (mm) of the selected elements.
 */
public class LayoutEditor extends NumberProperty {
    private final CmActivity activity;

    public LayoutEditor(CmActivity activity, EditorContext context) {
        super(context, StringIds.wd_height_prop_name, 0.5f, 0f, 999999f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return (float) ((BaseControl) findControl(BaseControl.class)).getDisplayHeight();
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof BaseControl) {
                BaseControl c = (BaseControl) control;
                c.setSizeAlongAxis(Math.max(0.5f, c.getDisplayHeight() + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.wd_height_prop_name), EditorLength.rangeHint(0, 999999, ""), value, true, this::apply)
                .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    private void apply(String input) {
        FuzzyFloat v = FuzzyFloat.valueOf(input);
        if (v == null) {
            return;
        }
        float value = Math.max(0f, Math.min(999999f, v.value));
        for (BaseControl control : getControls()) {
            if (control instanceof BaseControl) {
                BaseControl c = (BaseControl) control;
                c.setSizeAlongAxis(value);
            }
        }
        refreshValue(2);
    }
}
