/*
 * Steps a table's column count in whole steps from 1 to 50 through ControlValueProperty. The value
 * travels as a float, so set rounds it before calling setColumnCount; for example, 2.9999 becomes
 * 3.
 */
package tableprop;

import com.syrovia.editor.label.control.TableControl;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Number of columns of a table (stepped).
 */
public class ColumnCountProperty extends ControlValueProperty<TableControl> {
    public ColumnCountProperty(EditorContext context) {
        super(null, context, TableControl.class, StringIds.DzLabelEditor_colCount_prop_name, 1f, 1f, 50f);
    }

    @Override
    protected float get(TableControl c) {
        return c.getColumnCount();
    }

    @Override
    protected void set(TableControl c, float value) {
        c.setColumnCount(Math.round(value));
    }
}
