/*
 * Shows the rows of the label's bound spreadsheet sheet as a searchable list and returns the rows
 * the user picks as print order numbers. start stores the label control, the preselected numbers
 * and the preview type in static fields, and onCreate reads them through initData, loadSheet and
 * loadRows, so start must run before the screen is created. Rows flow from buildRows into allRows,
 * then through SearchFilter into filteredRows, and refreshList puts a header row in front of them
 * in rows for the adapter and scrolls toward copyCount. Single select finishes on a row tap, while
 * multi select goes on to DataSetPrintNumActivity for per-row copy counts and expands them into
 * repeated order numbers.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.common.ActivityHelper;
import com.syrovia.view.DialogUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.DzActivity;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataSelectListAdapter;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.data.PreViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;
import model.SheetRowData;
import scan.ScanTask;
import scan.Scanner;

public class DataSelectPreViewActivity extends BaseActivity {
    /**
     * These three are static and set only by start, so their values carry into the new instance
     * and are shared by every instance of this screen.
     */
    private static PreViewType previewType;
    private static LabelControl labelControl;
    /**
     * Holds the row numbers already chosen. When it is non-empty its first entry becomes
     * copyCount, and on confirm it is sorted in place and passed on to the copy-count screen.
     */
    private static DzArrayList selectedNums;
    private DzExcel.DzSheet sheet;
    private DzExcel excel;
    private EditText searchEdit;
    /** 记录列表，每条记录保存行号及所有列的内容映射 */
    private final List<SheetRowData> rows = new ArrayList<SheetRowData>();
    /**
     * allRows holds every data row from buildRows, and filteredRows holds the subset that passed
     * the search, which refreshList shows.
     */
    private List<SheetRowData> allRows;
    private List<SheetRowData> filteredRows;
    private RecyclerView recyclerView;
    private DataSelectListAdapter adapter;

    /**
     * Set by loadSheet; the list scrolls to this row position after each refresh, and the value is
     * also handed to the adapter.
     */
    private int copyCount;
    private AutoScaleTextView okButton;
    private IOSImageView scanButton;

    /**
     * Set when the label control, excel data, workbook or sheet list is missing. It hides the list
     * and shows emptyView instead.
     */
    private boolean noData;
    private TextView tipText;

    /**
     * Passed to confirm. It holds one print order in single select, or order numbers repeated once
     * per copy in multi select.
     */
    public static class SelectResult {
        public DzArrayList items;
    }

    /**
     * 根据提供的行号将记录列表定位到指定位置范围
     */
    private void scrollToRow(LinearLayoutManager layoutManager, RecyclerView recyclerView, int no) {

        // Places row no near the middle of the visible range. Example: first 0 and last 10 give a
        // half of 5. With 50 rows, no 3 scrolls to 0, and no 47 (above 44) scrolls to 49. No 20
        // scrolls to 25, and because scrollToPosition moves only as far as needed, row 20 ends
        // about half a screen above the bottom.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int visibleCount = lastVisibleItem - firstVisibleItem;

        int halfVisibleCount = visibleCount / 2;
        // rows includes the header at position 0, so with no filter a row's position equals its
        // rowIndex.
        int totalCount = rows.size();
        
        if (no < halfVisibleCount) {
            recyclerView.scrollToPosition(0);
        } else if (no > totalCount - halfVisibleCount - 1) {
            recyclerView.scrollToPosition(totalCount - 1);
        } else {
            // When the target lies in the lower half of the current window, the list scrolls half
            // a window past it. Otherwise it scrolls to half a window before it, which puts the
            // target about half a screen below the top.
            if ((lastVisibleItem - halfVisibleCount) <= no) {
                recyclerView.scrollToPosition(no + halfVisibleCount);
            } else {
                recyclerView.scrollToPosition(no - halfVisibleCount);
            }
        }

    }

    /**
     * 加载Sheet页数据
     */
    private void loadSheet(ExcelData firstColumn) {

        // If any link from excel data to the sheet list is missing, noData is set and sheet stays
        // null, which makes buildRows and buildHeaderRow return empty.
        if (firstColumn == null) {
            noData = true;
            return;
        }

        excel = firstColumn.excel;

        if (excel == null) {
            noData = true;
            return;
        }

        List<DzExcel.DzSheet> sheets = excel.listSheets;
        if (sheets == null) {
            noData = true;
            return;
        }

        // Without a sheet name the first sheet is used.
        if(StringUtils.isEmpty(firstColumn.sheetName)){
            sheet = sheets.get(0);
        }else {
            sheet = excel.getSheet(firstColumn.sheetName);
        }

        // copyCount is the scroll target. It is the first preselected number, or the label's
        // current page if nothing is preselected.
        if(selectedNums != null && selectedNums.size() > 0){
            copyCount = (int) selectedNums.get(0);
        }else {
            copyCount = labelControl.getCurrentPage();
        }

        // With grouped rows and no preselection, the page is turned back into a row number: page 3
        // with a group size of 2 gives row 6, which onItemClick maps back to ceil(6 / 2) = 3.
        if((selectedNums == null || selectedNums.size() == 0) && labelControl != null && labelControl.isSyntropyMultirow()){
            copyCount = copyCount * labelControl.getCopyCount();
        }
    }

    /**
     * Rebuilds filteredRows from allRows with the current search text on each call, so both
     * narrowing and widening the query work. Once the adapter exists, every keystroke goes through
     * here.
     */
    private void applyFilter() {

        SearchFilter filter = new SearchFilter();
        filteredRows = new ArrayList<SheetRowData>();

        filter.filterInto(allRows, filteredRows);

        refreshList();
    }

    /**
     * Copies filteredRows into rows and inserts the header at index 0, so adapter position 0 is
     * always the header and data rows start at 1.
     */
    private void refreshList() {

        rows.clear();
        rows.addAll(filteredRows);

        // 添加标题行数据
        rows.add(0, buildHeaderRow());
        adapter.setItems(rows);
        adapter.setSelectedItems(selectedNums);
        // After notifying, the scroll to copyCount is posted 300 ms later, so the list has laid
        // out the new items before scrollToRow reads its visible positions.
        adapter.notifyDataSetChanged();

        // 延迟滚动到当前条目位置
        MessageHandlers.getMainHandler().postDelayed(this::scrollToCurrent, 300);
    }

    @Override
    public void onHandlerMessage() {
        // Re-applies the texts and rebuilds the rows from the sheet. loadRows resets filteredRows
        // to allRows, so any typed search is not applied again until the next search.
        super.onHandlerMessage();
        bindTexts();
        loadRows();
    }

    @Override
    public void onBackPressed() {
        // Passes null to confirm, both for the system back key and for the title back area.
        super.onBackPressed();
        confirm(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_data_select_preview);
        // initData runs after setContentView because initViews looks up views from this layout.
        initData();
    }

    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;

    private void initViews() {

        ViewUtils.setImageContent((IOSImageView) findViewById(ViewIds.title_back), DrawableIds.icon_title_back);
        findViewById(ViewIds.title_main_left).setOnClickListener(this::onTitleBackClick);

        // 标题导航
        LinearLayout _navi = (LinearLayout) findViewById(ViewIds.title_main_ios);
        scanButton = findViewById(ViewIds.option_scan);
        okButton = findViewById(ViewIds.option_ok);
        TitleBarHelper.setup(_navi, this);

        // 搜索栏
        searchEdit = (EditText) findViewById(ViewIds.edit_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check skips filtering while there is no adapter, as happens when noData
                // is set.
                if (adapter != null)
                    applyFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);
        tipText = (TextView) emptyView.findViewById(ViewIds.tip_content);
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        // With no list in the layout, the rest of the view setup, including the adapter, is
        // skipped.
        if (recyclerView == null) {
            return;
        }

        if(noData){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // 条目列表
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Row taps reach onItemClick with the adapter position, where position 0 is the
            // header.
            adapter = new DataSelectListAdapter(this, excel, previewType, copyCount, position -> onItemClick(position));
            recyclerView.setAdapter(adapter);
        }

    }

    /** 构造标题行数据 */
    private SheetRowData buildHeaderRow() {
        SheetRowData headerRow = new SheetRowData();
        // With no sheet, a blank row is returned. Otherwise the column names fill cells, with
        // rowIndex 0 and no images.
        if(sheet == null)
            return headerRow;

        List<String> titles = new ArrayList<>(sheet.columnNames);
        headerRow.rowIndex = 0;
        headerRow.columnCount = titles.size();
        headerRow.images = new HashMap<>();
        headerRow.cells = buildRowMap(titles, titles.size());

        return headerRow;
    }

    /** 构造数据行列表 */
    private List<SheetRowData> buildRows() {

        List<SheetRowData> results = new ArrayList<SheetRowData>();
        if(sheet == null) return results;

        // 获取列表数据集合（二维表格）
        List<List<String>> lstRowItem = sheet.rows;
        Map<String, String> mapCellValue = sheet.images;
        List<String> title = sheet.columnNames;

        // The column count comes from the column names, so extra cells in a row are dropped and
        // short rows are padded with an empty string.
        int width = title != null ? title.size() : 0;

        // Sheet row 0 is skipped, and rowIndex keeps the sheet row number, so data rows start at 1
        // after the header's 0.
        for(int j = 1; j < sheet.rowCount; j ++) {
            Map<Integer, String> rowStrToExp = new HashMap<>();
            Map<Integer, String> cellMap = new HashMap<>();
            List<String> rowItems = new ArrayList<>();
            // A missing or null row leaves an empty list, so every column gets an empty cell.
            if(lstRowItem != null && j < lstRowItem.size() && lstRowItem.get(j) != null) {
                rowItems = lstRowItem.get(j);
            }

            for(int i = 0; i < width; i++) {
                String cellItem; // 单元格内容
                // images keys are one-based "row_column". For example, j 1 and i 0 give
                // "2_1".
                String key = (j + 1) + "_" + (i + 1);
                // A cell found in images goes only into row.images and never into cells, so
                // search never matches its text.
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
            results.add(row);
        }

        return results;
    }

    private void initData() {

        // Without a label control nothing is loaded, and the view setup below is not reached.
        if(labelControl == null) {
            noData = true;
            return;
        }

        ExcelData firstColumn = labelControl.getExcelData();
        loadSheet(firstColumn);
        // loadSheet runs before initViews because the adapter takes excel and copyCount, and
        // noData decides which view is shown.
        initViews();
        bindTexts();

        // Search and rows are wired only when data loaded. Otherwise only the empty view with its
        // tip is shown.
        if(!noData) {
            bindSearchAction();
            loadRows();
        }
    }

    private void bindTexts() {
        searchEdit.setHint(StringIds.wd_search_column);
        okButton.setText(StringIds.DzCommon_confirm);
        tipText.setText(ResourceStrings.getString(StringIds.DzCommon_data_not_found_data_column));
    }

    private void loadRows() {
        allRows = buildRows();
        filteredRows = allRows;
        refreshList();
    }

    /**
     * Stores its arguments in the static fields before launching, because the new screen reads
     * them in onCreate rather than from an intent.
     */
    public static void start(Context context,LabelControl labelControl,PreViewType type, DzArrayList selectedNums, DzActivity.Listener listener) {
        DataSelectPreViewActivity.labelControl = labelControl;
        DataSelectPreViewActivity.selectedNums = selectedNums;
        DataSelectPreViewActivity.previewType = type;
        DzActivity.startActivityClass(DataSelectPreViewActivity.class, context, listener);
    }

    private void bindSearchAction() {
        // 添加搜索事件监听
        searchEdit.setOnEditorActionListener(this::onSearchAction);
    }

    private void onTitleBackClick(View view) {
        onBackPressed();
    }

    //////////////////////////////////
    /// 辅助方法
    //////////////////////////////////

    private void onItemClick(int position) {
        // Redraws the list, then reads the adapter's selection. Confirm shows only while at least
        // one row is selected, and scan only while none is.
        if(previewType == PreViewType.MultiSelect){
            adapter.notifyDataSetChanged();
            List selectNumItems = adapter.getSelectedItems();

            if(selectNumItems != null && selectNumItems.size() > 0){
                if (scanButton != null)
                    scanButton.setVisibility(View.GONE);
                if (okButton != null)
                    okButton.setVisibility(View.VISIBLE);
            }else {
                if (scanButton != null)
                    scanButton.setVisibility(View.VISIBLE);
                if (okButton != null)
                    okButton.setVisibility(View.GONE);
            }

            return;
        }

        if(previewType == PreViewType.SingleSelect){
            // Position 0 is the header and is ignored.
            if(position > 0){
                SheetRowData row = rows.get(position);
                int orderNumber = (row).rowIndex; // 原始顺序号，标题行为 0
                int printOrder = orderNumber;

                // 分组时按每组行数 labelControl.getCopyCount() 换算打印顺序号
                if(labelControl != null && labelControl.isSyntropyMultirow()) {
                    // Example: rowIndex 5 with a group size of 2 gives ceil(2.5) = 3. A group size
                    // of 0 or less leaves the row number unchanged.
                    int numbers = labelControl.getCopyCount();
                    if (numbers > 0)
                        printOrder = (int) Math.ceil(orderNumber / (double) numbers);
                }

                DzArrayList printNums = new DzArrayList();
                printNums.add(printOrder);
                Collections.sort(printNums);

                SelectResult selectResult = new SelectResult();
                selectResult.items = printNums;

                confirm(selectResult);
                finish();
            }

        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // The search key hides the keyboard and filters again. The method returns true for every
        // action, so the field consumes all editor actions.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 按下回车或者搜索按钮时执行这里
            WindowUtils.hideSoftInput(searchEdit);
            applyFilter();
            return true;
        }

        return true;
    }

    /**
     * 构建列号与单元格内容的映射表，空值用空串填充
     * @param lstData 单元格内容列表
     * @param width 表格宽度
     * @return 返回列号与单元格内容的映射表，列表为空时返回 null
     */
    @Nullable
    public Map<Integer,String> buildRowMap(List<String> lstData, int width){
        // Null or empty input yields null rather than an empty map. A width beyond the list pads
        // with an empty string, so [A, B] with width 3 gives keys 0, 1 and 2, with key 2 empty.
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

    /**
     * Orders rows by rowIndex, so filtered results keep sheet order whatever the search.
     */
    public static final Comparator<SheetRowData> ROW_ORDER = DataSelectPreViewActivity::compareRowNumbers;

    /**
     * Snapshots the search text when created. A row matches only if every keyword appears as a
     * case-sensitive substring of at least one of its text cells, and an empty query keeps every
     * row.
     */
    class SearchFilter {
        final String query;
        final DzArrayList keywords;

        SearchFilter() {
            query = searchEdit.getText().toString();
            keywords = new DzArrayList<String>();
            // Empty parts are dropped so they never count as keywords.
            String[] found = StringUtils.splitByChars(query, " \t\r\n");
            if (found != null) {
                for (String part : found) {
                    if (!TextUtils.isEmpty(part))
                        keywords.add(part);
                }
            }
        }

        void filterInto(List<SheetRowData> source, List<SheetRowData> target) {
            DzArrayList candidates = new DzArrayList<SheetRowData>();
            if (source != null) {
                for (SheetRowData row : source) {
                    if (matches(row))
                        candidates.add(row);
                }
            }
            // Matches are sorted before being appended to target, which applyFilter passes in
            // empty.
            candidates.sort(ROW_ORDER);
            target.addAll(candidates);
        }

        boolean matches(SheetRowData row) {
            if (row == null)
                return false;

            Map<Integer, String> data = row.cells;
            // A row whose cells map is null passes every keyword.
            if (keywords.size() > 0) {
                for (Object item : keywords) {
                    String keyword = (String) item;
                    if (data != null && !containsKeyword(data, keyword))
                        return false;
                }
            }
            return true;
        }

        boolean containsKeyword(Map<Integer, String> data, String keyword) {
            if (data == null)
                return false;

            for (Map.Entry<Integer, String> entry : data.entrySet()) {
                String value = entry.getValue();
                if (!StringUtils.isEmpty(value) && value.contains(keyword))
                    return true;
            }
            return false;
        }
    }

    //////////////////////////////////
    /// 按钮点击事件
    //////////////////////////////////

    /**
     * 输入框小叉点击事件
     */
    public void onEditClearClick(View v) {
        // Clearing the text fires the TextWatcher, which filters with no keywords and so shows
        // every row again.
        searchEdit.setText("");
    }

    /**
     * 刷新按钮点击事件
     */
    public void onRefreshClick(View v) {
        // Redraws from the current filteredRows without running the search again or rereading the
        // sheet.
        refreshList();
    }

    public void onScanClick(View view) {
        new Scanner().start(this, new ScanTask.Listener() {

            // Setting the search text runs the filter through the TextWatcher. A login scan asks
            // for confirmation first, then logs in, showing a toast on success and nothing on
            // failure.
            private void applyScanResult(ScanTask.Result result, int position) {
                // Only text the scan manager left untreated (no login, printer or template) is
                // searched for.
                if (position == ScanManger.OPE_NOTTREATED)
                    searchEdit.setText(result.text);
                else if (position == ScanManger.OPE_TREATED_FOR_SCAN_LOGIN)
                    DialogUtils.showSimpleConfirmDialog(DataSelectPreViewActivity.this, StringIds.DzCommon_scan, StringIds.DzDataController_str_login,
                            (dialog, which) -> ScanManger.sScanManger.onScanLoginURL(new ScanManger.onScanLoginCallback() {
                                @Override
                                public void onFailed(ApiResult apiResult) {
                                }

                                @Override
                                public void onSuccess() {
                                    ActivityHelper.showToast(StringIds.msg_login_success_only);
                                }
                            }), null);
            }

            @Override
            public void onResult(ScanTask.Result result) {
                if (result != null) {
                    // The scan manager handles the text first, and its callback reports how it was
                    // handled, which applyScanResult acts on.
                    ScanManger.sScanManger.onScanOK(DataSelectPreViewActivity.this, result.text, position -> applyScanResult(result, position));
                }
            }
        });
    }

    public void onSelectConfirmClick(View view){
        // Sorts ascending with nulls first. The copy-count screen lists the selected rows in
        // ascending sheet order, so after sorting, entry i here lines up with its row i + 1 there.
        selectedNums.sort((Comparator<Integer>) (num1, num2) ->{
            if(num1 == null){
                return num2 == null ? 0 : -1;
            }

            if(num2 == null){
                return 1;
            }

            return num1.compareTo(num2);
        } );

        DataSetPrintNumActivity.start(this, labelControl, selectedNums, new DzActivity.Listener() {
            @Override
            public void onOk(Activity activity, Object param) {
                if(param instanceof DataSetPrintNumActivity.PrintNumResult) {
                    DzArrayList printNums = ((DataSetPrintNumActivity.PrintNumResult) param).printNums;

                    DzArrayList<Integer> resultPrintNums = new DzArrayList<>();
                    if(printNums != null) {
                        // Index 0 of printNums belongs to the header, so selected number i takes
                        // count i + 1, and a number without a count is skipped. Example:
                        // selectedNums [3, 7] with printNums [1, 2, 4] gives [3, 3, 7, 7, 7, 7].
                        // With grouping by 2 it gives [2, 2, 4, 4, 4, 4].
                        for(int i = 0; i < selectedNums.size(); i++){
                            Integer orderNumber = (Integer) selectedNums.get(i);

                            if(printNums.size() > i + 1) {
                                int num = (int) printNums.get(i + 1);
                                // Grouped rows print as their group's page, as in SingleSelect.
                                if (labelControl.isSyntropyMultirow() && labelControl.getCopyCount() > 0)
                                    orderNumber = (int) Math.ceil(orderNumber / (double) labelControl.getCopyCount());
                                for(int j = 0; j < num; j++){
                                    resultPrintNums.add(orderNumber);
                                }
                            }
                        }
                    }

                    SelectResult selectResult = new SelectResult();
                    selectResult.items = resultPrintNums;

                    confirm(selectResult);
                    finish();
                }
            }
        });
    }

    /**
     * 由数字比较器比较行号的大小
     */
    private static int compareRowNumbers(SheetRowData r1, SheetRowData r2) {
        // Both rowIndex values become decimal strings before going to StringUtils.naturalOrder.
        String no1 = String.valueOf(r1.rowIndex);
        String no2 = String.valueOf(r2.rowIndex);

        return StringUtils.naturalOrder.compare(no1, no2);
    }

    private void scrollToCurrent() {
        // This is the delayed task posted by refreshList.
        scrollToRow(layoutManager, recyclerView, copyCount);
    }
}
