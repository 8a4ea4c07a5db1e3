/*
 * Binds a segmented item, whose labels come from a single string resource, to
 * FontControl.AutoReturnMode. The segment index and the enum ordinal are used interchangeably in
 * both directions, so the label order must match the declaration order of the modes.
 */
package app.editor.props;

import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

public class AutoReturnProperty extends BasePropertyController {

    public AutoReturnProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_autoReturn_prop_name, 0, StringIds.DzLabelEditor_autoReturnMode_values) {
            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                // Reselecting the current segment returns early, so the controls are not set again
                // to the mode they already have.
                if (oldIndex == newIndex) return;
                // Example: newIndex 1 maps to the second declared mode, and an index beyond the
                // enum would throw.
                FontControl.AutoReturnMode mode = FontControl.AutoReturnMode.values()[newIndex];
                for (BaseControl control : getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setAutoReturn(mode);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int modFlags) {
        ((SeparateValueItem) item).setSelectedIndex(((FontControl) findControl(FontControl.class)).getAutoReturnMode().ordinal());
    }
}
