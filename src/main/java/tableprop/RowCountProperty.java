/*
 * Steps a table's row count in whole steps from 1 to 50 through ControlValueProperty. The value
 * arrives as a float, so set rounds it to the nearest integer before calling setRowCount; for
 * example, 4.6 becomes 5.
 */
package tableprop;

import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Number of rows of a table.
 */
public class RowCountProperty extends ControlValueProperty<TableControl> {
    public RowCountProperty(CmActivity activity, EditorContext context) {
        super(activity, context, TableControl.class, StringIds.DzLabelEditor_rowCount_prop_name, 1f, 1f, 50f);
    }

    @Override
    protected float get(TableControl c) {
        return c.getRowCount();
    }

    @Override
    protected void set(TableControl c, float value) {
        c.setRowCount(Math.round(value));
    }
}
