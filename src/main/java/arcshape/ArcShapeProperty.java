/*
 * Binds a two-option choice row, listed as "Out;In", to the ArcAlignment of arc text controls; get
 * and set connect the ControlChoiceProperty base to the control's alignment.
 */
package arcshape;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Arc text alignment: text on the outside or the inside of the circle.
 */
public class ArcShapeProperty extends ControlChoiceProperty<ArcTextControl, ArcTextControl.ArcAlignment> {
    public ArcShapeProperty(EditorContext context) {
        super(context, ArcTextControl.class, ArcTextControl.ArcAlignment.class, StringIds.DzLabelEditor_str_arctext, "Out;In");
    }

    @Override
    protected ArcTextControl.ArcAlignment get(ArcTextControl control) {
        return control.getArcAlignment();
    }

    @Override
    protected void set(ArcTextControl control, ArcTextControl.ArcAlignment value) {
        control.setArcAlignment(value);
    }
}
