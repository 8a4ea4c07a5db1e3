/*
 * Binds a switch row in the label editor to the label's horizontal-flip flag. Toggling the switch
 * writes the flag, and refreshValue reads it back.
 */
package app.label.property;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.SwitcherItem;

import app.resource2.StringIds;

/**
 * 内容水平翻转属性类
 */
public class FlipHorizontalProperty extends BasePropertyController {

    public FlipHorizontalProperty(EditorContext aControlHelper) {
        this(aControlHelper, StringIds.dzp_print_flip_horizontally);
    }

    public FlipHorizontalProperty(EditorContext aControlHelper, int aResId) {
        super(aControlHelper);
        // The switch starts unchecked, so refreshValue must run to show the real state. A toggle
        // writes only to the control returned by findControl, not to every selected control.
        item = new SwitcherItem(null, Integer.valueOf(aResId), false) {
            @Override
            protected void onChanged(View aThisItemView, boolean aNewState, OnChangeType aChangeType) {
                ((LabelControl) FlipHorizontalProperty.this.findControl(LabelControl.class)).setHorFlip(aNewState);
            }
        };
    }

    @Override
    public void refreshValue(int aV) {
        ((SwitcherItem)item).setChecked(((LabelControl) findControl(LabelControl.class)).isHorFlip());
    }

}
