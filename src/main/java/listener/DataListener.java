package listener;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.excel.ExcelData;

import app.label.MirrorInfo;
import app.serial.TagList;
import layout.LayoutInfo;

/**
 * The label document as its controls see it (implemented by LabelControl): its file and folder,
 * page layout, and the data file whose cells fill bound controls.
 */
public interface DataListener {
    BaseControl getSelf();

    String getDirectoryPath();

    String getFileName();

    /**
     * A new unused file path beside the label, ending with fileExt.
     */
    String makeUniqueName(String fileExt);

    LabelParams getManager();

    MirrorInfo buildPageInfo();

    String convertText(String text);

    String getCellText(int col, String field, int startCopyIndex, int totalCopyCount);

    Object getExcelField(int col, String field);

    int findColumnIndex(int col, String field);

    ExcelData getExcelData();

    boolean hasExcelData(boolean checkDataSheet);

    boolean hasValues();

    void resetPageInfo();

    LayoutInfo getLayoutInfo();

    /**
     * The document itself (the planner is handed the label as its document).
     */
    default DataListener getDocument() {
        return this;
    }

    /**
     * The selected controls.
     */
    default TagList getTagList() {
        return getManager().getSelectionManager().getControls();
    }

    /**
     * The label control.
     */
    default BaseControl getControl() {
        return getSelf();
    }

    default boolean isDataBound(boolean checkDataSheet) {
        return hasExcelData(checkDataSheet);
    }

    default boolean isExcelMode(boolean checkDataSheet) {
        return hasExcelData(checkDataSheet);
    }
}
