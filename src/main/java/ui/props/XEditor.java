/*
 * Edits the X position of the controls from getControls(): getValue reads the current control's X,
 * showEditor passes the dialog text to applyInput, and shift moves each control by a step. A typed
 * X is capped at the page width and rounded to two decimals before it is set, while a shifted X is
 * snapped down to the grid.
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

public class XEditor extends NumberProperty {
    private final CmActivity activity;

    public XEditor(CmActivity activity, EditorContext controlView) {
        super(controlView, StringIds.wd_x_prop_name, 0.5F, -999999.0F, 999999.0F, true);
        this.activity = activity;
    }

    private void applyInput(String input) {
        LabelControl control = (LabelControl) getControl().getDocument().getSelf();
        float maxX;
        // Limit the input to the label width; an unparsable input becomes 0.
        try {
            maxX = control.getPageWidth();
            float inX = FuzzyFloat.valueOf(input).value;
            // Only values above the page width are cut, so a negative X is kept as typed; a
            // failing getPageWidth also lands in the catch.
            if (!(inX > maxX)) {
                maxX = inX;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            maxX = 0.0F;
        }
        Iterator iterator = ((List<BaseControl>) getControls()).iterator();

        while (iterator.hasNext()) {
            BaseControl baseControl = (BaseControl) iterator.next();

            // Rounds to two decimals in place, e.g. 12.346 gives floor(1234.6 + 0.5) / 100 =
            // 12.35.
            maxX = (int) Math.floor(maxX * 100.0F + 0.5) / 100.0F;
            baseControl.setX(maxX);
        }
    }

    @Override
    public float getValue() {
        return getControl().getX();
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.wd_x_prop_name), ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm), value, true, input -> applyInput(input)).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void shift(float units) {
        float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();

        // Shift each control, then snap the result down to the grid.
        BaseControl control;
        // The setX in the update clause runs after each fetch; with grid 1, X 3.7 shifted by -0.5
        // gives floor(3.2) = 3, while X 0.2 shifted by -0.5 gives floor(-0.3) = -1, since snapping
        // goes toward negative infinity.
        for (Iterator iterator = ((List<BaseControl>) getControls()).iterator(); iterator.hasNext(); control.setX((int) Math.floor((double) (control.getX() + units) / gridSize) * gridSize)) {
            control = (BaseControl) iterator.next();
        }
    }
}
