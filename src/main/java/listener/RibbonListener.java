/*
 * The editor host that property editors call for text input, menus and logo or image picking. The
 * three default methods route the binding services onto the host's own methods: pickColumn goes to
 * showMenu, pickItem to showOptionMenu, and applyValue to editText. An implementer that supplies
 * those methods therefore also answers the selector and binder calls.
 */
package listener;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;
import editing.TextInput;
import editor.control.binding.ActionHandler;
import editor.control.binding.ControlDataBinder;
import editor.control.binding.ListSelector;

/**
 * The editor host (the main screen): text input, menus, scan, logo and image picking for the
 * property editors. The selector/binder names the editors call lead to the same services.
 */
public interface RibbonListener extends ActionHandler, ListSelector, ControlDataBinder {
    /**
     * applyValue passes this boolean result straight back to its caller.
     */
    boolean editText(BaseControl control, String text, TextInput.Callback callback);

    boolean showMenu(BaseControl control, Object title, Iterable items, int index, ControlEditor.ValueCallback callback);

    boolean showOptionMenu(BaseControl control, Object title, Iterable items, int index, ControlEditor.ValueCallback callback);

    boolean pickLogo(BaseControl control, ControlEditor.ValueCallback callback);

    boolean pickImageFor(BaseControl control, ControlEditor.ValueCallback callback);

    @Override
    default boolean pickColumn(BaseControl control, Object title, Iterable<?> items, int index, ControlEditor.ValueCallback callback) {
        return showMenu(control, title, items, index, callback);
    }

    @Override
    default boolean pickItem(BaseControl control, Object title, Iterable<?> items, int index, ControlEditor.ValueCallback callback) {
        return showOptionMenu(control, title, items, index, callback);
    }

    @Override
    default boolean applyValue(BaseControl control, String value, ControlDataBinder.ValueCallback callback) {
        // Wraps the binder callback. The confirmed text is reported with the control as the
        // sender, and the EditText argument is dropped.
        return editText(control, value, (editText, text) -> callback.onValue(control, text));
    }
}
