/*
 * Previews a spreadsheet or network data file as a table of rows with a sheet selector and a
 * keyword filter. onCreateView builds the views, then startLoading reads the file on a worker
 * thread behind a wait dialog and posts onFileLoaded back to the main thread, which picks the
 * sheet and calls refreshView. refreshView is the single redraw path: it shows the sheet strip
 * only for files with more than one sheet and rebuilds the visible rows from currentSheet and the
 * search text. Typing, clearing, scanning a code and choosing a sheet all end in refreshView;
 * sheet changes are also reported to the SheetSelectListener.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.FileUtils;
import com.syrovia.common.PermissionHelper2;
import com.syrovia.common.WaitDialogManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.NetDataReader;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataItemAdapter;
import com.syrovia.weidabase.adapter.SheetTitleAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import model.SheetRowData;

import res.R;

import scan.ScanTask;
import scan.Scanner;

public class DataFilePreviewFragment extends DzBaseFragment {

    /**
     * Told the zero-based index of the sheet in use after loading and after each tap on a sheet
     * title.
     */
    public interface SheetSelectListener {
        void onSheetIndexChanged(int index);
    }

    /**
     * Package-visible so the nested permission callback can start the scanner and show alerts with
     * it.
     */
    final CmActivity activity;
    private final LabelControl labelControl;
    private final String filePath;
    private final SheetSelectListener sheetListener;

    /**
     * Reused list handed to the row adapter; its contents are replaced on every refresh.
     */
    private final List dataItems = new ArrayList();
    private SheetTitleAdapter sheetTitleAdapter;
    private DataItemAdapter dataItemAdapter;

    private DzExcel excel;
    private List sheets;
    private DzExcel.DzSheet currentSheet;
    /**
     * Zero-based; when the file is the label's bound data file it comes from the label's one-based
     * sheet number.
     */
    private int sheetIndex;
    /**
     * Set by startLoading when filePath matches the label's bound data file; it makes loadSheets
     * use the label's sheet.
     */
    private boolean fromLabel;

    private LinearLayout sheetContainer;
    private LinearLayout emptyView;
    private TextView tipText;
    EditText searchEdit;
    private ImageView clearButton;
    private HorizontalScrollView itemScrollView;

    /**
     * Used by the fragment manager when it re-creates the fragment with its closing dialog; with
     * no file path nothing is loaded.
     */
    public DataFilePreviewFragment() {
        this(null, null, null, null);
    }

    public DataFilePreviewFragment(CmActivity activity, String filePath, LabelControl labelControl, SheetSelectListener sheetListener) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.filePath = filePath;
        this.sheetListener = sheetListener;
    }

    /**
     * Swaps in the new rows; before initViews has created the adapter the rows are only stored.
     */
    private void updateDataItems(List items) {
        dataItems.clear();
        dataItems.addAll(items);
        if (dataItemAdapter != null) {
            dataItemAdapter.setData(dataItems, excel);
            dataItemAdapter.notifyDataSetChanged();
        }
    }

    private void updateSheetTitles() {
        // A single sheet needs no selector, and refreshView hides the strip in that case.
        if (sheets == null || sheets.size() <= 1) {
            return;
        }
        if (sheetTitleAdapter == null) {
            return;
        }
        sheetTitleAdapter.setSheets(sheets);
        sheetTitleAdapter.setSelectedIndex(sheetIndex);
        sheetTitleAdapter.notifyDataSetChanged();
    }

    final void refreshView() {
        if (sheets == null || sheets.size() <= 1) {
            sheetContainer.setVisibility(View.GONE);
        } else {
            sheetContainer.setVisibility(View.VISIBLE);
            updateSheetTitles();
        }

        // 检测数据量
        if (currentSheet == null || currentSheet.startRow >= currentSheet.rowCount) {
            emptyView.setVisibility(View.VISIBLE);
            itemScrollView.setVisibility(View.GONE);
            tipText.setText(ResourceStrings.getString(R.string.DzCommon_data_not_found_data_column));
        } else {
            // Rows are rebuilt from the sheet on every call, so the current search text is
            // reapplied each time.
            List items = buildItemRows();
            if (items.isEmpty()) {
                itemScrollView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                itemScrollView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                updateDataItems(items);
            }
        }
    }

    /**
     * Builds one SheetRowData per kept row, holding for each column either an image cell or text.
     * Cells are looked up by a one-based "row_column" key, e.g. row index 0 and column index 2
     * give "1_3"; a key found among the sheet's images wins, otherwise the row's value is used,
     * and columns beyond the row's length get "".
     */
    private List buildItemRows() {
        List items = new ArrayList();
        if (currentSheet == null) {
            return items;
        }
        List sheetData = currentSheet.rows;
        Map eaCells = currentSheet.images;
        List titles = currentSheet.columnNames;
        // Column count comes from the header names; with none, every row has empty maps and only
        // row 0 is kept.
        int colCount = 0;
        if (titles != null) {
            colCount = titles.size();
        }

        // 第一行是标题行
        for (int data_row = 0; data_row < currentSheet.rowCount; data_row++) {
            Map eaMap = new HashMap();
            Map spellCellMap = new HashMap();
            // 是数据
            List rowDatas = new ArrayList();
            if (sheetData != null && data_row < sheetData.size() && sheetData.get(data_row) != null) {
                rowDatas = (List) sheetData.get(data_row);
            }
            for (int i = 0; i < colCount; i++) {
                // 数据位置描述
                String location = (data_row + 1) + "_" + (i + 1);
                // 是否为特殊Cell
                if (eaCells.containsKey(location)) {
                    eaMap.put(i, eaCells.get(location));
                } else if (i < rowDatas.size()) {
                    spellCellMap.put(i, rowDatas.get(i));
                } else {
                    spellCellMap.put(i, "");
                }
            }
            // 标题行或匹配搜索内容的行需要保存
            if (data_row <= 0 || matchesSearch(spellCellMap, eaMap)) {
                SheetRowData e = new SheetRowData();
                e.rowIndex = data_row;
                e.columnCount = colCount;
                e.cells = spellCellMap;
                e.images = eaMap;
                items.add(e);
            }
        }
        return items;
    }

    private void loadSheets() {
        if (excel == null) {
            return;
        }
        this.sheets = excel.listSheets;
        if (sheets == null) {
            return;
        }
        // An index beyond the sheet count leaves currentSheet unchanged.
        if (sheets.size() > sheetIndex) {
            if (fromLabel) {
                currentSheet = labelControl.getExcelData().sheet;
            } else {
                currentSheet = (DzExcel.DzSheet) sheets.get(sheetIndex);
            }
        }
        if (fromLabel) {
            try {
                // The label stores a one-based sheet number, e.g. "2" becomes index 1; a value
                // that fails to parse keeps the previous index.
                sheetIndex = Integer.parseInt(labelControl.getExcelData().sheetNumber)-1;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (sheetListener != null) {
            sheetListener.onSheetIndexChanged(sheetIndex);
        }
    }

    private void setupSearchListener() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    private void initViews(View view) {
        ((IOSImageView) view.findViewById(R.id.title_main_left)).setOnClickListener(v -> onBackClick(v));
        ((IOSImageView) view.findViewById(R.id.img_scan)).setOnClickListener(v -> onScanClick(v));
        searchEdit = (EditText) view.findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit shows the clear button only for non-blank text and re-filters the rows
                // through refreshView.
                String kwd = searchEdit.getText().toString();
                if (StringUtils.isBlank(kwd)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                refreshView();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton = (ImageView) view.findViewById(R.id.image_clear);
        clearButton.setOnClickListener(v -> onClearClick(v));

        sheetContainer = (LinearLayout) view.findViewById(R.id.ll_data_sheet);
        RecyclerView sheetRecycler = view.findViewById(R.id.rcv_data_sheet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sheetRecycler.setLayoutManager(layoutManager);
        // Taps on a sheet title go to onSheetSelected with the title's position.
        sheetTitleAdapter = new SheetTitleAdapter(index -> onSheetSelected(index));
        sheetRecycler.setAdapter(sheetTitleAdapter);

        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        tipText = (TextView) view.findViewById(R.id.tip_content);
        itemScrollView = view.findViewById(R.id.hsv_data_item_layout);

        RecyclerView itemRecycler = view.findViewById(R.id.data_item_recycler);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(activity);
        itemLayoutManager.setOrientation(RecyclerView.VERTICAL);
        itemRecycler.setLayoutManager(itemLayoutManager);
        dataItemAdapter = new DataItemAdapter(activity);
        itemRecycler.setAdapter(dataItemAdapter);

        setupSearchListener();
        refreshView();
    }

    /**
     * A row matches when any space-separated token of the search text satisfies
     * StringUtils.containsText against any text cell, then against any image cell value. An empty
     * search keeps every row with at least one column, and a row with no columns never matches.
     * E.g. "ab cd" keeps a row whose cells contain "cd" but not "ab".
     */
    private boolean matchesSearch(Map cellMap, Map eaCellMap) {
        if (cellMap.size() == 0 && eaCellMap.size() == 0) {
            return false;
        }
        if (searchEdit == null) {
            return false;
        }

        String _search = searchEdit.getText().toString();
        if (StringUtils.isEmpty(_search)) {
            return true;
        } else {
            String[] _queryArr = _search.split(" ");
            for (String token : _queryArr) {
                for (String value : (Collection<String>) cellMap.values()) {
                    if (StringUtils.containsText(value, token)) {
                        return true;
                    }
                }
            }
            for (String token : _queryArr) {
                for (String value : (Collection<String>) eaCellMap.values()) {
                    if (StringUtils.containsText(value, token)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returning true consumes every editor action; only the search action also hides the keyboard.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            WindowUtils.hideSoftInput(searchEdit);
        }
        // 返回true表示已处理，返回false可以让系统自动处理
        return true;
    }

    /**
     * Removes the companion file named filePath plus ".dzedc" and then loads filePath again.
     */
    private void onBackClick(View v) {
        FileUtils.delete(filePath + ".dzedc");
        startLoading();
    }

    private void onScanClick(View v) {
        PermissionHelper2.requestCameraPermission(activity, new FileOpenCallback(this));
    }

    private void onClearClick(View v) {
        searchEdit.setText("");
    }

    /**
     * Marks the tapped title, switches currentSheet when the position is in range, reports the new
     * index to the listener, then redraws the rows for that sheet.
     */
    private void onSheetSelected(int position) {
        sheetTitleAdapter.setSelectedIndex(position);
        sheetTitleAdapter.notifyDataSetChanged();
        if (sheets != null && sheets.size() > position) {
            currentSheet = (DzExcel.DzSheet) sheets.get(position);
        }
        sheetIndex = position;
        if (sheetListener != null) {
            sheetListener.onSheetIndexChanged(sheetIndex);
        }
        if (sheets != null) {
            currentSheet = (DzExcel.DzSheet)sheets.get(sheetIndex);
        }
        refreshView();
    }

    private void onFileLoaded() {
        // Runs on the main thread after the worker finishes; the wait dialog is dismissed before
        // the sheets are read and the view redrawn.
        WaitDialogManager.getInstance().dismiss();
        loadSheets();
        refreshView();
    }

    /**
     * Runs on the worker thread started by startLoading; files NetDataReader supports are opened
     * through it and any other path through DzExcel. Either way onFileLoaded is posted to the main
     * handler, so views are touched only there.
     */
    private void loadFileInBackground() {
        if (NetDataReader.isSupported(filePath)) {
            excel = NetDataReader.openNetData(filePath, null);
        } else {
            excel = DzExcel.loadFile(filePath, true);
        }
        MessageHandlers.getMainHandler().post(() -> onFileLoaded());
    }

    private void startLoading() {
        // Without a path no wait dialog is shown and no thread is started.
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        // 数据文件就是标签绑定的数据文件时，使用标签中记录的工作表
        if (labelControl != null) {
            String expectedPath = AppConfig.dataDir + labelControl.getDataFile();
            if (StringUtils.equalsLoose(filePath, expectedPath)) {
                fromLabel = true;
            }
        }
        // The dialog shown here is dismissed in onFileLoaded, or in onDestroyView if the view goes
        // first.
        WaitDialogManager.getInstance().showLoadingDialog(activity, null, false);
        new Thread(() -> loadFileInBackground()).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_data_file_preview, container, false);
        // Views must exist before loading starts, since onFileLoaded writes into them.
        initViews(v);
        startLoading();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WaitDialogManager.getInstance().dismiss();
    }

    /**
     * Handles the camera permission request made by the scan button: on success it starts the
     * scanner, on failure it shows the error message in an alert with a close button.
     */
    private class FileOpenCallback extends PermissionHelper2.PermissionCallback {
        final DataFilePreviewFragment fragment;

        FileOpenCallback(DataFilePreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess2() {
            Scanner fp = new Scanner();
            fp.start(fragment.activity, new FilePickCallback());
        }

        @Override
        public void onFailed2(String errMsg) {
            AlertView mAlertViewExt = new AlertView(null, errMsg, ResourceStrings.getString(R.string.str_close), null, null, fragment.activity, AlertView.Style.Alert, null);
            mAlertViewExt.show();
        }

        private class FilePickCallback implements ScanTask.Listener {

            @Override
            public void onResult(ScanTask.Result item) {
                // The scanned text becomes the search text, so only rows matching it stay visible;
                // setText also fires the text watcher's refresh.
                if (item != null) {
                    String scanResult = item.text;
                    if (fragment.searchEdit != null) {
                        fragment.searchEdit.setText(scanResult);
                        fragment.refreshView();
                    }
                }
            }
        }
    }
}
