/*
 * Passes the Direction enum and the semicolon-separated labels to ControlChoiceProperty. get and
 * set translate between one control and that enum.
 */
package commonprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Rotation of the selected elements (0, 90, 180, 270 degrees).
 */
public class CommonEditor extends ControlChoiceProperty<BaseControl, com.syrovia.common.DzBitmap.Direction> {
    public CommonEditor(EditorContext context) {
        super(context, BaseControl.class, com.syrovia.common.DzBitmap.Direction.class, StringIds.DzLabelEditor_rotate_90_cw, "0°;90°;180°;270°");
    }

    @Override
    protected com.syrovia.common.DzBitmap.Direction get(BaseControl control) {
        // Reads the control's current direction.
        return control.getDirection();
    }

    @Override
    protected void set(BaseControl control, com.syrovia.common.DzBitmap.Direction value) {
        // Writes the chosen direction onto one control.
        control.setDirection(value);
    }
}
