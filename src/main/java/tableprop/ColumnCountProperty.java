package tableprop;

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
 * Number of columns of a table (stepped).
 */
public class ColumnCountProperty extends NumberProperty {
    public ColumnCountProperty(EditorContext context) {
        super(context, StringIds.DzLabelEditor_colCount_prop_name, 1f, 1f, 50f, false);
    }

    @Override
    public float getValue() {
        return (float) ((TableControl) findControl(TableControl.class)).getColumnCount();
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof TableControl) {
                TableControl c = (TableControl) control;
                c.setColumnCount(Math.max(1, c.getColumnCount() + Math.round(units)));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        // Stepped only; no value dialog for this row.
    }
}
