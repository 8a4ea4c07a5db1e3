/*
 * Binds the height value to each control: get reads the displayed height, and set sizes the
 * control along its axis.
 */
package commonprop;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.CmActivity;

import app.resource2.StringIds;
import editor.ControlValueProperty;
import editor.EditorContext;

/**
 * Height (mm) of the selected elements.
 */
public class LayoutEditor extends ControlValueProperty<BaseControl> {
    public LayoutEditor(CmActivity activity, EditorContext context) {
        super(activity, context, BaseControl.class, StringIds.wd_height_prop_name, 0.5f, 0f, 999999f);
    }

    @Override
    protected float get(BaseControl c) {
        return c.getDisplayHeight();
    }

    @Override
    protected void set(BaseControl c, float value) {
        c.setSizeAlongAxis(value);
    }

    /**
     * Steps each selected control from its own current height, never going below 0.5; for example,
     * a height of 1.0 shifted by -2 becomes 0.5.
     */
    @Override
    public void shift(float units) {
        for (BaseControl c : getControls()) {
            c.setSizeAlongAxis(Math.max(0.5f, c.getDisplayHeight() + units));
        }
    }
}
