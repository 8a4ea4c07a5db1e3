/*
 * Progress callback that asks the item's fragment to refresh the gap length on every progress
 * report, whatever its status.
 */
package com.syrovia.fragment;

import com.syrovia.printer.IDzPrinter;

class GapLengthCallback implements IDzPrinter.ProgressCallback {
    GapLengthCallback(GapLengthItem item) {
        this.item = item;
    }

    @Override
    public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
        item.fragment.refreshGapLength();
    }

    final GapLengthItem item;
}
