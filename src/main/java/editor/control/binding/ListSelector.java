package editor.control.binding;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;

/**
 * 列表选择支持
 */
public interface ListSelector {

    /**
     * 显示列表选择器
     */
    public boolean pickItem(BaseControl control, Object title, Iterable<?> items, int index,
                            ControlEditor.ValueCallback callback);

    /**
     * 显示列表选择器
     */
    public boolean pickColumn(BaseControl control, Object title, Iterable<?> items, int index,
                              ControlEditor.ValueCallback callback);
}
