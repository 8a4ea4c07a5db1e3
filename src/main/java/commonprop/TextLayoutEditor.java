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
 * Vertical alignment of the selected elements.
 */
public class TextLayoutEditor extends BasePropertyController {
    public TextLayoutEditor(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_verAlignment_prop_name, 0, "Top;Center;Bottom;Stretch") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof BaseControl) {
                        BaseControl c = (BaseControl) control;
                        c.setVerAlignment(BaseControl.VerticalAlignment.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        BaseControl c = (BaseControl) findControl(BaseControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getVerAlignment().ordinal());
    }
}
