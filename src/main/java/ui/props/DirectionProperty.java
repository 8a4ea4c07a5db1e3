/*
 * Drives a four-segment selector of 0°, 90°, 180° and 270° whose segment index maps to
 * DzBitmap.Direction by ordinal. A change applies the chosen direction to every edited control,
 * and a LabelControl takes it as its print direction rather than its own direction. refreshValue
 * selects the segment for the current direction of the control that getControl returns.
 */
package ui.props;

import android.view.View;

import com.syrovia.common.DzBitmap;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;

/**
 * Direction of the edited controls, one segment per DzBitmap.Direction (ordinal order); for a
 * label it is the print direction.
 */
public class DirectionProperty extends BasePropertyController {
    public DirectionProperty(EditorContext context) {
        super(context);
        item = new SeparateValueItem(StringIds.DzLabelEditor_rotate_90_cw, 0, "0°;90°;180°;270°") {
            @Override
            protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                // Choosing the segment that is already selected, or an index below zero, changes
                // nothing.
                if (lastIndex == index || index < 0) return;
                // Index 1 picks values()[1], so the segment labels must stay in the same order as
                // the enum constants.
                DzBitmap.Direction direction = DzBitmap.Direction.values()[index];
                for (BaseControl control : getControls()) {
                    if (control instanceof LabelControl) {
                        ((LabelControl) control).setPrintDirection(direction);
                    } else {
                        control.setDirection(direction);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int flags) {
        BaseControl control = getControl();
        DzBitmap.Direction direction = control instanceof LabelControl
                ? ((LabelControl) control).getPrintDirection() : control.getDirection();
        ((SeparateValueItem) item).setSelectedIndex(direction.ordinal());
    }
}
