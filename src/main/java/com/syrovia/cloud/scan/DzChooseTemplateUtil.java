/*
 * Shows a multi-choice dialog of the given labels by their shown names, all checked at first, and
 * reports the checked ones to the listener on confirm. The checked array is shared: item clicks
 * update it and the confirm button reads it. Cancelling, either by the button or by dismissing the
 * dialog, reports onCancel.
 */
package com.syrovia.cloud.scan;

import android.app.Activity;
import android.app.AlertDialog;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.view.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

import app.resource2.StringIds;

/**
 * Lets the user pick, among the templates a scan downloaded, those to keep.
 */
public class DzChooseTemplateUtil {

    public interface OnClickListener {
        void onCancel();

        void onDownload(List<LabelsManager.LabelInfo> selected);
    }

    private final Activity activity;
    private final List<LabelsManager.LabelInfo> labels;
    private final OnClickListener listener;

    public DzChooseTemplateUtil(Activity activity, List<LabelsManager.LabelInfo> labels, OnClickListener listener) {
        this.activity = activity;
        // A null list becomes empty, so show() still builds a dialog, just with no items.
        this.labels = labels == null ? new ArrayList<>() : labels;
        this.listener = listener;
    }

    /** A list with a check box per template, all checked at first. */
    public void show() {
        // Without an activity no dialog is shown and the listener is never called.
        if (activity == null) return;
        String[] names = new String[labels.size()];
        final boolean[] checked = new boolean[labels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = labels.get(i).getShownLabelName();
            checked[i] = true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceStrings.getString(StringIds.msg_download_ok_scan_template))
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(ResourceStrings.getString(StringIds.DzCommon_cancel), (dialog, which) -> {
                    if (listener != null) listener.onCancel();
                })
                .setPositiveButton(ResourceStrings.getString(StringIds.DzCommon_confirm), (dialog, which) -> {
                    List<LabelsManager.LabelInfo> selected = new ArrayList<>();
                    // The selection keeps the list order. With three labels and the second
                    // unchecked, onDownload gets the first and third; with all unchecked it gets
                    // an empty list.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) selected.add(labels.get(i));
                    }
                    if (listener != null) listener.onDownload(selected);
                })
                .setOnCancelListener(dialog -> {
                    if (listener != null) listener.onCancel();
                })
                .show();
    }
}
