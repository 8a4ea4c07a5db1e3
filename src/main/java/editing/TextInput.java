package editing;

import android.widget.EditText;

/**
 * Text input through the host's text dialog.
 */
public interface TextInput {
    /**
     * Receives the text the user confirmed.
     */
    interface Callback {
        void apply(EditText editText, String text);
    }
}
