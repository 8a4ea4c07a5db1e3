/*
 * Edits the data column name that content controls bind to, shown as a row with an end icon. Both
 * the shown value and the tap behaviour depend on whether the first content control's document is
 * in Excel mode. With sheet data, column headers are read by a 1-based index; without it, a
 * free-text name is asked for. Every change is written to all selected content controls, while the
 * first one alone decides what is displayed.
 */
package app.labelprop;

import android.text.TextUtils;
import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.CmActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ResourceStrings;

import editor.control.binding.ExcelColumnSelector;
import app.drawable.DrawableIds;
import app.resource2.StringIds;
import editing.ControlEditor;
import app.ui.IconValueItem;

import java.util.List;

/**
 * 列名
 */
public class DataColumnProp extends BasePropertyController {
    private CmActivity activity;

    public DataColumnProp(final CmActivity cmActivity, EditorContext context) {
        super(context);
        activity = cmActivity;

        item = new IconValueItem(null, StringIds.DzLabelEditor_dataColumn_prop_name, null, DrawableIds.icon_listview_normal_end, false) {
            @Override
            protected Object getValue() {
                // Only the first ContentControl found is read; one must exist, as it is used
                // without a null check.
                ContentControl ct = (ContentControl) findControl(ContentControl.class);
                String title = ct.getDataColumnName();
                if (ct.getDocument().isExcelMode(false)) {
                    int columnIndex = ct.getColumnIndex();
                    ExcelData excelData = ct.getDocument().getExcelData();
                    if (excelData != null && excelData.sheet != null) {
                        // The index from findColumnIndex is treated as 1-based, so 2 reads
                        // columnNames.get(1); zero or less falls through to the stored name below.
                        columnIndex = ct.getDocument().findColumnIndex(columnIndex, title);
                        if (columnIndex > 0) {
                            return excelData.sheet.columnNames.get(columnIndex - 1);
                        }
                    } else {
                        // In Excel mode with no sheet loaded, the stored name wins, then the index
                        // as text (3 shows as 3), else null.
                        if (!TextUtils.isEmpty(title)) {
                            return title;
                        } else if (columnIndex > 0) {
                            return "" + columnIndex;
                        } else {
                            return null;
                        }
                    }
                }
                // Outside Excel mode the stored name is shown as it is, and it may be null.
                return title;
            }

            // A free-text name also switches each content control to the Excel content type;
            // controls that are not content controls are skipped.
            private void applyColumnName(String value) {
                for (BaseControl c : (List<BaseControl>) getControls()) {
                    if (c instanceof ContentControl) {
                        ContentControl ct = (ContentControl) c;
                        ct.setContentType(ContentControl.ContentType.Excel);
                        ct.setDataColumnName(value);
                    }
                }
            }

            @Override
            protected void onEndIconClick() {
            }

            @Override
            public void onClick(View v) {
                final ContentControl ct = (ContentControl) findControl(ContentControl.class);
                final String columnName = ct.getDataColumnName();
                if (ct.getDocument().isExcelMode(false)) {
                    BaseControl control = ct;

                    // The picker gets whether the control is an image and its current column
                    // index, and answers with either an Integer index or a String name.
                    ExcelColumnSelector.showColumnPicker(ct.getStyleManager(), control, control instanceof ImageControl, ct.getDataColumn(), new ControlEditor.ValueCallback() {

                        @Override
                        public void onValue(Object sender, Object value) {
                            if (value instanceof Integer) {
                                // Other result types are ignored, and a value that IntValue cannot
                                // parse changes nothing.
                                IntValue val = IntValue.parseValue(value);
                                ExcelData excelData = ct.getDocument().getExcelData();

                                if (val != null) {
                                    int columnIndex = val.value;

                                    // Without sheet data, or with an index past the last header,
                                    // a free-text name is asked for instead of reading a header.
                                    if (excelData == null || excelData.sheet == null
                                            || columnIndex > excelData.sheet.columnNames.size()) {
                                        InputDialog inputDialog = new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_dataColumn_prop_name),
                                                null, columnName, false, valueText -> applyColumnName(valueText));
                                        inputDialog.show(cmActivity.getSupportFragmentManager(), "InputDialog");
                                    } else {
                                        // For example, index 3 reads columnNames.get(2), and both
                                        // index and name are set on every content control.
                                        String title = (String) excelData.sheet.columnNames.get(columnIndex - 1);
                                        // Unlike the free-text path, this loop leaves the content
                                        // type as it was.
                                        for (BaseControl c : (List<BaseControl>) getControls()) {
                                            if (c instanceof ContentControl) {
                                                ContentControl ct = (ContentControl) c;
                                                ct.setDataColumn(columnIndex);
                                                ct.setDataColumnName(title);
                                            }
                                        }
                                    }
                                }
                            } else if (value instanceof String) {
                                // A String result sets only the name on each content control;
                                // index and content type stay unchanged.
                                final List list = getControls();
                                if (list != null && list.size() > 0) {
                                    String title = (String) value;
                                    for (BaseControl c : (List<BaseControl>) list) {
                                        if (c instanceof ContentControl) {
                                            ((ContentControl) c).setDataColumnName(title);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(Object o) {
                        }
                    });

                } else {
                    // Outside Excel mode every tap asks for free text, prefilled with the first
                    // control's current name, and the answer goes through applyColumnName.
                    InputDialog inputDialog = new InputDialog(ResourceStrings.getString(StringIds.DzLabelEditor_dataColumn_prop_name), null, columnName,
                            false, value -> applyColumnName(value));
                    inputDialog.show(cmActivity.getSupportFragmentManager(), "InputDialog");
                }
            }
        };
    }

    @Override
    public void refreshValue(int changeMode) {
        ((IconValueItem) item).refreshView();
    }
}
