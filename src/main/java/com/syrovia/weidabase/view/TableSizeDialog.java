/*
 * The builder holds the button texts and the listener, and create inflates the layout, sets both
 * pickers to 1..30 starting at 2, and wires the two buttons. Each button reports the picked
 * counts, 0 for cancel and 1 for confirm. When a listener is set, the dialog stays open after a
 * click and closing it is left to the caller, for example through Builder.dismiss.
 */
package com.syrovia.weidabase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrovia.view.StyleIds;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * Asks for the row and column count of a new table (1..30 each, as TableControl accepts).
 * Build it through Builder.
 */
public class TableSizeDialog extends Dialog {
    public TableSizeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * selection 0 is cancel, 1 is confirm; rows and columns are the picked counts.
     */
    public interface OnConfirmListener {
        void onConfirm(int selection, int rows, int columns);
    }

    /**
     * Set the texts before calling create, which reads them only once. The listener field is read
     * at click time, so it may also be set after create.
     */
    public static class Builder {
        private final Context context;
        private TableSizeDialog dialog;
        private String cancelText;
        private String confirmText;
        private OnConfirmListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog, and the builder keeps only the latest one for dismiss.
         */
        public TableSizeDialog create() {
            dialog = new TableSizeDialog(context, StyleIds.InsertTabletDialog);
            View layout = LayoutInflater.from(context).inflate(LayoutRes.dialog_table_size, null);
            NumberPicker rows = layout.findViewById(ViewIds.table_size_rows);
            NumberPicker columns = layout.findViewById(ViewIds.table_size_columns);
            rows.setMinValue(1);
            rows.setMaxValue(30);
            rows.setValue(2);
            columns.setMinValue(1);
            columns.setMaxValue(30);
            columns.setValue(2);
            TextView cancel = layout.findViewById(ViewIds.cancel_view);
            cancel.setText(cancelText);
            cancel.setOnClickListener(v -> {
                // With no listener set, a click only closes the dialog.
                if (listener != null) listener.onConfirm(0, rows.getValue(), columns.getValue());
                else dismiss();
            });
            TextView confirm = layout.findViewById(ViewIds.confirm_view);
            confirm.setText(confirmText);
            confirm.setOnClickListener(v -> {
                if (listener != null) listener.onConfirm(1, rows.getValue(), columns.getValue());
                else dismiss();
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Does nothing if create has not yet been called.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * textId is a string resource id, resolved right away through the context.
         */
        public Builder setCancelText(int textId) {
            this.cancelText = context.getString(textId);
            return this;
        }

        public Builder setConfirmText(int textId) {
            this.confirmText = context.getString(textId);
            return this;
        }
    }
}
