/*
 * Edits the label height. It reads the value from one label control and shifts it on every
 * selected label control. It also sets it from a dialog whose input is clamped to 5–1000, and
 * input that cannot be parsed is replaced by the default label height.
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
 * 标签高度属性类
 */
public class LabelHeightProperty extends NumberProperty {

    /**
     * These bounds apply to typed input and to the range text in the dialog; shift does not use
     * them.
     */
    private final int minValue = 5, maxValue = 1000;
    private final CmActivity activity;

    protected boolean editable;

    public LabelHeightProperty(CmActivity activity, EditorContext aParamsHelper, boolean aEditable) {
        super(aParamsHelper, Integer.valueOf(StringIds.DzLabelEditor_label_height));
        editable = aEditable;
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return ((LabelControl)findControl(LabelControl.class)).getLabelHeight();
    }

    @Override
    public void shift(float step) {
        for (BaseControl c : (List<BaseControl>) getControls()) {
            if (!(c instanceof LabelControl)) continue;
            LabelControl lc = (LabelControl) c;
            lc.setLabelHeight(lc.getLabelHeight() + step);
        }
    }

    @Override
    public void showEditor(View aButton, String aValue) {
        // When the property is not editable, the dialog opens without the current value filled in.
        if (!editable) aValue = null;

        new InputDialog(
            ResourceStrings.getString(StringIds.DzLabelEditor_label_height),
            EditorLength.formatRange(minValue, maxValue),
            aValue, true,
            value -> applyHeight(value)
        ).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    /**
     * Example: "2" becomes 5 and "1500" becomes 1000. Text that fails to parse falls back to the
     * height in LabelParams.defaultParams. Either result is shown in the field and written to
     * every LabelControl in the selection.
     */
    private void applyHeight(String aValue) {
        float height;
        try {
            height = FuzzyFloat.valueOf(aValue).value;
            height = Math.min(Math.max(height, minValue), maxValue);
        } catch (Throwable e) {
            e.printStackTrace();
            height = LabelParams.defaultParams.getLabelHeight();
        }

        updateValue(height);

        for (BaseControl c : (List<BaseControl>) getControls()) {
            if (!(c instanceof LabelControl)) continue;
            ((LabelControl) c).setLabelHeight(height);
        }
    }
}
