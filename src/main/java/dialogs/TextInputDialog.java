/*
 * Builds a multi-line text entry dialog with three buttons. Builder collects the button labels and
 * a minimum height. create() then inflates the layout, wires each button to report its code (0, 1
 * or 2) to the button listener, and sizes the window. showKeyboard, setInputText, clearInput and
 * dismiss work on the edit text and dialog that create() made, and do nothing before it runs.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovia.common.ViewUtils;
import com.syrovia.view.StyleIds;
import com.syrovia.view.WindowUtils;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import editing.TextInput;

/**
 * Multi-line entry of a control's text, with cancel, clear and confirm buttons. Build it through
 * Builder; the buttons report to the button listener (0 cancel, 1 clear, 2 confirm).
 */
public class TextInputDialog extends Dialog {
    public TextInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ButtonListener {
        void onButton(int button, EditText editText, String inputText);
    }

    public static class Builder {
        private final Context context;
        private final TextInput.Callback callback;
        private TextInputDialog dialog;
        private EditText editText;
        private ButtonListener listener;
        private String cancelText;
        private String clearText;
        private String confirmText;
        private int minHeight;

        public Builder(Context context, TextInput.Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Labels and the minimum height are read only here, so set them before calling create.
         * Each call builds a new dialog and replaces the stored dialog and edit text that the
         * other helpers act on.
         */
        public TextInputDialog create() {
            dialog = new TextInputDialog(context, StyleIds.InsertTabletDialog);
            View layout = LayoutInflater.from(context).inflate(LayoutRes.dialog_text_input, null);
            editText = layout.findViewById(ViewIds.edittext_view);
            // Stays 0 unless setMinHeight was called.
            editText.setMinHeight(minHeight);
            bind(layout.findViewById(ViewIds.cancel_view), cancelText, 0);
            bind(layout.findViewById(ViewIds.clear_view), clearText, 1);
            bind(layout.findViewById(ViewIds.confirm_view), confirmText, 2);
            dialog.setContentView(layout);
            // The window can be null, hence the check; for example, a 1080 px screen gives a width
            // of 972 px, and the height wraps the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ViewUtils.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private void bind(TextView button, String text, int which) {
            button.setText(text);
            // The listener is read at click time, so one set after create still gets the clicks.
            // Until one is set, clicks are ignored. The text passed is the field's content at the
            // moment of the click.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onButton(which, editText, editText.getText().toString());
                }
            });
        }

        public void setButtonListener(ButtonListener listener) {
            this.listener = listener;
        }

        public Builder setCancelText(int textId) {
            this.cancelText = context.getString(textId);
            return this;
        }

        public Builder setClearText(int textId) {
            this.clearText = context.getString(textId);
            return this;
        }

        public Builder setConfirmText(int textId) {
            this.confirmText = context.getString(textId);
            return this;
        }

        public Builder setMinHeight(int px) {
            this.minHeight = px;
            return this;
        }

        public void showKeyboard() {
            // Does nothing until create has built the edit text.
            if (editText != null) {
                editText.requestFocus();
                WindowUtils.showSoftInput(editText);
            }
        }

        public void setInputText(String text) {
            if (editText != null) {
                editText.setText(text);
                // Puts the caret after the last character; for "abc" the selection is at 3.
                editText.setSelection(editText.getText().length());
            }
        }

        public void clearInput() {
            if (editText != null) {
                editText.setText("");
            }
        }

        public void dismiss() {
            // Does nothing before create.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
