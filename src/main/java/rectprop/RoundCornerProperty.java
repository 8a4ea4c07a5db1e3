/*
 * Steps the border width of rectangle controls through ControlValueProperty, with a step of 0.25
 * mm and a range of 0 to 20 mm. get reads getLineWidth to show the value, and set writes the
 * stepped result with setLineWidth.
 */
package rectprop;

import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Border width (mm) of a shape.
 */
public class RoundCornerProperty extends ControlValueProperty<RectangleControl> {
    public RoundCornerProperty(CmActivity activity, EditorContext context) {
        super(activity, context, RectangleControl.class, StringIds.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 20f);
    }

    @Override
    protected float get(RectangleControl c) {
        return c.getLineWidth();
    }

    @Override
    protected void set(RectangleControl c, float value) {
        c.setLineWidth(value);
    }
}
