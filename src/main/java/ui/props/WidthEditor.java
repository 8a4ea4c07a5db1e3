/*
 * Edits the width of the controls from getControls(): getValue reads the current control's width,
 * showEditor passes the dialog text to applyInput, and shift changes each width by a step. A typed
 * width is capped at the page width, raised to each control's minimum width and rounded to two
 * decimals, while a shifted width is snapped down to the grid.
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

public class WidthEditor extends NumberProperty {
    private final CmActivity activity;

    public WidthEditor(CmActivity activity, EditorContext controlView) {
        super(controlView, StringIds.wd_width_prop_name, 0.5F, -999999.0F, 999999.0F, true);
        this.activity = activity;
    }

    private void applyInput(String input) {
        // The document's root, cast to LabelControl, supplies the page width used as the cap.
        LabelControl control = (LabelControl) getControl().getDocument().getSelf();
        float maxWidth;
        // Limit the input to the label width; an unparsable input becomes 0.
        try {
            maxWidth = control.getPageWidth();
            float inputWidth = FuzzyFloat.valueOf(input).value;
            // Only the upper bound is enforced here, and a failing getPageWidth also lands in the
            // catch; small or negative values are raised per control below.
            if (!(inputWidth > maxWidth)) {
                maxWidth = inputWidth;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            maxWidth = 0.0F;
        }
        Iterator iterator = ((List<BaseControl>) getControls()).iterator();

        while (iterator.hasNext()) {
            BaseControl baseControl = (BaseControl) iterator.next();
            float currentWidth = (float) baseControl.getMinWidth();
            float width = maxWidth;
            // Each control keeps at least its own minimum: input 30 with page width 50 and minimum
            // 40 gives 40.
            if (width < currentWidth) {
                width = currentWidth;
            }
            // Rounds to two decimals, e.g. 12.346 gives floor(1234.6 + 0.5) / 100 = 12.35.
            width = (int) Math.floor(width * 100.0F + 0.5) / 100.0F;
            baseControl.setWidth(width);
        }
    }

    @Override
    public float getValue() {
        return getControl().getWidth();
    }

    @Override
    public void showEditor(View view, String value) {
        new InputDialog(ResourceStrings.getString(StringIds.wd_width_prop_name), ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm), value, true, input -> applyInput(input)).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void shift(float units) {
        float gridSize = LabelParams.defaultParams.getGridSizeOrDefault();

        // Shift each control, then snap the result down to the grid.
        BaseControl control;
        // The setWidth in the update clause runs after each control is fetched; with grid 0.5,
        // width 10.3 shifted by 0.5 gives floor(21.6) * 0.5 = 10.5. The minimum width is not
        // applied on this path.
        for (Iterator iterator = ((List<BaseControl>) getControls()).iterator(); iterator.hasNext(); control.setWidth((int) Math.floor((double) (control.getWidth() + units) / gridSize) * gridSize)) {
            control = (BaseControl) iterator.next();
        }
    }
}
