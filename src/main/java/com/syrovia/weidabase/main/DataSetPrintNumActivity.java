/*
 * Lets the user set how many copies to print for each row chosen on the selection screen, and
 * returns those counts. start stores the label control and the selected row numbers in static
 * fields that onCreate reads, so start must run first. loadRows builds one row for each selected
 * sheet row from 1 to rowCount - 1 in ascending order, plus a header at position 0, each starting
 * at one copy. The adapter reports edits through onNumberChanged, which rebuilds copyCounts, and
 * the title option returns copyCounts with the header's entry at index 0.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weidabase.adapter.DataSetPrintNumAdapter;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;
import model.SheetRowData;

public class DataSetPrintNumActivity extends BaseActivity {
    /**
     * Static state set by start and read when the screen is created.
     */
    private static LabelControl labelControl;
    private static DzArrayList selectedNums;
    /**
     * onNumberChanged clamps each count it writes to the range from minCopies to maxCopies,
     * inclusive.
     */
    private final int maxCopies = 500;
    private final int minCopies = 1;

    private TextView titleText;
    private RecyclerView recyclerView;
    private DzExcel excel;
    private DzExcel.DzSheet sheet;
    private List<SheetRowData> rows;
    /**
     * Holds one count per list position, with index 0 for the header. Every change replaces it
     * with a new list.
     */
    private DzArrayList copyCounts;
    private DataSetPrintNumAdapter adapter;

    public static class PrintNumResult {
        public DzArrayList printNums;
    }

    private void loadRows() {
        if(labelControl == null){
            return;
        }

        ExcelData firstColumn = labelControl.getExcelData();
        if(firstColumn == null){
            return;
        }

        // Uses the sheet held on the excel data directly, where the selection screen may instead
        // look the sheet up by name.
        sheet = firstColumn.sheet;
        excel = firstColumn.excel;
        // If any piece is missing, rows and copyCounts stay null.
        if (sheet == null){
            return;
        }

        rows = new ArrayList<SheetRowData>();
        copyCounts = new DzArrayList();

        // 获取列表数据集合（二维表格）
        List<List<String>> lstRowItem = sheet.rows;
        Map<String, String> mapCellValue = sheet.images;
        List<String> title = sheet.columnNames;

        int width = title != null ? title.size() : 0;

        // Walks sheet rows in ascending order and keeps those whose number is in selectedNums.
        // Rows therefore come out sorted however selectedNums is ordered, and a number listed
        // twice still yields one row.
        for(int j = 1; j < sheet.rowCount; j ++) {
            if(selectedNums.contains(j)){
                Map<Integer, String> rowStrToExp = new HashMap<>();
                Map<Integer, String> cellMap = new HashMap<>();
                List<String> rowItems = new ArrayList<>();
                if(lstRowItem != null && j < lstRowItem.size() && lstRowItem.get(j) != null) {
                    rowItems = lstRowItem.get(j);
                }

                for(int i = 0; i < width; i++) {
                    String cellItem; // 单元格内容
                    // Uses the same one-based row_column image key and the same cell split as the
                    // selection screen's buildRows.
                    String key = (j + 1) + "_" + (i + 1);
                    if(mapCellValue.containsKey(key)) {
                        cellItem = mapCellValue.get(key);
                        rowStrToExp.put(i, cellItem);
                    } else {
                        if(i < rowItems.size()) {
                            cellItem = rowItems.get(i);
                            cellMap.put(i, cellItem);
                        } else {
                            cellMap.put(i, "");
                        }
                    }
                }

                SheetRowData row = new SheetRowData();
                row.rowIndex = j;
                row.columnCount = width;
                row.cells = cellMap;
                row.images = rowStrToExp;
                rows.add(row);

                copyCounts.add(1);
            }
        }

        // 添加标题行数据
        rows.add(0, buildHeaderRow());
        // The header's count is appended at the end instead of inserted at 0. Every entry is 1 at
        // this point, so index 0 still holds 1 for the header.
        copyCounts.add(1);
    }

    /** 构造标题行数据 */
    private SheetRowData buildHeaderRow() {
        SheetRowData headerRow = new SheetRowData();
        // A null column list gives an empty header whose cells is null, because buildRowMap
        // returns null for an empty list.
        List<String> titles = sheet.columnNames != null
                ? new ArrayList<String>(sheet.columnNames) : new ArrayList<String>();
        headerRow.rowIndex = 0;
        headerRow.columnCount = titles.size();
        headerRow.images = new HashMap<>();
        headerRow.cells = buildRowMap(titles, titles.size());

        return headerRow;
    }

    @Nullable
    public Map<Integer,String> buildRowMap(List<String> lstData, int width){
        if(lstData == null || lstData.size() == 0)
            return null;

        // 将表格数据转换成 Map 格式，空列用空串填充
        Map<Integer, String> cellMap = new HashMap<>();
        for(int i = 0; i < width; i++) {
            if(i < lstData.size()) {
                String cellItem = lstData.get(i);
                cellMap.put(i, cellItem);
            } else {
                cellMap.put(i, "");
            }
        }

        return cellMap;
    }

    private void initViews() {

        showBackIconOnly(DrawableIds.icon_title_back);
        titleText = (TextView) findViewById(ViewIds.title_mainname);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DataSetPrintNumAdapter(this, excel, rows, copyCounts, maxCopies, minCopies) {
            // type 0 subtracts one, type 1 sets the value to number, and type 2 adds one. At
            // position 0 (the header) the change applies to every entry; at any other position it
            // applies only to that entry.
            @Override
            public void onNumberChanged(int position, int number, int type) {
                DzArrayList printNums = new DzArrayList();
                // Example: counts [1, 3, 500] with type 0 at position 2 become [1, 3, 499]. At
                // position 0 they become [1, 2, 499], because a count already at the minimum stays
                // there.
                if(type == 0) {
                    if(position == 0){
                        for (int i = 0; i < copyCounts.size(); i++){
                            int num = (int) copyCounts.get(i) - 1;
                            if(num <= minCopies)
                                num = minCopies;
                            printNums.add(num);
                        }
                    } else {
                        for (int i = 0; i < copyCounts.size(); i++) {
                            int num = (int) copyCounts.get(i);

                            if (position == i) {
                                num = num - 1;
                                if (num <= minCopies)
                                    num = minCopies;
                            }

                            printNums.add(num);
                        }
                    }
                } else if(type == 1){
                    // Setting a value on the header gives every entry the same clamped value, so
                    // number 800 makes all entries 500.
                    if(position == 0){
                        for (int i = 0; i < copyCounts.size(); i++){
                            if(number >= maxCopies)
                                number = maxCopies;
                            else if(number <= minCopies)
                                number = minCopies;

                            printNums.add(number);
                        }
                    } else {
                        for (int i = 0; i < copyCounts.size(); i++){
                            int num = (int) copyCounts.get(i);

                            if(position == i)
                                num = number;

                            if(num >= maxCopies)
                                num = maxCopies;
                            else if(num <= minCopies)
                                num = minCopies;

                            printNums.add(num);
                        }
                    }
                } else if(type == 2){
                    // Example: [1, 3, 500] with type 2 at position 0 becomes [2, 4, 500].
                    if(position == 0){
                        for (int i = 0; i < copyCounts.size(); i++){
                            int num = (int) copyCounts.get(i) + 1;
                            if(num >= maxCopies)
                                num = maxCopies;
                            printNums.add(num);
                        }
                    } else {
                        for (int i = 0; i < copyCounts.size(); i++){
                            int num = (int) copyCounts.get(i);

                            if(position == i) {
                                num = num + 1;
                                if (num >= maxCopies)
                                    num = maxCopies;
                            }

                            printNums.add(num);
                        }
                    }
                }

                // The new list replaces copyCounts and goes to the adapter, so the next change
                // starts from these values.
                copyCounts = printNums;
                adapter.setValues(copyCounts);
                adapter.notifyDataSetChanged();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_data_set_print_num);
        // loadRows must run before initViews, because the adapter is built from rows and
        // copyCounts.
        loadRows();
        initViews();
        bindTexts();
    }

    private void bindTexts() {
        titleText.setText(ResourceStrings.getString(StringIds.wd_number_of_copies));
        setOptionText(StringIds.DzCommon_confirm);
    }

    public static void start(Context context, LabelControl labelControl, DzArrayList selectedNums, DzActivity.Listener listener) {
        DataSetPrintNumActivity.labelControl = labelControl;
        DataSetPrintNumActivity.selectedNums = selectedNums;
        DzActivity.startActivityClass(DataSetPrintNumActivity.class, context, listener);
    }

    @Override
    public void onHandlerMessage() {
        // Re-applies the title and option texts.
        super.onHandlerMessage();
        bindTexts();
    }

    @Override
    public void onTitleOptionClick(View btnOption) {
        // The returned counts include the header's entry at index 0, and the selection screen
        // reads count i + 1 for its selected row i.
        PrintNumResult printNumResult = new PrintNumResult();
        printNumResult.printNums = copyCounts;

        confirm(printNumResult);
        finish();
    }
}
