/*
 * Offers a three-way choice of where a barcode's human-readable text goes (index 0 none, 1 top, 2
 * bottom) and writes the chosen index as the text mode of every selected barcode control;
 * refreshValue shows the mode of the first barcode control found.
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

import java.util.List;

/**
 * Human-readable text of a barcode: none, above or below the bars.
 */
public class BarcodeTextProperty extends BasePropertyController {
    public BarcodeTextProperty(EditorContext context) {
        // With no hidden modes, all three choices are offered.
        this(context, null);
    }

    /**
     * hidden: text modes the barcode type cannot show (for EAN/UPC the text is never on top).
     */
    public BarcodeTextProperty(EditorContext context, List<Integer> hidden) {
        super(context);
        // Starts at index 0; hidden lists choice indexes to leave out, for example 1 for Top.
        item = new SeparateValueItem(StringIds.DzLabelEditor_showText_prop_name, 0, "None;Top;Bottom", hidden) {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                // Reselecting the current choice leaves the controls untouched.
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof BarcodeControl) {
                        BarcodeControl c = (BarcodeControl) control;
                        c.setTextMode(index);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        BarcodeControl c = (BarcodeControl) findControl(BarcodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getTextMode());
    }
}
