/*
 * Steps the corner radius of rectangle controls through ControlValueProperty, with a step of 0.25
 * mm and a range of 0 to 50 mm. get reads getCornerWidth to show the value, and set writes the
 * stepped result with setCornerWidth.
 */
package rectprop;

import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Corner radius (mm) of a rounded rectangle.
 */
public class RoundRectProperty extends ControlValueProperty<RectangleControl> {
    public RoundRectProperty(CmActivity activity, EditorContext context) {
        super(activity, context, RectangleControl.class, StringIds.DzLabelEditor_cornerWidth_prop_name, 0.25f, 0f, 50f);
    }

    @Override
    protected float get(RectangleControl c) {
        return c.getCornerWidth();
    }

    @Override
    protected void set(RectangleControl c, float value) {
        c.setCornerWidth(value);
    }
}
