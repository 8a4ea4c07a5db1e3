/*
 * Shows a DataSelectPreviewFragment in a large dialog and keeps the selection result the fragment
 * reports through setCallback. Cancel and confirm both only dismiss. The no-argument constructor
 * leaves every field null, including title, so the first reported result closes the dialog
 * instead.
 */
package com.syrovia.weidabase.view;

import androidx.fragment.app.Fragment;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.fragment.DataSelectPreviewFragment;

public class DataSelectPreviewDialog extends DzDialogFragment {
    private CmActivity activity;
    private PreViewType previewType;
    private DzArrayList items;
    private LabelControl labelControl;
    private String title;
    private DataSelectPreviewFragment.SelectionResult callback;

    public DataSelectPreviewDialog() {
        this(null, null, null, null, null);
    }

    public DataSelectPreviewDialog(CmActivity activity, LabelControl labelControl, PreViewType previewType, DzArrayList items, String title) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.previewType = previewType;
        this.items = items;
        this.title = title;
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

        // Each result the fragment reports is routed into setCallback through this lambda.
        return new DataSelectPreviewFragment(activity, labelControl, previewType, items, result -> setCallback(result));
    }

    @Override
    protected void cancel() {
        this.dismiss();
    }

    @Override
    protected void confirm() {
        this.dismiss();
    }

    private void setCallback(DataSelectPreviewFragment.SelectionResult callback) {

        // With a null title, whether from the no-argument constructor or a caller, a result
        // dismisses the dialog instead of being stored.
        if (title == null) {
            dismiss();
            return;
        }
        // Each new result replaces the previous one.
        this.callback = callback;
    }
}
