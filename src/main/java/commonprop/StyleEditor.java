/*
 * Passes the HorizontalAlignment enum and the four semicolon-separated labels to
 * ControlChoiceProperty. get and set translate between one control and that enum.
 */
package commonprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Horizontal alignment of the selected elements.
 */
public class StyleEditor extends ControlChoiceProperty<BaseControl, BaseControl.HorizontalAlignment> {
    public StyleEditor(EditorContext context) {
        super(context, BaseControl.class, BaseControl.HorizontalAlignment.class, StringIds.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, "Left;Center;Right;Stretch");
    }

    @Override
    protected BaseControl.HorizontalAlignment get(BaseControl control) {
        // Reads the control's current horizontal alignment.
        return control.getHorAlignment();
    }

    @Override
    protected void set(BaseControl control, BaseControl.HorizontalAlignment value) {
        // Writes the chosen horizontal alignment onto one control.
        control.setHorAlignment(value);
    }
}
