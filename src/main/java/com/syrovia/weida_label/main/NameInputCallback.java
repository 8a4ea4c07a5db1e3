package com.syrovia.weida_label.main;

import android.app.Activity;

import com.syrovia.cloud.label.OpenedLabels;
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
            // The result is the path of the chosen template. Only a successful open restores the
            // selection mode, marks the label dirty and refreshes the texts.
            if (!StringUtils.isEmpty(name) && mainActivity.labelView.openLabel(name)) {
                OpenedLabels.onLabelOpened(name);
                if (mainActivity.selectionMode != null) mainActivity.labelView.getSelectionManager().setSelectionMode(mainActivity.selectionMode);
                mainActivity.labelView.setDirty(true);
                mainActivity.updateTexts();
            }
        }
    }
}
