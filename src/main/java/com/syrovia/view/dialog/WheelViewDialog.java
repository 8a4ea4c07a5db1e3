/*
 * The index argument seeds both the wheel fragment and current. The fragment's callback overwrites
 * current each time it reports a row, and confirm reads current, hands it to any listener and
 * dismisses the sheet.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.WheelViewFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

import app.resource2.StringIds;

/**
 * Sheet at the bottom with a wheel over items; confirm hands the row on the wheel to the listener.
 */
public class WheelViewDialog extends DzDialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final String title;
    private final int index;
    private final List items;
    private final OnItemSelectedListener listener;
    private int current;

    /**
     * With no listener and no items, confirm only dismisses the sheet.
     */
    public WheelViewDialog() {
        this(null, 0, null, null);
    }

    public WheelViewDialog(String title, int index, List items, OnItemSelectedListener listener) {
        this.title = title;
        this.index = index;
        this.items = items;
        this.listener = listener;
        // current starts at index, so confirming without turning the wheel hands back the initial
        // row.
        this.current = index;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getStyleValue() {
        return DialogStyle.ActionSheet.getValue();
    }

    @Override
    protected String getMessage() {
        return getString(StringIds.DzCommon_confirm);
    }

    @Override
    protected Fragment createContentFragment() {
        // index sets the row the wheel starts on. The lambda keeps the latest row the fragment
        // reports, for confirm to read.
        return new WheelViewFragment(index, items, i -> current = i);
    }

    @Override
    protected void confirm() {
        if (listener != null)
            listener.onItemSelected(current);
        dismiss();
    }
}
