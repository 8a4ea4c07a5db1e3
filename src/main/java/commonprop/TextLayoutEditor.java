/*
 * Passes the VerticalAlignment enum and the four semicolon-separated labels to
 * ControlChoiceProperty. get and set translate between one control and that enum.
 */
package commonprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Vertical alignment of the selected elements.
 */
public class TextLayoutEditor extends ControlChoiceProperty<BaseControl, BaseControl.VerticalAlignment> {
    public TextLayoutEditor(EditorContext context) {
        super(context, BaseControl.class, BaseControl.VerticalAlignment.class, StringIds.DzLabelEditor_verAlignment_prop_name, "Top;Center;Bottom;Stretch");
    }

    @Override
    protected BaseControl.VerticalAlignment get(BaseControl control) {
        // Reads the control's current vertical alignment.
        return control.getVerAlignment();
    }

    @Override
    protected void set(BaseControl control, BaseControl.VerticalAlignment value) {
        // Writes the chosen vertical alignment onto one control.
        control.setVerAlignment(value);
    }
}
