package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.InputFragment;
import com.syrovia.view.DzDialogFragment;

import app.resource2.StringIds;

/**
 * Asks for one line of text. InputFragment shows the title, the hint and the edit box; confirm
 * hands the text to the listener.
 */
public class InputDialog extends DzDialogFragment {

    public interface OnInputListener {
        void onInput(String text);
    }

    private final String title;
    private final String message;
    private final String text;
    /**
     * Numeric keyboard for the edit box.
     */
    private final boolean numeric;
    private final OnInputListener listener;
    private String current;

    /**
     * Used by the fragment manager when it re-creates the dialog; with no
     * listener nothing is handed on.
     */
    public InputDialog() {
        this(null, null, null, false, null);
    }

    public InputDialog(String title, String message, String text, boolean numeric, OnInputListener listener) {
        this.title = title;
        this.message = message;
        this.text = text;
        this.numeric = numeric;
        this.listener = listener;
        this.current = text == null ? "" : text;
    }

    @Override
    protected Fragment createContentFragment() {
        return new InputFragment(title, message, text, numeric, t -> current = t);
    }

    @Override
    protected String getMessage() {
        return getString(StringIds.DzCommon_confirm);
    }

    @Override
    protected void confirm() {
        if (listener != null)
            listener.onInput(current);
        dismiss();
    }
}
