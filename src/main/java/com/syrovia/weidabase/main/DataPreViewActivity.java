/*
 * Loads one data file on a background thread and shows its rows sheet by sheet: a horizontal strip
 * shows the sheet names and a vertical list shows the rows. openFile shows a wait dialog and
 * starts the thread, and loadFileInBackground fills excelFile and posts onFileLoaded through the
 * main handler. onCreate runs on the main thread and calls initViews right after openFile, so that
 * post runs only after the views exist. onFileLoaded picks the sheet with loadSheets, sets the
 * title and builds the rows through updateContent. The title option returns the file path and a
 * 1-based sheet number through confirm.
 */
package com.syrovia.weidabase.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.FileUtils;
import com.syrovia.common.WaitDialogManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.NetDataReader;
import com.syrovia.view.DzActivity;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weidabase.adapter.DataItemAdapter;
import com.syrovia.weidabase.adapter.SheetTitleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DataPreviewResult;
import model.SheetRowData;
import config.AppConfig;
import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

/**
 * 数据文件预览活动。
 * <p>
 * 加载数据文件内容，支持多 Sheet 切换，
 * 在 RecyclerView 中展示每行字段的矩阵视图。
 */
public class DataPreViewActivity extends DzActivity {
    /** 打开的数据文件路径。 */
    private static String filePath;

    /** 标签控件。 */
    private static LabelControl labelControl;

    /**
     * When true, the title shows the confirm option, whose click returns the file and sheet.
     */
    private static boolean showConfirm;

    /** 所有 Sheet 的标题列表适配器，显示 Sheet 名称并响应点击切换。 */
    private SheetTitleAdapter sheetTitleAdapter;

    /** 数据入口的 RecyclerView 适配器。 */
    private DataItemAdapter dataItemAdapter;

    /** 行数据集合。 */
    private final List rowList = new ArrayList();

    /** 数据文件。 */
    private DzExcel excelFile;

    /** 标题文字。 */
    private TextView titleText;

    /** 数据显示区域。 */
    private FrameLayout dataFrame;

    /** 空状态视图。 */
    private LinearLayout emptyView;

    /** 提示文字。 */
    private TextView tipText;

    /** Sheets 集合。 */
    private List sheets;

    /** 当前正在显示的 Sheet。 */
    private DzExcel.DzSheet currentSheet;

    /** 当前展示的 Sheet 索引编号。 */
    private int currentSheetIndex;

    /** 是否使用标签指定的 Sheet 索引 */
    private boolean useLabelSheet;

    /**
     * 初始化 UI 控件。
     */
    private void initViews() {
        titleText = (TextView) findViewById(ViewIds.title_mainname);
        dataFrame = (FrameLayout) findViewById(ViewIds.frame_data_view);
        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);
        tipText = (TextView) findViewById(ViewIds.tip_content);

        // Sheet 标题行。
        RecyclerView sheetTitlesRecyclerView = (RecyclerView) findViewById(ViewIds.data_sheet_title);
        // sheets is filled only after the file has loaded, so the sheet names reach this strip
        // later through updateSheetTitles.
        if (sheetTitlesRecyclerView != null) {
            if (sheets != null && sheets.size() == 1) {
                // 只有一个 Sheet 时隐藏。
                sheetTitlesRecyclerView.setVisibility(View.GONE);
            } else {
                sheetTitlesRecyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                sheetTitlesRecyclerView.setLayoutManager(manager);
                // A tap on a sheet name calls onSheetSelected with its position.
                sheetTitleAdapter = new SheetTitleAdapter(index -> onSheetSelected(index));
                sheetTitlesRecyclerView.setAdapter(sheetTitleAdapter);
            }
        }

        // 数据行。
        RecyclerView dataRecyclerView = (RecyclerView) findViewById(ViewIds.data_item_recycler);
        if (dataRecyclerView != null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            dataRecyclerView.setLayoutManager(manager);
            dataItemAdapter = new DataItemAdapter(this);
            dataRecyclerView.setAdapter(dataItemAdapter);
        }

