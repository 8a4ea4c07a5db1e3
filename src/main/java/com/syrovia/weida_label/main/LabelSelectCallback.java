/*
 * Handles the OK result of a label selection screen by loading the returned label into the main
 * activity's label view.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;

class LabelSelectCallback extends DzActivity.Listener {

    final MainActivity mainActivity;

    LabelSelectCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        // The placement count is reset on every OK result, even when the data is not a label or
        // loading fails.
        mainActivity.placementCount = 0;
        if (data instanceof LabelControl) {
            LabelControl labelControl = (LabelControl)data;
            if (mainActivity.labelView.loadLabel(labelControl)) {
                // Texts are refreshed between beginChange and endChange only after a successful
                // replace.
                mainActivity.labelView.beginChange();
                mainActivity.updateTexts();
                mainActivity.labelView.endChange();
            }
        }
    }
}
