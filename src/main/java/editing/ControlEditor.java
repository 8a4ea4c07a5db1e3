package editing;

import editor.control.binding.FontSelector;

/**
 * The host's font service for the label controls (installed with LabelParams.setPrintListener),
 * with the callback types the editor's dialogs answer through.
 */
public interface ControlEditor extends FontSelector {
    /**
     * Answer of a value dialog: the chosen value, or a cancel.
     */
    interface ValueCallback {
        void onValue(Object sender, Object value);

        void onCancel(Object sender);
    }

    /**
     * Answer of a host action (for example a scan): its result.
     */
    interface ActionCallback {
        void onAction(Object result);
    }
}
