/*
 * Shows either a print progress line with a progress bar or an error message, never both:
 * showError and updateProgress each make one layout visible and hide the other. onCreateView
 * inflates the layout and initViews caches the views, so both methods must run only after the view
 * exists, as the fields are null until then.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSTextView;

import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

/**
 * 打印进度对话框内容
 */
public class PrintProgressFragment extends DzBaseFragment {
    private LinearLayout progressLayout;
    private IOSTextView progressText;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private AutoScaleTextView errorText;

    private void initViews(@NonNull View parentView) {
        progressLayout = parentView.findViewById(ViewIds.progressLayout);
        progressText = parentView.findViewById(ViewIds.printProgress);
        progressBar = parentView.findViewById(ViewIds.progressBar);
        errorLayout = parentView.findViewById(ViewIds.errorMessageLayout);
        errorText = parentView.findViewById(ViewIds.astv_message);
    }

    public void showError(String message) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    public void updateProgress(int progress, int total) {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // Example: progress 3 and total 10 fill the resource format string with 3 and 10, and the
        // bar is then set to max 10 at position 3.
        String message = String.format(ResourceStrings.getString(StringIds.dzp_message_print_progress), progress, total);
        progressText.setText(message);
        // Max is set before progress because ProgressBar clamps progress to its current max; with
        // an old max of 5, setting progress 7 first would stop at 5.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layout_print_progress_dialog, container, false);
        initViews(view);
        return view;
    }
}
