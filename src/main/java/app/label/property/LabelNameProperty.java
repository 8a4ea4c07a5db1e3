/*
 * Shows the label's localized name in a value row, and a click opens a dialog to rename it. A
 * non-empty entry sets both the label name and the international name and updates the row. An
 * empty entry shows a toast and changes nothing.
 */
package app.label.property;

import android.text.TextUtils;
import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.ActivityHelper;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;

/**
 * 标签名称属性类
 */
public class LabelNameProperty extends BasePropertyController {

    private final CmActivity activity;

    /**
     * While false, the rename dialog opens empty instead of prefilled with the current name. It
     * starts from the constructor argument and becomes true after the first accepted rename.
     */
    protected boolean nameEdited = false;

    public LabelNameProperty(CmActivity activity, EditorContext aControlHelper, boolean _nameEdited) {
        super(aControlHelper);
        this.activity = activity;
        nameEdited = _nameEdited;
        item = new ValueItem(null, StringIds.DzLabelEditor_label_name, null, true) {
            @Override
            public void onClick(View aThisItemView) {
                final LabelControl lc = (LabelControl) LabelNameProperty.this.findControl(LabelControl.class);
                String name = nameEdited ? lc.getLocalizedName() : null;
                new InputDialog(
                    ResourceStrings.getString(StringIds.DzLabelEditor_label_name),
                    ResourceStrings.getString(StringIds.wd_label_name_cant_empty),
                    name, false,
                    value -> applyName(lc, value)
                ).show(activity.getSupportFragmentManager(), "InputDialog");
            }

            private void applyName(LabelControl lc, String name) {
                if (TextUtils.isEmpty(name)) {
                    ActivityHelper.showToast(StringIds.wd_label_name_cant_empty);
                    return;
                }

                // Once a name is accepted, later dialogs open prefilled with the current name.
                nameEdited = true;
                lc.setLabelName(name);
                lc.setInternationalName(name);
                setValue(name);
            }

        };
    }

    @Override
    public void refreshValue(int aV) {
        LabelControl lc = (LabelControl) findControl(LabelControl.class);
        // Leaves the row unchanged when no LabelControl is found.
        if (lc != null) ((ValueItem) item).setValue(lc.getLocalizedName());
    }

}
