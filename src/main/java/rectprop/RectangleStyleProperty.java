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
 * Shape of a rectangle element.
 */
public class RectangleStyleProperty extends BasePropertyController {
    public RectangleStyleProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_label_figure_shape, 0, "Rectangle;Round;Ellipse;Circle") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof RectangleControl) {
                        RectangleControl c = (RectangleControl) control;
                        c.setRectangleType(RectangleControl.RectangleType.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        RectangleControl c = (RectangleControl) findControl(RectangleControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getRectangleType().ordinal());
    }
}
