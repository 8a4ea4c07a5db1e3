/*
 * Menu item that switches the selected QR-type code controls between QRCode, PDF417 and
 * DataMatrix. onChanged turns the picked index into a code type and writes its value() into every
 * QRCodeControl in the selection. refreshValue selects the entry at the first found control's code
 * type value(), so those values must match the positions 0 to 2 of the titles.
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
public class CodeTypeMenuItem extends BasePropertyController {

    /**
     * 二维码属性菜单项的定义
     */
    public CodeTypeMenuItem(EditorContext context) {
        super(context);

        // The titles are one semicolon-separated string in the order the index mapping below
        // expects.
        item = new SeparateValueItem(Integer.valueOf(StringIds.DzLabelEditor_barcodeType_prop_name), 0, "QRCode;PDF417;DataMatrix") {

            @Override
            protected void onChanged(View v, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                if (lastIndex == index) return;

                List<BaseControl> lControls = (List<BaseControl>) CodeTypeMenuItem.this.getControls();
                // Index 1 gives PDF417 and 2 gives DataMatrix; 0 or any other index falls back to
                // QRCode.
                QRCodeControl.CodeType codeType = (index == 1) ? QRCodeControl.CodeType.PDF417
                        : (index == 2) ? QRCodeControl.CodeType.DataMatrix : QRCodeControl.CodeType.QRCode;
                for (BaseControl control : lControls) {
                    if (control instanceof QRCodeControl) {
                        ((QRCodeControl) control).setCodeType(codeType.value());
                    }
                }
            }
        };
    }

    @Override
    public void refreshValue(int lastIndex) {
        QRCodeControl qc = (QRCodeControl) this.findControl(QRCodeControl.class);
        ((SeparateValueItem) item).setSelectedIndex((qc.getCodeType().value()));
    }
}
