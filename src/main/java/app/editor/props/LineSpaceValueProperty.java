/*
 * Shows the custom line spacing of font controls as a plain number in mm and edits it with a text
 * dialog. The item's value holds a float: the constructor and refreshValue take it from a
 * FuzzyFloat spacing and use 0 for any other kind. applyInput stores the parsed input, reads it
 * back and sets it on every FontControl.
 */
package app.editor.props;

import android.text.TextUtils;
import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

public class LineSpaceValueProperty extends BasePropertyController {
    public LineSpaceValueProperty(CmActivity activity, EditorContext context) {
        // Construction needs findControl to return a FontControl, because the spacing is read
        // right after this call.
        super(context);
        // Initial value: a FuzzyFloat spacing gives its number; any other spacing starts the item
        // at 0.
        Object spacing = ((FontControl) findControl(FontControl.class)).getLineSpaceValue();
        float lineSpace = 0.0f;
        if (spacing instanceof FuzzyFloat) {
            lineSpace = ((FuzzyFloat) spacing).value;
        }
        item = new ValueItem(null, StringIds.DzLabelEditor_lineSpace_prop_name, lineSpace, true) {
            private void applyInput(String input) {
                float lineSpace = 0.0f;
                if (!TextUtils.isEmpty(input)) {
                    try {
                        FuzzyFloat mmValue = FuzzyFloat.valueOf(input);
                        // Input that fails to parse leaves lineSpace at 0, and unlike
                        // LineSpaceItem no 0..100 clamp is applied.
                        lineSpace = mmValue.value;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                setValue(lineSpace);
                // The cast needs value to hold a Float after setValue.
                lineSpace = (float) value;
                for (BaseControl control : getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setLineSpace(lineSpace);
                    }
                }
            }

            @Override
            protected Object getValueText() {
                return FuzzyFloat.formatFloat((float) value, 2) + " " + ResourceStrings.getString(StringIds.DzLabelEditor_str_mm);
            }

            @Override
            public void onClick(View view) {
                // The dialog is prefilled with the plain string form of value, so 1.5 appears as
                // "1.5", while the item shows two decimals and the unit.
                new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_lineSpace_prop_name), ResourceStrings.getString(StringIds.DzLabelEditor_general_hint_mm), "" + value, true, this::applyInput).show(activity.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void refreshValue(int modFlags) {
        Object spacing = ((FontControl) findControl(FontControl.class)).getLineSpaceValue();
        ((ValueItem) item).setValue(spacing instanceof FuzzyFloat ? ((FuzzyFloat) spacing).value : 0.0f);
    }
}
