package rectprop;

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
 * Corner radius (mm) of a rounded rectangle.
 */
public class RoundRectProperty extends NumberProperty {
    private final CmActivity activity;

    public RoundRectProperty(CmActivity activity, EditorContext context) {
        super(context, StringIds.DzLabelEditor_cornerWidth_prop_name, 0.25f, 0f, 50f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return (float) ((RectangleControl) findControl(RectangleControl.class)).getCornerWidth();
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof RectangleControl) {
                RectangleControl c = (RectangleControl) control;
                c.setCornerWidth(Math.max(0, c.getCornerWidth() + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_cornerWidth_prop_name), EditorLength.rangeHint(0, 50, ""), value, true, this::apply)
                .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    private void apply(String input) {
        FuzzyFloat v = FuzzyFloat.valueOf(input);
        if (v == null) {
            return;
        }
        float value = Math.max(0f, Math.min(50f, v.value));
        for (BaseControl control : getControls()) {
            if (control instanceof RectangleControl) {
                RectangleControl c = (RectangleControl) control;
                c.setCornerWidth(value);
            }
        }
        refreshValue(2);
    }
}
