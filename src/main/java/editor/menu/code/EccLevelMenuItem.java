/*
 * Menu item that sets the error correction level of the selected QR-type code controls from four
 * choices, low to higher. The titles are joined into one semicolon-separated string. onChanged
 * takes EccLevel.values()[index] for every QRCodeControl in the selection. refreshValue selects
 * the ordinal of the first found control's level, so the title order must equal the enum order. An
 * index past the last level throws ArrayIndexOutOfBoundsException.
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

import java.util.List;

/**
 * 二维码、PDF417等二维码专属的菜单的定义
 */
public class EccLevelMenuItem extends BasePropertyController {

    /**
     * 二维码属性菜单项的定义
     */
    public EccLevelMenuItem(EditorContext context) {
        super(context);

        // Builds "low;common;high;higher" from localized strings, with ";" only between entries so
        // no empty entry is produced.
        String lTitles = "";
        lTitles += ResourceStrings.getString(StringIds.DzLabelEditor_eccLevel_values_low);
        lTitles += ";" + ResourceStrings.getString(StringIds.DzLabelEditor_eccLevel_values_common);
        lTitles += ";" + ResourceStrings.getString(StringIds.DzLabelEditor_eccLevel_values_high);
        lTitles += ";" + ResourceStrings.getString(StringIds.DzLabelEditor_eccLevel_values_higher);

        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_eccLevel_prop_name), 0, lTitles) {

            @Override
            protected void onChanged(View v, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;

                List<BaseControl> lControls = (List<BaseControl>) EccLevelMenuItem.this.getControls();
                for (BaseControl control : lControls) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setEccLevel(QRCodeControl.EccLevel.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int lastIndex) {
        QRCodeControl qc = (QRCodeControl) this.findControl(QRCodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex((qc.getEccLevel().ordinal()));
    }
}
