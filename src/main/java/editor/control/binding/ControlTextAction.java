package editor.control.binding;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;

/**
 * 指定控件的文本类型动作
 */
public interface ControlTextAction {

    /**
     * 处理指定控件的文本类型动作
     *
     * @param control 待处理的控件
     * @param values  参数为控件的值；返回控件要处理的命令动作的参数对象
     * @return 如果能处理命令动作返回true，否则返回false
     */
    public boolean applyTo(BaseControl control, ControlEditor.ValueCallback values);
}
