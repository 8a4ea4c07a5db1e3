package editor.control.binding;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;

/**
 * 值选择支持
 */
public interface ValueSelector {

    /**
     * 显示值选择器
     */
    public boolean selectValue(BaseControl control, ControlEditor.ValueCallback callback);
}
