/*
 * Steps the width of a table's grid lines through ControlValueProperty, with a step of 0.25 mm and
 * a range of 0 to 5 mm. set writes the stepped value to the table control with setLineWidth.
 */
package tableprop;

import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Width (mm) of a table's grid lines.
 */
public class TableSizeProperty extends ControlValueProperty<TableControl> {
    public TableSizeProperty(CmActivity activity, EditorContext context) {
        super(activity, context, TableControl.class, StringIds.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 5f);
    }

    @Override
    protected float get(TableControl c) {
        return c.getCellSpacing();
    }

    @Override
    protected void set(TableControl c, float value) {
        c.setLineWidth(value);
    }
}