        // 刷新按钮。
        LinearLayout refreshBtnLayout = (LinearLayout) findViewById(ViewIds.dialog_image_refresh);
        refreshBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClick(view);
            }
        });
    }

    /**
     * 构建当前 Sheet 的行对象集合。
     */
    private List buildRows() {
        List result = new ArrayList();
        if (currentSheet == null) {
            return result;
        }

        List excelRows = currentSheet.rows;
        Map replacers = currentSheet.images;
        List titles = currentSheet.columnNames;

        // The column count comes from the header names, not from row lengths. Cells past the end
        // of a short row become empty strings, and cells past the header are dropped.
        int columnCount = titles != null ? titles.size() : 0;
        // rowCount drives the loop, so a row that is null or lies beyond rows still produces a row
        // of empty cells.
        for (int row = 0; row < currentSheet.rowCount; row++) {
            Map replacerCells = new HashMap();
            Map valueCells = new HashMap();
            List rowCells = new ArrayList();

            if (excelRows != null && row < excelRows.size() && excelRows.get(row) != null) {
                rowCells = (List) excelRows.get(row);
            }

            for (int col = 0; col < columnCount; col++) {
                // For example, row 0, column 2 uses the key "1_3". If images holds that key the
                // cell goes to the images map and not to cells, so each column lands in only one
                // of the two maps.
                String cellKey = (row + 1) + "_" + (col + 1);
                if (replacers.containsKey(cellKey)) {
                    replacerCells.put(col, (String) replacers.get(cellKey));
                } else if (col < rowCells.size()) {
                    valueCells.put(col, (String) rowCells.get(col));
                } else {
                    valueCells.put(col, "");
                }
            }

            SheetRowData rowData = new SheetRowData();
            rowData.rowIndex = row;
            rowData.columnCount = columnCount;
            rowData.cells = valueCells;
            rowData.images = replacerCells;
            result.add(rowData);
        }
        return result;
    }

    /**
     * 加载 Sheet 列表数据。
     */
    private void loadSheets() {
        if (excelFile == null) {
            return;
        }

        sheets = excelFile.listSheets;
        if (sheets == null) {
            return;
        }

        if (sheets.size() > 0) {
            if (useLabelSheet) {
                // This is used only when the opened file is the label's own data file. The
                // label's sheet is chosen below once its stored number is parsed.
                currentSheet = (DzExcel.DzSheet) sheets.get(0);
            } else {
                currentSheet = (DzExcel.DzSheet) sheets.get(0);
            }
        }

        // The index starts at 0. With useLabelSheet, the label's 1-based sheetNumber is converted,
        // so "2" gives index 1.
        currentSheetIndex = 0;
        if (useLabelSheet) {
            try {
                String sheetStr = labelControl.getExcelData().sheetNumber;
                currentSheetIndex = Integer.parseInt(sheetStr) - 1;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (sheets.size() > 0) {
                // An out-of-range value such as "0", which gives index -1, falls back to the first
                // sheet.
                if (currentSheetIndex < 0 || currentSheetIndex >= sheets.size()) {
                    currentSheetIndex = 0;
                }
                currentSheet = (DzExcel.DzSheet) sheets.get(currentSheetIndex);
            }
        }
    }

    /**
     * Sheet 点击回调。
     */
    private void onSheetSelected(int index) {
        // The highlight moves first, then the rows are rebuilt for the newly chosen sheet.
        sheetTitleAdapter.setSelectedIndex(index);
        sheetTitleAdapter.notifyDataSetChanged();

        if (sheets != null && sheets.size() > index) {
            currentSheet = (DzExcel.DzSheet) sheets.get(index);
        }
        currentSheetIndex = index;

        if (dataItemAdapter != null) {
            dataItemAdapter.setData(buildRows(), excelFile);
            dataItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新按钮点击回调。
     */
    private void onRefreshClick(View view) {
        // Removes the .dzedc companion of this path, the same suffix DataListActivity's delete
        // also matches, and then loads the file again.
        FileUtils.delete(filePath + ".dzedc");
        openFile();
    }

    /**
     * 完成文件加载后的回调。
     */
    private void onFileLoaded() {
        // The wait dialog opened in openFile is dismissed whether or not loading produced a file.
        WaitDialogManager.getInstance().dismiss();
        loadSheets();
        updateTitle();
        updateContent();
    }

    /**
     * 后台线程加载文件。
     */
    private void loadFileInBackground() {
        // Net data files are read with NetDataReader; any other file goes through
        // DzExcel.loadFile.
        if (NetDataReader.isSupported(filePath)) {
            excelFile = NetDataReader.openNetData(filePath, null);
        } else {
            excelFile = DzExcel.loadFile(filePath, true);
        }

        // View updates belong on the main thread, so the result is handled there.
        MessageHandlers.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onFileLoaded();
            }
        });
    }

    /**
     * 打开/加载指定文件。
     */
    private void openFile() {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        // useLabelSheet is set when filePath loosely equals the label's data file under dataDir.
        // It is never cleared, so a refresh keeps using the label's sheet.
        if (labelControl != null) {
            String labelDataPath = AppConfig.dataDir + labelControl.getDataFile();
            if (StringUtils.equalsLoose(filePath, labelDataPath)) {
                useLabelSheet = true;
            }
        }

        WaitDialogManager.getInstance().showLoadingDialog(this, null, false);

        // 创建后台线程加载文件。
        new Thread() {
            @Override
            public void run() {
                loadFileInBackground();
            }
        }.start();
    }

    /**
     * 刷新行数据集合。
     */
    private void refreshRows() {
        // rowList is cleared and refilled in place, so the adapter keeps holding the same list
        // instance.
        List rows = buildRows();
        rowList.clear();
        rowList.addAll(rows);

        if (dataItemAdapter != null) {
            dataItemAdapter.setData(rowList, excelFile);
            dataItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新标题。
     */
    private void updateTitle() {
        if (excelFile != null) {
            titleText.setText(excelFile.fileName);
        }

        if (showConfirm) {
            setOptionText(StringIds.DzCommon_confirm);
        }

        showBackIconOnly(DrawableIds.icon_title_back);
    }

    /**
     * 更新 Sheet 标题列表。
     */
    private void updateSheetTitles() {
        // Skipped for zero or one sheet, or when the title strip was never set up.
        if (sheets == null || sheets.size() <= 1 || sheetTitleAdapter == null) {
            return;
        }

        sheetTitleAdapter.setSheets(sheets);
        sheetTitleAdapter.setSelectedIndex(currentSheetIndex);
        sheetTitleAdapter.notifyDataSetChanged();
    }

    /**
     * 更新内容区域。
     */
    private void updateContent() {
        // A file that failed to load leaves sheets null, so it also gets the no-data message
        // instead of the data area.
        if (sheets == null || sheets.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            tipText.setText(ResourceStrings.getString(StringIds.DzCommon_data_not_found_data_column));
            dataFrame.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            dataFrame.setVisibility(View.VISIBLE);
            updateSheetTitles();
            refreshRows();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_data_file_preview);

        openFile();
        initViews();
    }

    @Override
    public void onTitleOptionClick(View view) {
        // The sheet is returned 1-based, so index 0 becomes "1", the same form loadSheets parses
        // back from the label.
        confirm(new DataPreviewResult(filePath, "" + (currentSheetIndex + 1)));
        finish();
    }
}
