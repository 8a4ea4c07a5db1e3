/*
 * Shows a switch for start/stop character visibility. Turning it applies the new state to every
 * selected barcode control, and refreshValue sets the switch from the first barcode control found.
 */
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
 * Whether a barcode shows its start/stop characters (CODE-39, CODABAR).
 */
public class BarcodeTextModeProperty extends BasePropertyController {
    public BarcodeTextModeProperty(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_showStartStop_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                // Non-barcode controls in a mixed selection are skipped.
                for (BaseControl control : getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setStartStopVisible(isOn);
                    }
                }
            }
        };
    }

    /**
     * Needs at least one barcode control in the selection, since findControl's result is cast and
     * used directly.
     */
    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((BarcodeControl) findControl(BarcodeControl.class)).isStartStopVisible());
    }
}
