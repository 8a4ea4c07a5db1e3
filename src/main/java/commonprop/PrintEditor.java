/*
 * A switch item shows the printing flag and sets that flag on every selected control when it is
 * turned. refreshValue shows the flag of the single control that findControl returns, so with a
 * mixed selection the switch reflects only that control.
 */
package commonprop;

import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Whether the selected elements are printed.
 */
public class PrintEditor extends BasePropertyController {
    public PrintEditor(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_printing_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                // Applies the new printing state to each selected control, whatever state it had
                // before.
                for (BaseControl control : getControls()) {
                    if (control instanceof BaseControl) {
                        ((BaseControl) control).setPrinting(isOn);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((BaseControl) findControl(BaseControl.class)).isPrinting());
    }
}
