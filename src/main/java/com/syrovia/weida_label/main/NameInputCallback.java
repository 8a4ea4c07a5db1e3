package com.syrovia.weida_label.main;

import android.app.Activity;

import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;

class NameInputCallback extends DzActivity.Listener {

    final MainActivity mainActivity;

    NameInputCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        if (data instanceof String) {
            String name = (String)data;
            // The name must pass isValidName before renameLabel runs. Only a successful rename
            // restores the selection mode, marks the label dirty and refreshes the texts.
            if (StringUtils.isValidName(name) && mainActivity.labelView.renameLabel(name)) {
                mainActivity.labelView.getSelectionManager().select(mainActivity.selectionMode);
                mainActivity.labelView.markDirty(true);
                mainActivity.updateTexts();
            }
        }
    }
}
