/*
 * Lets the user pick rows from the spreadsheet bound to a label, filter them by typed or scanned
 * text and report the pick to a SelectionCallback. onCreateView inflates the layout and setupView
 * loads the sheet from the label control, builds the views and adapter, and turns each data row
 * into a SheetRowData through buildRows. allItems holds every row, filteredItems the rows passing
 * the current search, and displayItems is what the adapter shows: the filtered rows behind a
 * header item at position 0. Each change of the search text rebuilds filteredItems through
 * SearchFilter and calls refreshData, which re-feeds the adapter and later scrolls toward
 * defaultColumn.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.common.ActivityHelper;
import com.syrovia.view.DialogUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.NullableIntComparator;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataSelectListAdapter;
import com.syrovia.weidabase.data.PreViewType;

import scan.ScanTask;
import scan.Scanner;

import model.SheetRowData;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSelectPreviewFragment extends DzBaseFragment {
    private final CmActivity activity;
    private final LabelControl labelControl;
    /**
     * Rows chosen earlier; its first entry, when present, sets defaultColumn, and the list is
     * passed to the adapter as the selection on every refresh.
     */
    private final List initialSelection;
    private final PreViewType previewType;
    private final SelectionCallback callback;

    private DzExcel.DzSheet sheet;
    private DzExcel excel;
    private LinearLayoutManager layoutManager;
    private DataSelectListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set when there is no label, Excel data, workbook or sheet list; initViews then shows the
     * empty view, and setupView stops before wiring search or loading rows.
     */
    private boolean isEmpty;
    private TextView tipView;
    /**
     * Used as a list position, not a column: the adapter receives it and scrollToSelected scrolls
     * the list around it.
     */
    private int defaultColumn;
    private EditText searchEdit;
    /**
     * Every data row, built once by reloadData.
     */
    private List allItems;
    /**
     * Rows matching the current search; after applyFilter they are sorted by row index.
     */
    private List filteredItems;
    /**
     * The list handed to the adapter; it is reused across refreshes and always starts with the
     * header item.
     */
    private final List displayItems = new ArrayList();

    /**
     * Used by the fragment manager when it re-creates the fragment with its dialog; with no label
     * nothing is loaded.
     */
    public DataSelectPreviewFragment() {
        this(null, null, null, null, null);
    }

    public DataSelectPreviewFragment(CmActivity activity, LabelControl labelControl, PreViewType previewType, DzArrayList initialSelection, SelectionCallback callback) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.previewType = previewType;
        this.initialSelection = initialSelection;
        this.callback = callback;
    }

    /**
     * Maps each column index 0..columnCount-1 to the list entry at that index, or "" when the list
     * is shorter; e.g. ["A","B"] with columnCount 3 gives {0:"A",1:"B",2:""}. A null or empty list
     * gives null rather than an empty map.
     */
    public Map buildCellMap(List list, int columnCount) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Map cellMap = new HashMap();
        for (int i = 0; i < columnCount; i++) {
            if (i < list.size()) {
                cellMap.put(i, list.get(i));
            } else {
                cellMap.put(i, "");
            }
        }
        return cellMap;
    }

    /**
     * Because the header is inserted at index 0, adapter positions are row positions plus one. The
     * scroll is posted 300 ms later on the main handler, which gives the list time to lay out the
     * new items before visible positions are read.
     */
    private void refreshData() {
        this.displayItems.clear();
        if (this.filteredItems != null) {
            this.displayItems.addAll(this.filteredItems);
        }
        this.displayItems.add(0, createHeaderItem());
        if (this.adapter != null) {
            this.adapter.setItems(this.displayItems);
            this.adapter.setSelectedItems(this.initialSelection);
            this.adapter.notifyDataSetChanged();
        }
        MessageHandlers.getMainHandler().postDelayed(
                DataSelectPreviewFragment.this::scrollToSelected, 300);
    }

    /**
     * The empty-view text is set here, after initViews has looked up tipView, so it is in place
     * whether or not the sheet loaded.
     */
    private void updateSearchHint() {
        this.searchEdit.setHint(StringIds.wd_search_column);
        this.tipView.setText(ResourceStrings.getString(StringIds.DzCommon_data_not_found_data_column));
    }

    /**
     * filteredItems starts as the same list object as allItems, so until a search runs every row
     * shows in sheet order.
     */
    private void reloadData() {
        this.allItems = buildRows();
        this.filteredItems = allItems;
        refreshData();
    }

    /**
     * When isEmpty is set this returns before the layout manager and adapter are created, so both
     * stay null; refreshData and centerItem check for that.
     */
    private void initViews(View view) {
        ((IOSImageView) view.findViewById(ViewIds.title_main_left)).setOnClickListener(
                this::onTitleLeftClick);
        ((IOSImageView) view.findViewById(ViewIds.img_scan)).setOnClickListener(this::onScanClick);
        this.searchEdit = (EditText) view.findViewById(ViewIds.edit_search);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Runs on every keystroke, and also when a scan writes into the box.
                applyFilter();
            }
        });
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIds.empty_view);
        this.tipView = (TextView) linearLayout.findViewById(ViewIds.tip_content);
        this.recyclerView = (RecyclerView) view.findViewById(
                ViewIds.data_item_recycler);
        if (this.recyclerView != null) {
            if (this.isEmpty) {
                this.recyclerView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.recyclerView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            this.layoutManager = new LinearLayoutManager(this.activity);
            this.layoutManager.setOrientation(RecyclerView.VERTICAL);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new DataSelectListAdapter(this.activity, this.excel, this.previewType,
                    this.defaultColumn, position -> onItemSelected(position));
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    /**
     * The header uses rowIndex 0 and holds the column names as cells with no images; with no sheet
     * an empty SheetRowData is returned.
     */
    private SheetRowData createHeaderItem() {
        SheetRowData sheetRowData = new SheetRowData();
        if (this.sheet == null) {
            return sheetRowData;
        }
        List headerList = new ArrayList(this.sheet.columnNames);
        int size = headerList.size();
        sheetRowData.rowIndex = 0;
        sheetRowData.columnCount = size;
        sheetRowData.images = new HashMap();
        sheetRowData.cells = buildCellMap(headerList, size);
        return sheetRowData;
    }

    /**
     * rowIndex starts at 1, so entry 0 of sheet.rows is never read; the header item is built from
     * columnNames instead.
     */
    private List buildRows() {
        List rows = new ArrayList();
        if (this.sheet == null) {
            return rows;
        }
        List rowValues = this.sheet.rows;
        Map overrideMap = this.sheet.images;
        // The column count comes from the column names, so extra cells in a row are dropped and
        // short rows are padded with "".
        int columnCount = this.sheet.columnNames != null ? this.sheet.columnNames.size() : 0;
        for (int rowIndex = 1; rowIndex < this.sheet.rowCount; rowIndex++) {
            Map rowOverride = new HashMap();
            Map cells = new HashMap();
            List cellValues = new ArrayList();
            // A missing, short or null row falls back to an empty list, which gives all-blank
            // cells.
            if (rowValues != null && rowIndex < rowValues.size() && rowValues.get(rowIndex) != null) {
                cellValues = (List) rowValues.get(rowIndex);
            }
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                // cell keys are 1-based "row_column"
                String coordinate = rowIndex + 1 + "_" + (columnIndex + 1);
                // An overridden cell goes only into images. It is absent from cells,
                // so search never matches its text.
                if (overrideMap.containsKey(coordinate)) {
                    rowOverride.put(columnIndex, overrideMap.get(coordinate));
                } else if (columnIndex < cellValues.size()) {
                    cells.put(columnIndex, cellValues.get(columnIndex));
                } else {
                    cells.put(columnIndex, "");
                }
            }
            SheetRowData sheetRowData = new SheetRowData();
            sheetRowData.rowIndex = rowIndex;
            sheetRowData.columnCount = columnCount;
            sheetRowData.cells = cells;
            sheetRowData.images = rowOverride;
            rows.add(sheetRowData);
        }
        return rows;
    }

    /**
     * Without a label it only sets isEmpty, so no views are looked up and no listeners are bound.
     * Otherwise loadSheetData must run first, because initViews reads isEmpty, excel and
     * defaultColumn to build the adapter.
     */
    private void setupView(View view) {
        if (labelControl == null) {
            isEmpty = true;
            return;
        }
        loadSheetData(labelControl.getExcelData());
        initViews(view);
        updateSearchHint();
        if (isEmpty) {
            return;
        }
        bindEditorAction();
        reloadData();
    }

    private void bindEditorAction() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v,
                actionId, event));
    }

    /**
     * The left title button only re-feeds the adapter from the current filter result.
     */
    private void onTitleLeftClick(View v) {
        refreshData();
    }

    private void onScanClick(View view) {
        startScan();
    }

    /**
     * In MultiSelect mode the position is ignored and the result carries the adapter's whole
     * selection, sorted with NullableIntComparator. In SingleSelect mode position 0 is the header
     * and is ignored; otherwise the result is a one-element list holding the row's sheet index.
     */
    private void onItemSelected(int position) {
        if (previewType == PreViewType.MultiSelect) {
            SelectionResult selectionResult = new SelectionResult();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                List selectedPositions = adapter.getSelectedItems();
                Collections.sort(selectedPositions, new NullableIntComparator());
                selectionResult.selectedValues = selectedPositions;
            }
            if (callback != null) {
                callback.onSelected(selectionResult);
                return;
            }
            // With no callback the result is dropped.
            return;
        }
        if (previewType == PreViewType.SingleSelect && position > 0) {
            int rowIndex = ((SheetRowData) displayItems.get(position)).rowIndex;
            if (labelControl != null && labelControl.isSyntropyMultirow()) {
                int copy = labelControl.getCopyCount();
                if (copy > 0) {
                    // Divides the row index by the copy count, rounding up; e.g. with copy 3, rows
                    // 7, 8 and 9 all give 3, and row 6 gives 2.
                    rowIndex = (int) Math.ceil(rowIndex / (double) copy);
                }
            }
            List<Integer> selectedRows = new DzArrayList<>();
            selectedRows.add(rowIndex);
            Collections.sort(selectedRows);
            SelectionResult selectionResult = new SelectionResult();
            selectionResult.selectedValues = selectedRows;
            if (callback != null) {
                callback.onSelected(selectionResult);
            }
        }
    }

    /**
     * Returns true for every action, so the edit box consumes all editor actions; only the search
     * action hides the keyboard and filters.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            WindowUtils.hideSoftInput(searchEdit);
            applyFilter();
        }
        return true;
    }

    private void scrollToSelected() {
        centerItem(layoutManager, recyclerView, defaultColumn);
    }

    /**
     * Orders rows by comparing the string forms of their rowIndex through
     * StringUtils.naturalOrder.
     */
    public static final Comparator sortComparator = (Comparator<SheetRowData>) (o1, o2) -> compareItems(o1, o2);

    private static int compareItems(SheetRowData first, SheetRowData second) {
        return StringUtils.naturalOrder.compare(String.valueOf(first.rowIndex), String.valueOf(second.rowIndex));
    }

    /**
     * visibleCount is half the visible span. For example, with first 0, last 10, 50 items and
     * target 20: half is 5, 20 is neither under 5 nor past 44, and 10 - 5 is not above 20, so it
     * scrolls to 25. That leaves the target about half a screen above the bottom edge. Targets
     * near either end scroll to 0 or to the last item.
     */
    private void centerItem(LinearLayoutManager layoutManager, RecyclerView recyclerView,
                                  int targetPosition) {
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int visibleCount = (lastVisible - firstVisible) / 2;
        int startIndex;
        int itemCount = this.displayItems.size();
        if (targetPosition < visibleCount) {
            startIndex = 0;
        } else if (targetPosition > (itemCount - visibleCount) - 1) {
            startIndex = itemCount - 1;
        } else if (lastVisible - visibleCount > targetPosition) {
            startIndex = targetPosition - visibleCount;
        } else {
            startIndex = targetPosition + visibleCount;
        }
        recyclerView.scrollToPosition(startIndex);
    }

    /**
     * Any null along the chain of label data, workbook and sheet list sets isEmpty. An empty sheet
     * name picks the first sheet, and otherwise the sheet is looked up by name.
     */
    private void loadSheetData(ExcelData excelSource) {
        if (excelSource == null) {
            isEmpty = true;
            return;
        }
        this.excel = excelSource.excel;
        if (excel == null) {
            isEmpty = true;
            return;
        }
        List sheets = excel.listSheets;
        if (sheets == null) {
            isEmpty = true;
            return;
        }
        String sheetName = excelSource.sheetName;
        if (StringUtils.isEmpty(sheetName)) {
            this.sheet = (DzExcel.DzSheet) sheets.get(0);
        } else {
            this.sheet = excel.getSheet(sheetName);
        }
        if (initialSelection == null || initialSelection.size() <= 0) {
            defaultColumn = labelControl.getCurrentPage();
        } else {
            defaultColumn = (int) initialSelection.get(0);
        }
        // For syntropy multirow labels the position is multiplied by the copy count, which
        // reverses the division in onItemSelected; e.g. selection 3 with copy 2 gives 6.
        if (labelControl != null && labelControl.isSyntropyMultirow()) {
            defaultColumn = defaultColumn * labelControl.getCopyCount();
        }
    }

    /**
     * A new SearchFilter reads the box text when it is built, so each call uses the latest text.
     * filteredItems is replaced by a new list and allItems is left untouched.
     */
    private void applyFilter() {
        SearchFilter searchFilter = new SearchFilter();
        this.filteredItems = new ArrayList();
        searchFilter.filterInto(this.allItems, this.filteredItems);
        refreshData();
    }

    /**
     * The scanned text, when the scan manager left it untreated, is written into the search box. This fires the text watcher, so the list
     * refilters without a separate call.
     */
    public void startScan() {
        // The scanned text goes to the scan manager first, and its callback reports how the text
        // was handled.
        new Scanner().start(this.activity, new ScanTask.Listener() {
            @Override
            public void onResult(ScanTask.Result result) {
                if (result != null) {
                    ScanManger.sScanManger.onScanOK(activity, result.text, (treatedResult) ->
                            applyResult(result, treatedResult));
                }
            }

            // Text handled as a login scan asks for confirmation first, and then the scan manager
            // finishes the login.
            private void applyResult(ScanTask.Result result, int treatedResult) {
                // Only text the scan manager left untreated is searched for.
                if (treatedResult == ScanManger.OPE_NOTTREATED)
                    searchEdit.setText(result.text);
                else if (treatedResult == ScanManger.OPE_TREATED_FOR_SCAN_LOGIN)
                    DialogUtils.showSimpleConfirmDialog(activity, StringIds.DzCommon_scan, StringIds.DzDataController_str_login,
                            (dialog, which) -> ScanManger.sScanManger.onScanLoginURL(new ScanManger.onScanLoginCallback() {
                                // The failure callback is empty, so a failed login shows no
                                // message.
                                @Override
                                public void onFailed(ApiResult apiResult) {
                                }

                                @Override
                                public void onSuccess() {
                                    ActivityHelper.showToast(StringIds.msg_login_success_only);
                                }
                            }), null);
            }
        });
    }

    /**
     * selectedValues holds a sheet row index in single-select mode, or the adapter's selected
     * items in multi-select mode.
     */
    public static class SelectionResult {
        public List selectedValues;
    }

    /**
     * The search text is split on whitespace, and every keyword must occur, case-sensitively, in
     * at least one cell. No keywords matches every row. A row whose cells is null matches
     * every search.
     */
    class SearchFilter {
        /**
         * The text is captured once when the filter is built.
         */
        final String searchText = searchEdit.getText().toString();
        final DzArrayList keywords;

        SearchFilter() {
            this.keywords = new DzArrayList();
            // The text is split on spaces, tabs and line breaks, and empty pieces are dropped, so
            // "  ab  c" gives ["ab", "c"].
            String[] words = StringUtils.splitByChars(searchText, " \t\r\n");
            if (words != null) {
                for (String word : words) {
                    if (!TextUtils.isEmpty(word)) {
                        this.keywords.add(word);
                    }
                }
            }
        }

        void filterInto(List items, List result) {
            DzArrayList matchedRows = new DzArrayList();
            if (items != null) {
                Iterator rowIterator = items.iterator();
                while (rowIterator.hasNext()) {
                    SheetRowData item = (SheetRowData) rowIterator.next();
                    if (matches(item)) {
                        matchedRows.add(item);
                    }
                }
            }
            // Matches are sorted with sortComparator and then appended to the caller's list, which
            // applyFilter passes in fresh.
            Collections.sort(matchedRows, sortComparator);
            result.addAll(matchedRows);
        }

        boolean matches(SheetRowData item) {
            if (item == null) {
                return false;
            }
            Map cells = item.cells;
            if (this.keywords.size() > 0) {
                for (String keyword : (DzArrayList<String>) this.keywords) {
                    if (cells != null && !containsKeyword(cells, keyword)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Only values in the cells map are searched, and null or empty values are skipped.
         */
        boolean containsKeyword(Map cells, String keyword) {
            if (cells != null) {
                for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) cells).entrySet()) {
                    String value;
                    if (!StringUtils.isEmpty(value = (String) entry.getValue()) && value.contains(keyword)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, and setupView fills it before it is returned.
        View rootView = inflater.inflate(LayoutRes.layout_data_select,container, false);
        setupView(rootView);
        return rootView;
    }

    /**
     * Fired on each pick; in multi-select mode this happens on every tap.
     */
    public interface SelectionCallback {
        void onSelected(SelectionResult result);
    }
}
