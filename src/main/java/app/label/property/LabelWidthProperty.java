/*
 * Edits the label width. It reads the value from one label control and adds a step on each
 * selected label control. Dialog input is clamped to 5–1000 and applied to all of them, and text
 * that cannot be parsed is replaced by the default label width.
 */
package app.label.property;

import android.view.View;

import editor.EditorContext;
import editor.NumberProperty;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

import java.util.List;

import app.resource2.StringIds;

/**
 * 标签宽度属性类
 */
public class LabelWidthProperty extends NumberProperty {

    /**
     * These bounds limit typed input and appear as the dialog's range text; stepping through shift
     * ignores them.
     */
    private final int minValue = 5, maxValue = 1000;
    private final CmActivity activity;

    protected boolean editable;

    public LabelWidthProperty(CmActivity activity, EditorContext aParamsHelper, boolean aEditable) {
        super(aParamsHelper, Integer.valueOf(StringIds.DzLabelEditor_label_width));
        editable = aEditable;
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return ((LabelControl)findControl(LabelControl.class)).getLabelWidth();
    }

    @Override
    public void shift(float step) {
        for (BaseControl c : (List<BaseControl>) getControls()) {
            if (!(c instanceof LabelControl)) continue;
            LabelControl lc = (LabelControl) c;
            lc.setLabelWidth(lc.getLabelWidth() + step);
        }
    }

    @Override
    public void showEditor(View aButton, String aValue) {
        // A property that is not editable opens the dialog blank rather than showing the current
        // width.
        if (!editable) aValue = null;

        new InputDialog(
            ResourceStrings.getString(StringIds.DzLabelEditor_label_width),
            EditorLength.formatRange(minValue, maxValue),
            aValue, false,
            value -> applyWidth(value)
        ).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    /**
     * Example: "3" is raised to 5 and "1200" is cut to 1000. A parse failure is printed and
     * replaced by the width in LabelParams.defaultParams. Either result is shown in the field and
     * set on every LabelControl among the controls.
     */
    private void applyWidth(String aValue) {
        float width;
        try {
            width = FuzzyFloat.valueOf(aValue).value;
            width = Math.min(Math.max(width, minValue), maxValue);
        } catch (Throwable e) {
            e.printStackTrace();
            width = LabelParams.defaultParams.getLabelWidth();
        }

        updateValue(width);

        for (BaseControl c : (List<BaseControl>) getControls()) {
            if (!(c instanceof LabelControl)) continue;
            ((LabelControl) c).setLabelWidth(width);
        }
    }
}
