package barcodeprop;

import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Alignment of a barcode's human-readable text.
 */
public class BarcodeGuardProperty extends BasePropertyController {
    public BarcodeGuardProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, 0, "Left;Center;Right;Stretch") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof BarcodeControl) {
                        BarcodeControl c = (BarcodeControl) control;
                        c.setTextAlignment(BaseControl.HorizontalAlignment.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        BarcodeControl c = (BarcodeControl) findControl(BarcodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getTextAlignment().ordinal());
    }
}
