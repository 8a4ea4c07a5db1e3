/*
 * Shows the barcode type of the selection and, on click, opens the host's option menu listing
 * every BarcodeType. The chosen index is applied to all selected barcode controls, and the shown
 * value is then refreshed. The host is the first barcode control's style manager, and nothing
 * opens without one.
 */
package barcodesize;

import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ValueItem;

import java.util.Arrays;
import java.util.List;

import app.resource2.StringIds;
import editing.ControlEditor;
import editor.BasePropertyController;
import editor.EditorContext;
import listener.RibbonListener;

/**
 * Barcode type of the selected barcodes, chosen from the host's option menu.
 */
public class BarcodeSizeProperty extends BasePropertyController {
    public BarcodeSizeProperty(EditorContext context) {
        super(context);
        item = new ValueItem(null, StringIds.DzLabelEditor_barcodeType_prop_name, null, true) {
            @Override
            public void onClick(View view) {
                BarcodeControl first = (BarcodeControl) findControl(BarcodeControl.class);
                RibbonListener host = first == null ? null : first.getStyleManager();
                if (host == null) {
                    return;
                }
                // The host's option menu lists BarcodeType items.
                List<BarcodeControl.BarcodeType> names = Arrays.asList(BarcodeControl.BarcodeType.values());
                // The menu preselects the first control's current type by its ordinal, which
                // matches its position in names because both come from values().
                host.showOptionMenu(first, StringIds.DzLabelEditor_barcodeType_prop_name, names, first.getBarcodeType().ordinal(), new ControlEditor.ValueCallback() {
                    @Override
                    public void onValue(Object sender, Object value) {
                        IntValue index = IntValue.parseValue(value);
                        // Rejects a value that does not parse or lies outside the list, such as -1
                        // or names.size(); index 2 picks values()[2].
                        if (index == null || index.value < 0 || index.value >= names.size()) {
                            return;
                        }
                        for (BaseControl control : getControls()) {
                            if (control instanceof BarcodeControl) {
                                ((BarcodeControl) control).setBarcodeType(BarcodeControl.BarcodeType.values()[index.value]);
                            }
                        }
                        // Redraws the item so it shows the newly set type.
                        refreshValue(2);
                    }

                    @Override
                    public void onCancel(Object sender) {
                    }
                });
            }
        };
    }

    /**
     * Shows the toString of the first barcode control's type, so such a control must be in the
     * selection.
     */
    @Override
    public void refreshValue(int flags) {
        ((ValueItem) item).setValue(((BarcodeControl) findControl(BarcodeControl.class)).getBarcodeType().toString());
    }
}
