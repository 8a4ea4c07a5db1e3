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
 * Width (mm) of a table's first column; stepping changes every column.
 */
public class ColumnCountProperty extends NumberProperty {
    public ColumnCountProperty(EditorContext context) {
        super(context, StringIds.DzLabelEditor_column_width, 0.5f, 1f, 1000f, false);
    }

    @Override
    public float getValue() {
        return (float) ((TableControl) findControl(TableControl.class)).getColumnWidth(1);
    }

    @Override
    public void shift(float units) {
        for (BaseControl control : getControls()) {
            if (control instanceof TableControl) {
                TableControl c = (TableControl) control;
                for (int i = 1; i <= c.getColumnCount(); i++) c.setColumnWidth(i, Math.max(1f, c.getColumnWidth(i) + units));
            }
        }
    }

    @Override
    public void showEditor(View view, String value) {
        // Stepped only; no value dialog for this row.
    }
}
