/*
 * A switch item shows the movement lock and sets the lock on every selected control when it is
 * turned. refreshValue shows the lock state of the single control that findControl returns, so
 * with a mixed selection the switch reflects only that control.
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
 * Locks the position of the selected elements.
 */
public class LockEditor extends BasePropertyController {
    public LockEditor(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_lockMovement_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                // Applies the new lock state to each selected control, whatever state it had
                // before.
                for (BaseControl control : getControls()) {
                    if (control instanceof BaseControl) {
                        ((BaseControl) control).setLockMovement(isOn);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((BaseControl) findControl(BaseControl.class)).isMovementLocked());
    }
}
