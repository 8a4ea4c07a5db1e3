/*
 * Edits the Y position of the controls from getControls(): getValue reads the current control's Y,
 * showEditor passes the dialog text to applyInput, and shift moves each control by a step. A typed
 * Y is capped at the page height and rounded to two decimals before it is set, while a shifted Y
 * is snapped down to the grid.
 */
package ui.props;

import android.view.View;

import app.resource2.StringIds;

import editor.EditorContext;
import editor.NumberProperty;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

import java.util.Iterator;
import java.util.List;

public class YEditor extends NumberProperty {
    private final CmActivity activity;

    public YEditor(CmActivity activity, EditorContext controlView) {
        super(controlView, StringIds.wd_y_prop_name, 0.5F, -999999.0F, 999999.0F, true);
        this.activity = activity;
    }

    private void applyInput(String input) {
        LabelControl control = (LabelControl) getControl().getDocument().getSelf();
        float maxY;
        // Limit the input to the label height; an unparsable input becomes 0.
        try {
            maxY = control.getPageHeight();
            float inY = FuzzyFloat.valueOf(input).value;
            // Only values above the page height are cut, so a negative Y is kept as typed; a
            // failing getPageHeight also lands in the catch.
            if (!(inY > maxY)) {
                maxY = inY;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            maxY = 0.0F;
        }
        Iterator iterator = ((List<BaseControl>) getControls()).iterator();

        while (iterator.hasNext()) {
            BaseControl baseControl = (BaseControl) iterator.next();

            // Rounds to two decimals in place, e.g. 7.004 gives floor(700.4 + 0.5) / 100 = 7.0.
            maxY = (int) Math.floor(maxY * 100.0F + 0.5) / 100.0F;
            baseControl.setY(maxY);
        }
    }

    @Override
    public float getValue() {
        return getControl().getY();
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.wd_y_prop_name), ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm), value, true, input -> applyInput(input)).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void shift(float units) {
        float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();

        // Shift each control, then snap the result down to the grid.
        BaseControl control;
        // The setY in the update clause runs after each fetch; with grid 2, Y 5 shifted by 1 gives
        // floor(3) * 2 = 6, but Y 4 shifted by 1 gives floor(2.5) * 2 = 4, so a step smaller than
        // the grid can leave Y unchanged.
        for (Iterator iterator = ((List<BaseControl>) getControls()).iterator(); iterator.hasNext(); control.setY((int) Math.floor((double) (control.getY() + units) / gridSize) * gridSize)) {
            control = (BaseControl) iterator.next();
        }
    }
}
