/*
 * Edits the label's gap length in three ways. It reads the value from one label control, adds a
 * step to it on every selected label control, and sets it from a dialog. Typed input in that
 * dialog is clamped to 0–30 and applied to a single control.
 */
package app.label.property;

import android.view.View;

import editor.EditorContext;
import editor.NumberProperty;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

import java.util.List;

import app.resource2.StringIds;

/**
 * 标签离缝距离属性类
 */
public class GapLengthProperty extends NumberProperty {

    private final CmActivity activity;

    public GapLengthProperty(CmActivity activity, EditorContext aParamsHelper) {
        // The 0.5f, 0 and 30 are passed to NumberProperty. The 0 and 30 match the clamp applied to
        // typed input and the range shown in the dialog hint.
        super(aParamsHelper, Integer.valueOf(StringIds.dzp_label_gaplength), 0.5f, 0, 30);
        this.activity = activity;
    }

    @Override
    public Object toValue(EditorLength el) {
        return el.getLengthValue();
    }

    @Override
    public float getValue() {
        // 获取控件的离缝距离
        return ((LabelControl) findControl(LabelControl.class)).getGapLength();
    }

    /**
     * Adds step to each LabelControl among the controls and skips any other kind of control; this
     * loop does no range check.
     */
    @Override
    public void shift(float step) {
        // 获取所有控件的离缝距离
        for (BaseControl c : (List<BaseControl>) getControls()) {
            if (c instanceof LabelControl) {
                LabelControl lc = (LabelControl) c;
                // 为控件按步长调整离缝距离
                lc.setGapLength(lc.getGapLength() + step);
            }
        }
    }

    @Override
    public void showEditor(View aButton, final String aValue) {
        // 构造值范围字符串
        String range = ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.formatRange(0, 30);
        // The hint puts the unit string and the formatted 0–30 range on two lines. The accepted
        // text is passed to applyGapLength.
        new InputDialog(ResourceStrings.getString(StringIds.dzp_label_gaplength), range, aValue, true,
                value -> applyGapLength(value)
        ).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    /**
     * The clamped value is shown in the field through updateValue and then written only to
     * getControl(), not to every selected control as shift does.
     */
    private void applyGapLength(String value) {
        // Starts at 30, but input that fails to parse returns early and leaves the control as it was.
        float gapLength = 30;
        // 解析用户输入的字符串，转换为数字
        try {
            // Example: input "45" is clamped to 30 and "-2" to 0 before either reaches the field
            // or the control.
            gapLength = FuzzyFloat.valueOf(value).value;
            if (gapLength < 0)
                gapLength = 0;
            else if (gapLength > 30)
                gapLength = 30;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        // 设置值到输入栏
        updateValue(gapLength);

        // 设置控件的离缝距离
        ((LabelControl) getControl()).setGapLength(gapLength);
    }

}
