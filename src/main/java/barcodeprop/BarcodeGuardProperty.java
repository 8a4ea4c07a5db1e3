/*
 * Binds the text alignment of the selected barcode controls to a four-choice editor item listing
 * Left, Center, Right and Stretch; get and set read and write each control's text alignment
 * through ControlChoiceProperty.
 */
package barcodeprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Alignment of a barcode's human-readable text.
 */
public class BarcodeGuardProperty extends ControlChoiceProperty<BarcodeControl, BaseControl.HorizontalAlignment> {
    public BarcodeGuardProperty(EditorContext context) {
        super(context, BarcodeControl.class, BaseControl.HorizontalAlignment.class, StringIds.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, "Left;Center;Right;Stretch");
    }

    @Override
    protected BaseControl.HorizontalAlignment get(BarcodeControl control) {
        return control.getTextAlignment();
    }

    @Override
    protected void set(BarcodeControl control, BaseControl.HorizontalAlignment value) {
        control.setTextAlignment(value);
    }
}
