/*
 * Binds a switch item to the auto-height flag of font controls: toggling the switch sets the flag
 * on every FontControl among getControls(), and refreshValue reads the flag back from the control
 * that findControl returns.
 */
package app.editor.props;

import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitcherItem;

public class AutoHeightProperty extends BasePropertyController {
    public AutoHeightProperty(EditorContext context) {
        super(context);
        item = new SwitcherItem(StringIds.DzLabelEditor_autoHeight_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType changeType) {
                for (BaseControl control : getControls()) {
                    // Controls of other types in the selection are skipped, so a mixed selection
                    // changes only its font controls.
                    if (control instanceof FontControl) {
                        ((FontControl) control).setAutoHeight(isOn);
                    }
                }
            }
        };
    }

    @Override
    public Object getFooterHint() {
        return StringIds.wd_autoHeight_footerHint;
    }

    /**
     * modFlags is ignored; the switch mirrors only the one control found by type.
     */
    @Override
    public void refreshValue(int modFlags) {
        ((SwitcherItem) item).setChecked(((FontControl) findControl(FontControl.class)).isAutoHeight());
    }
}
