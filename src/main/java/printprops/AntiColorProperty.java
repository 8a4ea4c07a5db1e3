/*
 * Binds a switch in the print settings to the inverted-print flag of the label control. Flipping
 * the switch writes setAntiColor on that control, and refreshValue reads isAntiColor back into the
 * switch, so it matches the label after any outside change.
 */
package printprops;

import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Prints the whole label inverted (white on black).
 */
public class AntiColorProperty extends BasePropertyController {
    public AntiColorProperty(EditorContext context) {
        super(context);
        // The switch is built in the off state, and refreshValue later sets its real state.
        item = new SwitcherItem(StringIds.dzp_print_anti_color, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                ((LabelControl) findControl(LabelControl.class)).setAntiColor(isOn);
            }
        };
    }

    @Override
    public Object getFooterHint() {
        return StringIds.wd_antiPrint_footerHint;
    }

    @Override
    public void refreshValue(int flags) {
        ((SwitcherItem) item).setChecked(((LabelControl) findControl(LabelControl.class)).isAntiColor());
    }
}
