package arcprop;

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
 * Width (mm) of the circle drawn around arc text.
 */
public class ArcRadiusProperty extends NumberProperty {
    private final CmActivity activity;

    public ArcRadiusProperty(CmActivity activity, EditorContext context) {
        super(context, StringIds.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 5f, true);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return (float) ((ArcTextControl) findControl(ArcTextControl.class)).getLineWidth();
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof ArcTextControl) {
                ArcTextControl c = (ArcTextControl) control;
                c.setLineWidth(Math.max(0, c.getLineWidth() + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_lineWidth_prop_name), EditorLength.rangeHint(0, 5, ""), value, true, this::apply)
                .show(activity.getSupportFragmentManager(), "InputDialog");
    }

    private void apply(String input) {
        FuzzyFloat v = FuzzyFloat.valueOf(input);
        if (v == null) {
            return;
        }
        float value = Math.max(0f, Math.min(5f, v.value));
        for (BaseControl control : getControls()) {
            if (control instanceof ArcTextControl) {
                ArcTextControl c = (ArcTextControl) control;
                c.setLineWidth(value);
            }
        }
        refreshValue(2);
    }
}
