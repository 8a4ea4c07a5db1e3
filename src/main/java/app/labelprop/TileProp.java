/*
 * Binds a switch to the tile flag of image controls. Toggling it sets the flag on every selected
 * ImageControl, and refreshValue shows the flag of the first one found.
 */
package app.labelprop;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;

import java.util.List;

public class TileProp extends BasePropertyController {
    public TileProp(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_isTile_prop_name, false) {
            @Override
            protected void onChanged(View v, boolean isChecked, IOSStyleView.OnChangeType type) {
                for (BaseControl ct : (List<BaseControl>) getControls()) {
                    if (ct instanceof ImageControl) {
                        ((ImageControl) ct).setTile(isChecked);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int changeMode) {
        // findControl must return an ImageControl here; in a mixed selection the switch reflects
        // only the first one.
        ImageControl ct = (ImageControl) findControl(ImageControl.class);
        ((SwitcherItem) item).setChecked(ct.isTile());
    }
}
