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
 * Rotation of the selected elements (0, 90, 180, 270 degrees).
 */
public class CommonEditor extends BasePropertyController {
    public CommonEditor(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_rotate_90_cw, 0, "0°;90°;180°;270°") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof BaseControl) {
                        BaseControl c = (BaseControl) control;
                        c.setDirection(com.syrovia.common.DzBitmap.Direction.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        BaseControl c = (BaseControl) findControl(BaseControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getDirection().ordinal());
    }
}
