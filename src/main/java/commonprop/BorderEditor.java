/*
 * A switch item shows the anti-color flag and sets that flag on every selected control when it is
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
 * Prints the selected elements inverted (white on black).
 */
public class BorderEditor extends BasePropertyController {
    public BorderEditor(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.dzp_print_anti_color, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                // Applies the new state to each selected control, whatever state it had before.
                for (BaseControl control : getControls()) {
                    if (control instanceof BaseControl) {
                        ((BaseControl) control).setAntiColor(isOn);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((BaseControl) findControl(BaseControl.class)).isAntiColor());
    }
}
