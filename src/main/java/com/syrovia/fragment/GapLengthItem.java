/*
 * Settings row for the printer's gap length: a tap opens an input dialog prefilled with the stored
 * length, and the entry is clamped, rounded and sent through the fragment's setGapLength with a
 * GapLengthCallback, while the row text updates at once.
 */
package com.syrovia.fragment;

import android.view.View;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;

class GapLengthItem extends ValueItem {
    final PrinterDetailFragment fragment;

    GapLengthItem(PrinterDetailFragment dlg, Object icon, Object nameValue, Object valueValue, boolean hasAccessoryView, double d_gaplength) {
        super(icon, nameValue, valueValue, hasAccessoryView);
        fragment = dlg;
        gapLength = d_gaplength;
    }

    @Override
    public void onClick(View view) {
        GapLengthItem thiz = this;
        InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.dzp_label_gaplength), null, FuzzyFloat.formatDouble(gapLength, 2), true,
                inputText -> thiz.onGapLengthInput(inputText));
        dialog.show(fragment.getChildFragmentManager(), "InputDialog");
    }

    private void onGapLengthInput(String input) {
        if (StringUtils.isEmpty(input)) {
            return;
        }

        float f;
        f = FuzzyFloat.parseFloatOrDefault(input, 0);
        // Empty input is ignored, unparsable text counts as 0, and values are held between 0 and
        // 30 mm.
        if (f < 0)
            f = 0;
        else if (f > 30)
            f = 30;

        // Converts to hundredths of a millimetre rounded to the nearest 50: 2.25 gives 225 + 25 =
        // 250, then 250 / 50 * 50 = 250, shown as 2.50 mm.
        int gapLength = ((int) (f * 100) + 25) / 50 * 50;
        fragment.setGapLength(gapLength, new GapLengthCallback(this));
        setValue(FuzzyFloat.formatDouble(gapLength / 100.0, 2) + ResourceStrings.getString(StringIds.str_mm));
    }

    private final double gapLength;
}
