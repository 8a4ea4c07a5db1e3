/*
 * Defines how a control's content value is handed to a binder, plus a helper that applies one
 * value to several content controls at once. canBatchEdit checks that every given control is a
 * ContentControl, then defers to applyValueToAll. That method requires every control to be
 * content-editable and snapshots each control's current content. It then asks the first control's
 * style manager to apply that control's content. The callback writes the chosen value into all
 * controls and sets a flag, and on cancel restores the snapshot only if that flag was set.
 */
package editor.control.binding;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import editing.ControlEditor;

/**
 * 指定控件的内容值的处理器
 */
public interface ControlDataBinder {

    /**
     * 处理指定控件的内容值
     *
     * @param control 待处理的控件
     * @param value   控件的值
     * @param values  返回控件要处理的命令动作的参数对象
     * @return 如果能处理命令动作返回true，否则返回false
     */
    public boolean applyValue(BaseControl control, String value, ValueCallback values);

    /**
     * 控件数据绑定器的回调对象的定义
     */
    public interface ValueCallback extends ControlEditor.ValueCallback {
    }

    /**
     * 用于处理控件的值绑定
     */
    public static abstract class ControlBinding {

        /**
         * 判断控件列表是否允许操作值绑定
         */
        public static boolean canBatchEdit(Iterable<?> controls) {
            if (controls == null) return false;

            List<ContentControl> ccList = DzArrayList.ofClass(controls, ContentControl.class);
            // If filtering dropped any element, the list is mixed; for example 3 controls of which
            // 2 are ContentControl gives 3 != 2 and false.
            if (DzArrayList.count(controls) != ccList.size()) {
                return false;
            }
            return applyValueToAll(ccList);
        }

        /**
         * 判断控件列表是否允许操作值绑定
         */
        public static boolean applyValueToAll(List<ContentControl> controls) {
            if (controls == null || controls.isEmpty()) return false;

            for (ContentControl cc : controls) {
                if (!cc.isContentEditable()) return false;
            }

            // Stays 0 until onValue has written new content, so onCancel only restores after
            // something was changed.
            final IntValue flag = new IntValue();
            // Snapshot of each control's content before editing, used by onCancel to undo.
            final Map<ContentControl, String> values = new HashMap<>();
            for (ContentControl cc : controls) {
                values.put(cc, cc.getContent());
            }

            // The first control serves as the template whose manager and content drive the whole
            // batch.
            ContentControl cc = controls.get(0);
            if (cc == null) return false;

            ControlDataBinder manager = cc.getStyleManager();
            if (manager == null) return false;

            String value = null;
            // All branches here assign the first control's own content, so value is the same
            // whether or not the document is data-bound or the column name holds a value marker.
            if (cc.getContentType() == ContentControl.ContentType.Excel) {
                String content = cc.getDataColumnName();
                if (cc.getDocument().isDataBound(false)) {
                    value = cc.getContent();
                } else if (StringUtils.containsText(content, "[value=")
                        || StringUtils.containsText(content, "【value=")
                        || StringUtils.containsText(content, "［value=")) {
                    value = cc.getContent();
                } else {
                    value = cc.getContent();
                }
            } else {
                value = cc.getContent();
            }

            // Returns the binder's answer; the callback may run later, when the binder reports a
            // value or a cancel.
            return manager.applyValue(cc, value, new ValueCallback() {
                @Override
                public void onValue(Object tag, Object value) {
                    for (ContentControl cc : controls) {
                        // The value is cast to String, so a binder reporting any other type throws
                        // ClassCastException.
                        cc.setContent((String) value);
                    }
                    flag.value = 1;
                }

                @Override
                public void onCancel(Object tag) {
                    // 取消时恢复各控件原先的内容
                    if (flag.value != 0) {
                        for (ContentControl cc : controls) {
                            cc.setContent(values.get(cc));
                        }
                    }
                }
            });
        }
    }
}
