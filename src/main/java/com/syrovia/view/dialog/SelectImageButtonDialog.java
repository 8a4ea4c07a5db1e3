package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.SelectImageButtonFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

/**
 * Sheet at the bottom with a row of image buttons above a cancel button; a tapped button goes to
 * the listener and closes the sheet.
 */
public class SelectImageButtonDialog extends DzDialogFragment {

    private final String title;
    private final List icons;
    private final List labels;
    private final SelectImageButtonFragment.OnImageSelectListener listener;

    public SelectImageButtonDialog() {
        this(null, null, null, null);
    }

    public SelectImageButtonDialog(String title, List icons, List labels, SelectImageButtonFragment.OnImageSelectListener listener) {
        this.title = title;
        this.icons = icons;
        this.labels = labels;
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    /**
     * The buttons are spread over the screen width, so the sheet takes all of it.
     */
    @Override
    protected float getWidthPercent() {
        return 1f;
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
        return new SelectImageButtonFragment(icons, labels, index -> onSelect(index));
    }

    private void onSelect(int index) {
        if (listener != null)
            listener.onSelect(index);
        dismiss();
    }
}
