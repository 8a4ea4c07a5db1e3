/*
 * Shows a DataSetPrintNumberFragment for the given label control and items in a large dialog with
 * its top line visible. The fragment's latest result is kept through setCallback. Both buttons
 * only dismiss, and the no-argument constructor leaves every field null.
 */
package com.syrovia.weidabase.view;

import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.fragment.DataSetPrintNumberFragment;

import java.util.List;

public class DataSetPrintNumberDialog extends DzDialogFragment {
    private CmActivity activity;
    private List items;
    private LabelControl labelControl;
    private String subtitle;
    private String title;

    private DataSetPrintNumberFragment.PrintNumberResult callback;

    public DataSetPrintNumberDialog() {
        this(null, null, null, null, null);
    }

    public DataSetPrintNumberDialog(CmActivity activity, LabelControl labelControl, List items, String subtitle, String title) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.items = items;
        this.subtitle = subtitle;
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
    protected String getTitle() {
        // The subtitle argument is what the base class gets as its title, while the title argument
        // is returned from getMessage.
        return subtitle;
    }

    @Override
    protected boolean isTopLineShown() {
        return true;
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
        // Items are handed to the fragment as given, and each result goes to setCallback through
        // the lambda.
        return new DataSetPrintNumberFragment(activity, labelControl, items, result -> setCallback(result));
    }

    @Override
    protected void cancel() {
        this.dismiss();
    }

    @Override
    protected void confirm() {
        this.dismiss();
    }

    private void setCallback(DataSetPrintNumberFragment.PrintNumberResult callback) {

        // Overwrites any earlier result. Unlike the selection dialog, a null title does not close
        // this dialog.
        this.callback = callback;
    }
}
