/*
 * Binds a switch to the fill flag of rectangle controls. A change is written to every edited
 * control that is a RectangleControl, while refreshValue shows only the flag of the one
 * RectangleControl that findControl returns, so a mixed selection shows that control's state.
 */
package rectprop;

import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Whether a shape is filled.
 */
public class CornerProperty extends BasePropertyController {
    public CornerProperty(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_filled_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                for (BaseControl control : getControls()) {
                    // Other control kinds in a mixed selection are left untouched.
                    if (control instanceof RectangleControl) {
                        ((RectangleControl) control).setFilled(isOn);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((RectangleControl) findControl(RectangleControl.class)).isFilled());
    }
}
