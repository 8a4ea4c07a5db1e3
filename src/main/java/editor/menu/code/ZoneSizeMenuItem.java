/*
 * Menu item that sets the quiet zone size of the selected QR-type code controls. The titles come
 * from a string resource. onChanged writes ZoneSize.values()[index] into every QRCodeControl in
 * the selection. refreshValue selects the ordinal of the first found control's zone size.
 */
package editor.menu.code;

import android.view.View;

import app.resource2.StringIds;
import editor.BasePropertyController;
import editor.EditorContext;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import java.util.List;

/**
 * 二维码、PDF417等二维码专属的菜单的定义
 */
public class ZoneSizeMenuItem extends BasePropertyController {

    /**
     * 二维码属性菜单项的定义
     */
    public ZoneSizeMenuItem(EditorContext context) {
        super(context);

        // The entries come from a resource id, so their count and order must line up with the
        // ZoneSize constants for the index lookup below.
        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_zoneSize_prop_name), 0, Integer.valueOf(StringIds.DzLabelEditor_zoneSize_values)) {
            @Override
            protected void onChanged(View v, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;

                for (BaseControl control : (List<BaseControl>) ZoneSizeMenuItem.this.getControls()) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setZoneSize(QRCodeControl.ZoneSize.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int lastIndex) {
        QRCodeControl qc = (QRCodeControl) this.findControl(QRCodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex((qc.getZoneSize().ordinal()));
    }
}
