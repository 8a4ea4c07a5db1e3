/*
 * Edits the font height of arc text controls as a stepped number row. getValue reads the first
 * ArcTextControl among the edited controls, and shift changes every arc text control among them by
 * its own arc step.
 */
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
 * Text size of arc text, stepped by the control's arc step.
 */
public class ArcAngleProperty extends NumberProperty {
    public ArcAngleProperty(EditorContext context) {
        super(context, StringIds.DzLabelEditor_fontSize_prop_name, 0.25f, 1f, 100f, false);
    }

    @Override
    public float getValue() {
        return (float) ((ArcTextControl) findControl(ArcTextControl.class)).getFontHeight();
    }

    @Override
    public void shift(float units) {
        // Only the sign of units counts: each control moves by one arc step, floored at 1, so
        // height 10 with step 2 becomes 8 for units -0.25 and stays 10 for units 0.
        for (BaseControl control : getControls()) {
            if (control instanceof ArcTextControl) {
                ArcTextControl c = (ArcTextControl) control;
                c.setFontHeight(Math.max(1f, c.getFontHeight() + Math.signum(units) * c.getArcStepSize()));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        // Stepped only; no value dialog for this row.
    }
}
