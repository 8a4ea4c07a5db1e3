/*
 * Shows the label's print direction in the inherited direction selector by selecting the row whose
 * index equals the direction's enum ordinal.
 */
package app.label.property;

import editor.EditorContext;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.SeparateValueItem;

import ui.props.DirectionProperty;

/**
 * 打印方向属性类
 */
public class LabelAlignProperty extends DirectionProperty {

    public LabelAlignProperty(EditorContext aControlHelper) {
        super(aControlHelper);
    }

    @Override
    public void refreshValue(int aV) {
        ((SeparateValueItem) item).setSelectedIndex(((LabelControl) findControl(LabelControl.class)).getPrintDirection().ordinal());
    }

}
