/*
 * Menu item that sets the shape of the selected QR-type code controls from three choices: auto,
 * square and rectangle. When the selection changes, onChanged writes the chosen index into every
 * QRCodeControl among the selected controls. refreshValue shows the shape of the first
 * QRCodeControl found. Because writing uses the title index and reading uses the enum ordinal, the
 * title order must follow the order of the shape values.
 */
package editor.menu.code;

import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码、PDF417等二维码专属的菜单的定义
 */
public class CodeShapeMenuItem extends BasePropertyController {

    /**
     * 条码、二维码等二维码属性菜单项的定义
     */
    public CodeShapeMenuItem(EditorContext context) {
        super(context);

        List<String> lTitles = new ArrayList<String>();
        lTitles.add(ResourceStrings.getString(StringIds.DzLabelEditor_codeShape_auto));
        lTitles.add(ResourceStrings.getString(StringIds.DzLabelEditor_codeShape_square));
        lTitles.add(ResourceStrings.getString(StringIds.DzLabelEditor_codeShape_rectangle));

        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_codeShape_prop_name), 0, lTitles) {

            @Override
            protected void onChanged(View v, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                // Nothing is written when the same entry is chosen again.
                if (lastIndex == index) return;

                List<BaseControl> lControls = (List<BaseControl>) CodeShapeMenuItem.this.getControls();
                for (BaseControl control : lControls) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setDmCodeShape(index);
                    }
                }
            }
        };
    }

    /**
     * Text shown as the help tip for this property.
     */
    @Override
    public Object getTipContent() {

        return ResourceStrings.getString(StringIds.DzLabelEditor_shape_tip_content);
    }

    /**
     * The ordinal selects the title at the same position, so ordinal 2 selects the third title,
     * rectangle.
     */
    @Override
    public void refreshValue(int lastIndex) {
        // The first QRCodeControl found in the selection sets the shown shape.
        QRCodeControl qc = (QRCodeControl) this.findControl(QRCodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex(qc.getDmCodeShape().ordinal());
    }
}
