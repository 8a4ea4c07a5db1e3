/*
 * Shows a DataFilePreviewFragment in a large dialog. The fragment reports the picked row through a
 * lambda that updates selectedIndex, and confirm turns that index into a DataPreviewResult for the
 * listener. Cancel simply dismisses. All inputs arrive through the constructor and are held only
 * in final fields.
 */
package com.syrovia.weidabase.view;

import model.DataPreviewResult;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.fragment.DataFilePreviewFragment;

public class DataFilePreviewDialog extends DzDialogFragment {
    private final CmActivity activity;
    private final String labelName;
    private final LabelControl labelControl;
    private final String title;
    private final OnPreviewSelectListener selectListener;

    /**
     * The zero-based index of the row the fragment last reported. It stays 0 when the user picks
     * nothing before confirming.
     */
    private int selectedIndex = 0;

    /**
     * Used by the fragment manager when it re-creates the dialog with its activity. The copy has no
     * file or listener and closes itself in onCreate.
     */
    public DataFilePreviewDialog() {
        this(null, null, null, null, null);
    }

    public DataFilePreviewDialog(CmActivity activity, String labelName, LabelControl labelControl, String title, OnPreviewSelectListener selectListener) {
        this.activity = activity;
        this.labelName = labelName;
        this.labelControl = labelControl;
        this.title = title;
        this.selectListener = selectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dismissAllowingStateLoss does not throw if the fragment manager has already saved its
        // state.
        if (activity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected float getWidthPercent() {
        return 0.95f;
    }

    @Override
    protected float getHeightPercent() {
        return 0.9f;
    }

    @Override
    protected boolean isTopLineShown() {
        return false;
    }

    @Override
    protected int getStyleValue() {
        return 1;
    }

    @Override
    protected String getMessage() {
        return title;
    }

    @Override
    protected Fragment createContentFragment() {
        // The fragment receives the same activity, label name and control. Its callback only
        // records the index and does not close the dialog.
        return new DataFilePreviewFragment(activity, labelName, labelControl, selectedIndex -> setSelectedIndex(selectedIndex));
    }

    @Override
    protected void cancel() {
        this.dismiss();
    }

    @Override
    protected void confirm() {
        // The index becomes a 1-based string: selectedIndex 0 is sent as "1" and 4 as "5". The
        // label name travels with it.
        final DataPreviewResult result = new DataPreviewResult(labelName, ((selectedIndex + 1) + ""));
        if (selectListener != null) {
            selectListener.onSelected(result);
        }
    }

    private void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnPreviewSelectListener {
        void onSelected(DataPreviewResult result);
    }
}
