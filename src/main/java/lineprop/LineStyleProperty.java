package lineprop;

import android.view.View;

import com.syrovia.editor.label.control.*;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Line type: solid, dashed or one of the diagonals.
 */
public class LineStyleProperty extends BasePropertyController {
    public LineStyleProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_lineType_prop_name, 0, "Solid;Dash;LB-RT;LT-RB") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;
                for (BaseControl control : getControls()) {
                    if (control instanceof LineControl) {
                        LineControl c = (LineControl) control;
                        c.setLineType(LineControl.LineType.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        LineControl c = (LineControl) findControl(LineControl.class);
        ((SeparateValueItem) item).setSelectedIndex(c.getLineType().ordinal());
    }
}
