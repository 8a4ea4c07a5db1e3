package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.AlertListFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

/**
 * Sheet at the bottom listing choices above a cancel button; a tapped choice goes to the listener
 * and closes the sheet.
 */
public class AlertListDialog extends DzDialogFragment {

    private final String title;
    private final List items;
    private final int textColor;
    private final AlertListFragment.ItemClickListener listener;

    /**
     * Used by the fragment manager when it re-creates the dialog; with no
     * listener a tap only closes it.
     */
    public AlertListDialog() {
        this(null, null, 0, null);
    }

    public AlertListDialog(String title, List items, int textColor, AlertListFragment.ItemClickListener listener) {
        this.title = title;
        this.items = items;
        this.textColor = textColor;
        this.listener = listener;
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
    protected boolean hasMessageButton() {
        return false;
    }

    @Override
    protected Fragment createContentFragment() {
        return new AlertListFragment(items, textColor, position -> onItemClick(position));
    }

    private void onItemClick(int position) {
        if (listener != null)
            listener.onItemClick(position);
        dismiss();
    }
}
