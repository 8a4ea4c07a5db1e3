package editor.control.binding;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;

/**
 * 响应操作的处理支持
 */
public interface ActionHandler {

    /**
     * 处理控件的操作
     */
    public boolean handleAction(BaseControl control, ControlEditor.ActionCallback callback);
}
