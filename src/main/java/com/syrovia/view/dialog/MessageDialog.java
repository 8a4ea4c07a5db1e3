package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.MessageFragment;
import com.syrovia.view.DzDialogFragment;

/**
 * Shows a message with a cancel and a confirm button and tells the listener which was tapped.
 */
public class MessageDialog extends DzDialogFragment {

    public interface OnDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final String title;
    private final String message;
    private final String cancelText;
    private final String confirmText;
    private final OnDialogListener listener;

    /**
     * Used by the fragment manager when it re-creates the dialog; with no listener nothing is told.
     */
    public MessageDialog() {
        this(null, null, null, null, null);
    }

    public MessageDialog(String title, String message, String cancelText, String confirmText, OnDialogListener listener) {
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected String getCancelText() {
        return cancelText;
    }

    @Override
    protected String getMessage() {
        return confirmText;
    }

    @Override
    protected Fragment createContentFragment() {
        return new MessageFragment(message);
    }

    @Override
    protected void confirm() {
        if (listener != null)
            listener.onConfirm();
        dismiss();
    }

    @Override
    protected void cancel() {
        if (listener != null)
            listener.onCancel();
        dismiss();
    }
}
