/*
 * Shows a three-choice segmented item for the color mode of image controls and keeps it in step
 * with them. The menu has three labels while the color mode enum is indexed by ordinal, so each
 * direction shifts the index to skip ordinal 1.
 */
package app.labelprop;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

import java.util.List;

public class ColorModeProp extends BasePropertyController {
    public ColorModeProp(EditorContext context) {
        super(context);

        StringBuilder sb = new StringBuilder();
        sb.append(ResourceStrings.getString(StringIds.DzLabelEditor_label_original)).append(";");
        sb.append(ResourceStrings.getString(StringIds.DzLabelEditor_colorMode_values_bw)).append(";");
        sb.append(ResourceStrings.getString(StringIds.DzLabelEditor_colorMode_values_half));

        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_colorMode_prop_name), 0, sb.toString()) {
            @Override
            protected Object getValueObject() {
                return null;
            }

            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                if (oldIndex == newIndex) {
                    return;
                }

                // Menu index 0 keeps ordinal 0, while indexes 1 and 2 become ordinals 2 and 3;
                // that mode is then set on every selected ImageControl.
                if (newIndex > 0) {
                    ++newIndex;
                }

                for (BaseControl ct : (List<BaseControl>) getControls()) {
                    if (ct instanceof ImageControl) {
                        ((ImageControl) ct).setColorMode(ImageControl.ColorMode.values()[newIndex]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int changeMode) {
        // Only the first ImageControl found sets the selection, so a mixed selection shows that
        // control's mode; one must be found, as it is used without a null check.
        ImageControl ct = (ImageControl) findControl(ImageControl.class);
        int selectIndex = ct.getColorMode().ordinal();
        // Reverses the shift: ordinal 2 shows as index 1 and ordinal 3 as index 2, and ordinal 1
        // also steps down to index 0.
        if (selectIndex > 0) {
            --selectIndex;
        }
        ((SeparateValueItem) item).setSelectedIndex(selectIndex);
    }
}
