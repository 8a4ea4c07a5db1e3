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
 * Border width (mm) of a shape.
 */
public class RoundCornerProperty extends NumberProperty {
    private final CmActivity activity;

    public RoundCornerProperty(CmActivity activity, EditorContext context) {
        super(context, StringIds.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 20f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return (float) ((RectangleControl) findControl(RectangleControl.class)).getLineWidth();
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof RectangleControl) {
                RectangleControl c = (RectangleControl) control;
                c.setLineWidth(Math.max(0, c.getLineWidth() + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_lineWidth_prop_name), EditorLength.rangeHint(0, 20, ""), value, true, this::apply)
                .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    private void apply(String input) {
        FuzzyFloat v = FuzzyFloat.valueOf(input);
        if (v == null) {
            return;
        }
        float value = Math.max(0f, Math.min(20f, v.value));
        for (BaseControl control : getControls()) {
            if (control instanceof RectangleControl) {
                RectangleControl c = (RectangleControl) control;
                c.setLineWidth(value);
            }
        }
        refreshValue(2);
    }
}
