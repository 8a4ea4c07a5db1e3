package editor.control.binding;

import android.graphics.Typeface;

import com.syrovia.editor.label.control.BaseControl;

import editing.ControlEditor;

/**
 * 字体选择支持
 */
public interface FontSelector {

    /**
     * 显示字体选择器
     */
    public boolean selectFont(BaseControl control, String font, ControlEditor.ValueCallback selected);

    /**
     * 获取指定字体名称的字体
     */
    public Typeface getFontTypeface(BaseControl control, String font);

}
