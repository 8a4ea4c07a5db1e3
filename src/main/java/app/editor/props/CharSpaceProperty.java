/*
 * Edits the character spacing of selected font controls, either through a text dialog or by
 * shifting. The dialog text goes to applyInput, which parses it, truncates and clamps it to 0..10,
 * and then stores it with updateValue and on every FontControl. getValue reads the current spacing
 * from the control that findControl returns.
 */
package app.editor.props;

import android.text.TextUtils;
import android.view.View;

import app.resource2.StringIds;
import editor.EditorContext;
import editor.NumberProperty;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;

public class CharSpaceProperty extends NumberProperty {
    private final CmActivity mActivity;

    public CharSpaceProperty(CmActivity activity, EditorContext context) {
        super(context, StringIds.DzLabelEditor_charSpace_prop_name, 0.5f, 0, 10);
        this.mActivity = activity;
    }

    private void applyInput(String input) {
        int charSpace = 0;
        try {
            if (!TextUtils.isEmpty(input)) {
                FuzzyFloat mmValue = FuzzyFloat.valueOf(input);
                if (null != mmValue) {
                    // The cast truncates toward zero, so input 3.7 gives 3 and -0.5 gives 0, and a
                    // fractional spacing cannot be entered through the dialog.
                    charSpace = (int) mmValue.value;
                    if (charSpace < 0) {
                        charSpace = 0;
                    } else if (charSpace > 10) {
                        charSpace = 10;
                    }
                }
            }
        } catch (Throwable e) {
            // On a parse failure charSpace stays 0, so bad or empty input resets the spacing to 0
            // instead of keeping the old value.
            e.printStackTrace();
        }
        updateValue(charSpace);
        for (BaseControl control : getControls()) {
            if (control instanceof FontControl) {
                ((FontControl) control).setCharSpace(charSpace);
            }
        }
    }

    @Override
    public float getValue() {
        return ((FontControl) findControl(FontControl.class)).getCharSpace();
    }

    @Override
    public void showEditor(View view, String valueText) {
        new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_charSpace_prop_name), EditorLength.getRangeHint(0, 10), valueText, true, this::applyInput).show(mActivity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void shift(float value) {
        // shift adds value to each control's own spacing and does not apply the 0..10 clamp that
        // applyInput uses.
        for (BaseControl control : getControls()) {
            if (control instanceof FontControl) {
                ((FontControl) control).setCharSpace(((FontControl) control).getCharSpace() + value);
            }
        }
    }
}
