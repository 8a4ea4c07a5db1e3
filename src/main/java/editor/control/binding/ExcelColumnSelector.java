/*
 * Offers the Excel columns of a control's document in a list picker and reports the chosen column
 * number. Columns are numbered from 1, can be limited to text columns, and are skipped when their
 * name is empty. A final "custom" entry is given the number columnCount + 1. The picker gets the
 * list position of oldColumn, and its callback maps a picked position back to a column number.
 * Free text is passed through unchanged.
 */
package editor.control.binding;

import com.syrovia.common.DzConfig;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.excel.ExcelData;

import java.util.ArrayList;
import java.util.List;

import app.res.StringResourceIds;
import editing.ControlEditor;

/**
 * Excel数据列的选择支持
 */
public abstract class ExcelColumnSelector {

    /**
     * 显示Excel数据列的选择器，最后一项为自定义
     */
    public static boolean showColumnPicker(ListSelector selector, BaseControl control,
                                           boolean onlyText, int oldColumn, final ControlEditor.ValueCallback callback) {
        if (selector == null || control == null) return false;

        ExcelData excel = control.getDocument().getExcelData();
        if (excel == null || excel.sheet == null) return false;

        final List<String> labels = new ArrayList<String>();
        final List<Integer> indexes = new ArrayList<Integer>();

        // Columns are 1-based here while columnNames is 0-based, hence get(i - 1).
        for (int i = 1; i <= excel.sheet.columnNames.size(); ++i)
            if (!onlyText || excel.sheet.isTextColumn(i)) {
                String label = (String) excel.sheet.columnNames.get(i - 1);
                if (!StringUtils.isEmpty(label)) {
                    labels.add(label);
                    indexes.add(i);
                }
            }

        labels.add(DzConfig.getString(StringResourceIds.DzLabelEditor_lineSpace_values_custom));
        // With 5 columns the custom entry gets number 6, one past the last real column.
        indexes.add(excel.sheet.columnNames.size() + 1);
        if (labels.isEmpty()) return false;
        // indexOf gives -1 when oldColumn is not in the list, for example when it was filtered out
        // as non-text or had an empty name.
        int index = indexes.indexOf(oldColumn);
        return selector.pickColumn(control, StringResourceIds.DzLabelEditor_dataColumn_prop_name, labels, index, new ControlEditor.ValueCallback() {
            @Override
            public void onValue(Object tag, Object value) {
                if (value instanceof Integer) {
                    IntValue result = IntValue.parseValue(value);
                    if (result != null) {
                        // result.value is a list position; with indexes [2, 4, 6], picking
                        // position 1 reports column 4.
                        callback.onValue(tag, indexes.get(result.value));
                    } else {
                        callback.onCancel(tag);
                    }
                } else if (value instanceof String) {
                    String text = (String) value;
                    callback.onValue(tag, text);
                }
            }

            @Override
            public void onCancel(Object tag) {
                callback.onCancel(tag);
            }
        });
    }
}
