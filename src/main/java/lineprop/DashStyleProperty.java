/*
 * A number row for the gap between dashes on the selected line controls; steps keep it at 0 or
 * above, and typed values are clamped to 0..20.
 */
package lineprop;

import com.syrovia.editor.label.control.LineControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Gap (mm) between the dashes of a dashed line.
 */
public class DashStyleProperty extends ControlValueProperty<LineControl> {
    public DashStyleProperty(CmActivity activity, EditorContext context) {
        // A step of 0.25 over 0..20 gives stepper positions 0 to 80.
        super(activity, context, LineControl.class, StringIds.DzLabelEditor_dashGap_prop_name, 0.25f, 0f, 20f);
    }

    @Override
    protected float get(LineControl c) {
        return c.getDashGap();
    }

    @Override
    protected void set(LineControl c, float value) {
        c.setDashGap(value);
    }
}
