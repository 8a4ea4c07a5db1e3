/*
 * A choice row that shows and sets the line type of the selected line controls.
 */
package lineprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Line type: solid, dashed or one of the diagonals.
 */
public class LineStyleProperty extends ControlChoiceProperty<LineControl, LineControl.LineType> {
    public LineStyleProperty(EditorContext context) {
        // Segment i sets the i-th LineType constant, so these labels must keep the enum's
        // declaration order and count.
        super(context, LineControl.class, LineControl.LineType.class, StringIds.DzLabelEditor_lineType_prop_name, "Solid;Dash;LB-RT;LT-RB");
    }

    @Override
    protected LineControl.LineType get(LineControl control) {
        return control.getLineType();
    }

    @Override
    protected void set(LineControl control, LineControl.LineType value) {
        control.setLineType(value);
    }
}
