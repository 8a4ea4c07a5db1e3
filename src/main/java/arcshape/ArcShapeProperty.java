package arcshape;

import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Arc text alignment: text on the outside or the inside of the circle.
 */
public class ArcShapeProperty extends BasePropertyController {
    public ArcShapeProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_str_arctext, 0, "Out;In") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof ArcTextControl) {
                        ArcTextControl c = (ArcTextControl) control;
                        c.setArcAlignment(ArcTextControl.ArcAlignment.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        ArcTextControl c = (ArcTextControl) findControl(ArcTextControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getArcAlignment().ordinal());
    }
}
