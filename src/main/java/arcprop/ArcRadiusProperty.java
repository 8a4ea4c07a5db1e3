/*
 * Binds a numeric row to the line width of arc text controls; the ControlValueProperty base reads
 * the value through get and writes it through set.
 */
package arcprop;

import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Width (mm) of the circle drawn around arc text.
 */
public class ArcRadiusProperty extends ControlValueProperty<ArcTextControl> {
    public ArcRadiusProperty(CmActivity activity, EditorContext context) {
        super(activity, context, ArcTextControl.class, StringIds.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 5f);
    }

    @Override
    protected float get(ArcTextControl c) {
        return c.getLineWidth();
    }

    @Override
    protected void set(ArcTextControl c, float value) {
        c.setLineWidth(value);
    }
}
