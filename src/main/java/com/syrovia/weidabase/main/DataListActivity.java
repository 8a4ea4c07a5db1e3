/*
 * Shows the data files stored in AppConfig.dataDir as a three-column grid, split into tabs by the
 * DataShownType values in the static shownTypes list, and lets the user import, preview, edit or
 * delete them. onCreate calls loadFileList before initViews, because loadFileList fills in a
 * default shownTypes and initViews needs that list to decide which tab buttons to show and which
 * radioButtonMap key each one gets. Each later change goes through loadFileList to rebuild
 * fileNames and then refreshViews to redraw texts, visibility and the adapter. Such changes are a
 * tab switch, a file received through refreshHandler, a deletion, or NetDataPage reporting OK. The
 * static fields are shared by every instance and outlive it, and onDestroy resets typeFilter and,
 * when the page is finishing, shownTypes.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.BrowserUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.NetDataReader;
import com.syrovia.excel.PdfReader;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataListAdapter;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.data.DataShownType;
import com.syrovia.weidabase.view.BottomSpacingItemDecoration;
import com.syrovia.weidabase.view.DataFilePreviewDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DataPreviewResult;
import config.AppConfig;
import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

/**
 * 数据文件列表页面。
 * <p>
 * 展示已导入的 Excel / PDF / CSV / 网络数据文件，
 * 支持多类型 Tab 切换、通过标题栏选项切换编辑模式、导入文件。
 */
public class DataListActivity extends BaseActivity {
    /** 标签控件，用于确定当前关联的数据文件。 */
    protected static LabelControl labelControl;

    /**
     * Read in onCreate: when true, a toast asks for a PDF file on a PDF-only page and for an Excel
     * file on any other page.
     */
    protected static boolean pendingImport;

    /** 需要显示的数据类型列表。 */
    protected static List shownTypes;

    /** 启动类型，1 表示仅显示 PDF；-1 表示尚未从 Intent 读取。 */
    private static int typeFilter = -1;

    /** 空状态控件。 */
    private LinearLayout emptyView;

    /** 空状态提示文字。 */
    private TextView tipText;

    /** 登录/导入按钮。 */
    private LinearLayout loginButton;

    /** Tab 选择指示条。 */
    private View pagerBar;

    /** 当前是否处于选择模式。 */
    private boolean editMode = false;

    /** 当前选中的 Tab 索引。 */
    private int selectedIndex = 0;

    /** Tab 指示条的宽度。 */
    private int pagerWidth = -1;

    /** 数据列表 RecyclerView。 */
    private RecyclerView dataRecyclerView;

    /** 数据列表 Adapter。 */
    private DataListAdapter dataAdapter;

    /** 数据文件名字列表。 */
    private List fileNames;

    /** Tab 图标点按按钮。 */
    private RadioButton dataNoneRadio;
    /**
     * Each of these buttons is shown only when its type is in shownTypes. The visible ones get
     * consecutive radioButtonMap keys in the order All, Excel, PDF, CSV, Net, and selectTab uses
     * those keys to find where the indicator goes.
     */
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton csvRadio;
    private RadioButton netRadio;

    /** 上一次选中 Tab 索引。 */
    private int lastSelectedIndex = -1;

    /** Tab 项目映射，用于计算位置。 */
    private Map radioButtonMap;

    /** 导入文件按钮文字。 */
    private TextView importFileText;

    /** 接收到文件后刷新列表的处理器。 */
    private Handler refreshHandler;

    /** 导入文件的活动结果处理器。 */
    private ActivityResultLauncher importLauncher;

    /**
     * Tab 切换点击回调。
     */
    private void onAllTypeClick(View view) {
        // Each type handler turns its tab into a position with shownTypes.indexOf, so tab
        // positions follow the order of shownTypes rather than a fixed order.
        selectDataType(DataShownType.DATA_ALL);
    }

    private void onExcelTypeClick(View view) {
        selectDataType(DataShownType.DATA_EXCEL);
    }

    private void onPdfTypeClick(View view) {
        selectDataType(DataShownType.DATA_PDF);
    }

    private void onCsvTypeClick(View view) {
        selectDataType(DataShownType.DATA_CSV);
    }

    private void onNetTypeClick(View view) {
        selectDataType(DataShownType.DATA_NET);
    }

    /**
     * 根据 Tab 容器大小刷新 pager 指示条宽度。
     */
    private void onPagerSizeChanged(FrameLayout layout, int w, int h, int oldw, int oldh) {
        // The All button's width is used as the indicator width for every tab.
        pagerWidth = dataNoneRadio.getWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pagerBar.getLayoutParams();
        if (params.width != pagerWidth) {
            params.width = pagerWidth;
            pagerBar.setLayoutParams(params);
            // selectTab returns early while pagerWidth is not positive, so this call after layout
            // is what first loads the list and places the indicator. It runs only when the width
            // actually changed.
            selectTab(selectedIndex, false);
        }
    }

    /**
     * 导入文件图标的点击回调。
     */
    private void onImportFileClick(View view) {
        showImportDialog();
    }

    /**
     * 判断文件是否可导入。
     *
     * @param name 文件路径。
     * @return 可导入返回 true。
     */
    private boolean isImportableFile(String name) {
        // There are three rules here. A PDF-only page accepts only what PdfReader supports, and a
        // page with a net tab accepts every DzExcel format. Any other page accepts DzExcel formats
        // except net data files, so those never appear there, not even under All.
        if (isPdfOnly()) {
            return PdfReader.isSupported(name);
        }
        if (hasNetType()) {
            return DzExcel.isSupportedFile(name);
        }
        return !NetDataReader.isSupported(name) && DzExcel.isSupportedFile(name);
    }

    /**
     * 导入文件活动结果处理。
     */
    private static void onImportResult(ActivityResult result) {
        // Only a RESULT_OK result that carries an intent gets its data URI handed to
        // ShareServerActivity.getFileUri; a cancelled pick is ignored.
        if (result == null) {
            return;
        }
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                ShareServerActivity.getFileUri(data.getData());
            }
        }
    }

    /**
     * 选择导入源后的回调。
     *
     * @param style 源类型。0 为 QQ，1 为微信，其它为系统文件选择器。
     */
    private void onImportSourceSelected(int style) {
        // style is the position picked in the dialog from showImportDialog, whose icons and titles
        // are added in the order QQ, WeChat, file picker; any position other than 0 or 1 opens the
        // system picker.
        switch (style) {
            case 0:
                BrowserUtils.openQq(this);
                break;
            case 1:
                BrowserUtils.openWechat(this);
                break;
            default:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // A failed launch, for example when nothing can handle the chooser, becomes a
                    // toast instead of an exception.
                    importLauncher.launch(Intent.createChooser(intent, "Select a file"));
                } catch (Throwable e) {
                    ActivityHelper.showToast("Please install a File Manager.");
                }
                break;
        }
    }

    /**
     * 判断当前文件列表是否为空。
     */
    private boolean isFileListEmpty() {
        return fileNames == null || fileNames.size() == 0;
    }

    /**
     * 切换到指定数据类型的 Tab。
     *
     * @param dataType 数据类型。
     */
    private void selectDataType(DataShownType dataType) {
        // Tapping the tab that is already selected does nothing.
        int index = shownTypes.indexOf(dataType);
        if (selectedIndex != index) {
            selectTab(index, true);
        }
    }

    /**
     * 更新标题、按钮文本、列表可见性和适配器。
     */
    private void refreshViews() {
        // All three steps read fileNames and editMode as they are now, so a caller whose files may
        // have changed must run loadFileList first.
        updateTitleAndTexts();
        updateVisibility();
        reloadAdapter();
    }

    /**
     * 使用当前语言刷新所有相关文字。
     */
    private void updateTitleAndTexts() {
        // A page with a single type, such as the PDF-only list, gets the PDF print title; any
        // other page, including one whose shownTypes is still null, gets the data file title.
        setTitle(ResourceStrings.getString(hasMultipleTypes() ? StringIds.wd_tip_data_file : StringIds.wb_print_pdf));

        // Only the net tab creates a link; every other tab imports a file.
        if (isNetTabSelected()) {  // DATA_NET
            importFileText.setText(ResourceStrings.getString(StringIds.wb_create_link));
        } else {
            importFileText.setText(ResourceStrings.getString(StringIds.wb_import_file));
        }

        tipText.setText(StringIds.wd_message_no_data_file_was_found);
        dataNoneRadio.setText(ResourceStrings.getString(StringIds.wb_data_type_none));
        excelRadio.setText(ResourceStrings.getString(StringIds.wb_data_type_excel));
        pdfRadio.setText(ResourceStrings.getString(StringIds.wb_data_type_pdf));
        csvRadio.setText(ResourceStrings.getString(StringIds.wb_data_type_csv));
        netRadio.setText(ResourceStrings.getString(StringIds.wb_data_type_net));

        // An empty list hides the title option by giving it empty text. Otherwise the option reads
        // Finish while editing and Edit while not, matching the toggle in onTitleOptionClick.
        if (isFileListEmpty()) {
            setOptionText("");
        } else if (editMode) {
            setOptionText(StringIds.wd_finish);
        } else {
            setOptionText(StringIds.DzCommon_edit);
        }
    }

    /**
     * 根据文件列表是否为空，切换空状态视图和列表视图的显示。
     */
    private void updateVisibility() {
        // Exactly one of the empty view and the grid is visible at a time.
        if (isFileListEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            dataRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            dataRecyclerView.setVisibility(View.VISIBLE);
        }

        // The import button row is hidden while the grid is in edit mode.
        if (editMode) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 面板选择，动画移动指示条位置。
     */
    private void selectTab(int index, boolean animate) {
        // Re-selecting the current index turns animation off, so the indicator is only snapped
        // into place.
        if (selectedIndex != index) {
            selectedIndex = index;
        } else {
            animate = false;
        }

        // Nothing happens, not even a reload, while the indicator has no width yet or when it
        // already sits on this tab.
        if (lastSelectedIndex == selectedIndex || pagerWidth <= 0) {
            return;
        }

        // The list must be reloaded here, since loadFileList filters by
        // shownTypes.get(selectedIndex), which has just changed.
        loadFileList();
        refreshViews();

        // 计算指示条移动的起止位置。
        int startX = 0, targetX = 0;
        // For example, with shownTypes [ALL, EXCEL, PDF, CSV, NET], moving from tab 0 to tab 2
        // takes startX from the All button's left edge and targetX from the PDF button's left
        // edge. On the first placement lastSelectedIndex is -1, so startX stays 0.
        for (int i = 0; i < shownTypes.size(); i++) {
            if (lastSelectedIndex == i) {
                RadioButton radioButton = (RadioButton) radioButtonMap.get(i);
                if (radioButton != null) {
                    startX = radioButton.getLeft();
                }
            }
            if (selectedIndex == i) {
                RadioButton radioButton = (RadioButton) radioButtonMap.get(i);
                if (radioButton != null) {
                    targetX = radioButton.getLeft();
                }
            }
        }

        if (!animate) {
            startX = targetX;
        }

        // The translation is relative to the bar's laid-out position. fillAfter keeps the bar at
        // targetX after the animation ends, and a zero duration makes it jump straight there.
        Animation animation = new TranslateAnimation(startX, targetX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(animate ? 200 : 0);
        pagerBar.startAnimation(animation);
        // Recording the index makes repeated calls for the same tab return early at the check
        // above.
        lastSelectedIndex = selectedIndex;
    }

    private boolean hasMultipleTypes() {
        // A null list counts as several types, so tabs and the general title are the default.
        return shownTypes == null || shownTypes.size() > 1;
    }

    private boolean hasAllType() {
        // Each has*Type check guards against a null or empty list before testing membership.
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.contains(DataShownType.DATA_ALL);
    }

    private boolean hasCsvType() {
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.contains(DataShownType.DATA_CSV);
    }

    private boolean hasExcelType() {
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.contains(DataShownType.DATA_EXCEL);
    }

    private boolean hasNetType() {
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.contains(DataShownType.DATA_NET);
    }

    private boolean hasPdfType() {
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.contains(DataShownType.DATA_PDF);
    }

    /**
     * 更新适配器的数据和模式，刷新列表。
     */
    private void reloadAdapter() {
        // The adapter gets full paths: for the name a.xlsx the item is AppConfig.dataDir +
        // "a.xlsx".
        List items = new ArrayList();
        if (fileNames != null && fileNames.size() > 0) {
            for (Object name : fileNames) {
                items.add(AppConfig.dataDir + name);
            }
        }
        dataAdapter.setSelectMode(editMode);
        dataAdapter.setItems(items);
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * 删除与指定文件同名的数据文件，成功后刷新列表。
     */
    private void handleFileSelected(final String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        // The match is the file name itself or the name followed by a dot. For "list.xlsx" this
        // also removes companion files such as "list.xlsx.dzedc".
        final String target = FileUtils.getFileName(fileName);
        List matches = FileUtils.listFiles(AppConfig.dataDir, name -> matchesFileName(target, name));

        // Deletion stops at the first file that fails to delete and leaves the list unrefreshed. A
        // null result from listFiles shows the not-found toast, while an empty match list just
        // refreshes.
        if (matches != null) {
            for (Object item : matches) {
                String name = (String) item;
                if (!FileUtils.delete(AppConfig.dataDir + name)) {
                    return;
                }
            }
            loadFileList();
            refreshViews();
        } else {
            ActivityHelper.showToast(DzConfig.getString(StringIds.wd_message_no_data_file_was_found));
        }
    }

    private void initViews() {
        showBackIconOnly(DrawableIds.icon_title_back);
        IOSImageView iOSImage = (IOSImageView) findViewById(ViewIds.title_backicon_only);
        iOSImage.setVisibility(View.VISIBLE);
        iOSImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });

        // 布局多组类型时，显示 Tabs。
        FrameLayout pagerBox = (FrameLayout) findViewById(ViewIds.fl_data_type_layout);
        // The tab strip is shown only when more than one type is listed.
        if (hasMultipleTypes()) {
            pagerBox.setVisibility(View.VISIBLE);
        } else {
            pagerBox.setVisibility(View.GONE);
        }

        // 配置 Tab 指示条和按钮的点击事件。
        pagerBar = (View) findViewById(ViewIds.pager_bar);
        // adapterIndex counts only the visible tabs, so a key matches a position in shownTypes
        // when the list keeps the order All, Excel, PDF, CSV, Net, as the default list does. Net
        // is last and does not increment it.
        int adapterIndex = 0;
        radioButtonMap = new HashMap();

        // All
        dataNoneRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_none);
        if (hasAllType()) {
            dataNoneRadio.setVisibility(View.VISIBLE);
            radioButtonMap.put(adapterIndex, dataNoneRadio);
            adapterIndex++;
            dataNoneRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAllTypeClick(view);
                }
            });
        } else {
            dataNoneRadio.setVisibility(View.GONE);
        }

        // Excel
        excelRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_excel);
        if (hasExcelType()) {
            excelRadio.setVisibility(View.VISIBLE);
            radioButtonMap.put(adapterIndex, excelRadio);
            adapterIndex++;
            excelRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onExcelTypeClick(view);
                }
            });
        } else {
            excelRadio.setVisibility(View.GONE);
        }

        // PDF
        pdfRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_pdf);
        if (hasPdfType()) {
            pdfRadio.setVisibility(View.VISIBLE);
            radioButtonMap.put(adapterIndex, pdfRadio);
            adapterIndex++;
            pdfRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPdfTypeClick(view);
                }
            });
        } else {
            pdfRadio.setVisibility(View.GONE);
        }

        // CSV
        csvRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_csv);
        if (hasCsvType()) {
            csvRadio.setVisibility(View.VISIBLE);
            radioButtonMap.put(adapterIndex, csvRadio);
            adapterIndex++;
            csvRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCsvTypeClick(view);
                }
            });
        } else {
            csvRadio.setVisibility(View.GONE);
        }

        // Net
        netRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_net);
        if (hasNetType()) {
            netRadio.setVisibility(View.VISIBLE);
            radioButtonMap.put(adapterIndex, netRadio);
            netRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNetTypeClick(view);
                }
            });
        } else {
            netRadio.setVisibility(View.GONE);
        }

        ((DzFrameLayout) findViewById(ViewIds.pbar_container)).setOnSizeChangedListener(
                (layout, w, h, oldw, oldh) -> onPagerSizeChanged(layout, w, h, oldw, oldh)
        );
        // Unless onPagerSizeChanged has already set pagerWidth, this call returns early; the first
        // real placement then comes from that size listener.
        selectTab(selectedIndex, false);

        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);
        tipText = (TextView) findViewById(ViewIds.tip_content);
        dataRecyclerView = (RecyclerView) findViewById(ViewIds.data_recyclerview);
        ViewUtils.getDensity(this);
        ViewUtils.refreshMetrics(this);
        // Three columns, the same count passed to the adapter below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        dataRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets the full path of the label's data file, or null when no label control
        // is set.
        String dataFile = labelControl != null ? (AppConfig.dataDir + labelControl.getDataFile()) : null;
        dataRecyclerView.setAdapter(dataAdapter = new DataListAdapter(DataListActivity.this, 3, dataFile) {
            // Sends the preview result back in two ways: as a RESULT_OK intent carrying its string
            // under result_data_info, and through confirm. Then it closes the page.
            private void returnResult(DataPreviewResult result) {
                Intent intent = new Intent();
                intent.putExtra("result_data_info", result.toString());
                DataListActivity.this.setResult(Activity.RESULT_OK, intent);
                DataListActivity.this.confirm(result);
                DataListActivity.this.finish();
            }

            private void onActionSelected(final String name, Object which, final int idx) {
                // Position 0 is the single action in the sheet, deleting the data file; any other
                // position does nothing.
                switch (idx) {
                    case 0:
                        handleFileSelected(name);
                        break;
                    default:
                        break;
                }
            }

            private static void onAlertDismiss(Object which) {
            }

            @Override
            public void onItemClick(final String path) {
                // The preview dialog shows the confirm label, and its callback goes to
                // returnResult, so confirming a preview ends this page.
                new DataFilePreviewDialog(DataListActivity.this, path, labelControl, ResourceStrings.getString(StringIds.DzCommon_confirm),
                        result -> returnResult(result)).show(getSupportFragmentManager(), "DataItemPreviewDialog");
            }

            @Override
            public void onDelete(final String name) {
                new AlertView(ResourceStrings.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.wd_delete_data_file)}, null, DataListActivity.this, AlertView.Style.ActionSheet,
                        (obj, position) -> onActionSelected(name, obj, position))
                        .setOnDismissListener(obj -> onAlertDismiss(obj))
                        .show();
            }

            @Override
            public void onEdit(String path) {
                // Editing an entry opens NetDataPage on that path, and the list is reloaded when
                // that page reports OK.
                NetDataPage.start(DataListActivity.this, path, new DzActivity.Listener() {
                    @Override
                    public void onOk(Activity activity, Object data) {
                        loadFileList();
                        refreshViews();
                    }
                });
            }
        });

        // 添加项目间距装饰器。
        dataRecyclerView.addItemDecoration(new BottomSpacingItemDecoration((int) (ViewUtils.getDensity(this) * 80.0F)));

        // 登录/导入按钮。
        loginButton = (LinearLayout) findViewById(ViewIds.btn_login);
        loginButton.setVisibility(View.VISIBLE);

        importFileText = (TextView) findViewById(ViewIds.import_file);
        importFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImportFileClick(view);
            }
        });
    }

    /**
     * 加载可导入文件列表。
     */
    private void loadFileList() {
        // Without types given by start(), a typeFilter of 1 gives the PDF-only list, and any
        // other value gives all five types.
        if (shownTypes == null || shownTypes.isEmpty())
            shownTypes = Arrays.asList(typeFilter == 1 ? new DataShownType[]{DataShownType.DATA_PDF} :
                new DataShownType[]{DataShownType.DATA_ALL, DataShownType.DATA_EXCEL, DataShownType.DATA_PDF, DataShownType.DATA_CSV, DataShownType.DATA_NET});
        String dataFile = AppConfig.dataDir;
        // Files are first limited by isImportableFile, which depends on the shownTypes just set,
        // and then by the selected tab below.
        List matchedFiles = FileUtils.listFiles(dataFile, name -> isImportableFile(name));

        // A new list replaces the old one on every load, so no names from an earlier tab remain.
        fileNames = new ArrayList();
        if (matchedFiles != null && matchedFiles.size() > 0) {
            for (Object name : matchedFiles) {
                DzExcel.Type fileType = DzExcel.getFileType(dataFile + name);
                // The case numbers are the selected tab's DataShownType: 0 all, 1 Excel, 2 PDF,
                // 3 CSV, 4 net. The "All" tab drops files whose type is NONE.
                switch (((DataShownType) shownTypes.get(selectedIndex)).ordinal()) {
                    default:
                        if (fileType != DzExcel.Type.NONE) {
                            fileNames.add(name);
                        }
                        break;
                    case 1:  // Excel: XLSX, XLS
                        if (fileType == DzExcel.Type.XLSX || fileType == DzExcel.Type.XLS) {
                            fileNames.add(name);
                        }
                        break;
                    case 2:  // PDF
                        if (fileType == DzExcel.Type.PDF) {
                            fileNames.add(name);
                        }
                        break;
                    case 3:  // CSV
                        if (fileType == DzExcel.Type.CSV) {
                            fileNames.add(name);
                        }
                        break;
                    case 4:  // NET
                        if (fileType == DzExcel.Type.NETDATA) {
                            fileNames.add(name);
                        }
                        break;
                }
            }
        }

        // Leaving edit mode on an empty list means the title option is cleared instead of showing
        // Finish.
        if (isFileListEmpty()) {
            editMode = false;
        }
    }

    /** 仅支持 PDF 文件的类型检查。 */
    private boolean isPdfOnly() {
        // For example, a page started with typeFilter 1 and no types of its own gets [DATA_PDF]
        // from loadFileList, so this returns true.
        return shownTypes != null && shownTypes.size() != 0 && shownTypes.size() == 1 && shownTypes.get(0) == DataShownType.DATA_PDF;
    }

    /** 文件名与目标名称的匹配判断。 */
    private static boolean matchesFileName(String target, String name) {
        // "a.xls" matches "a.xls" and "a.xls.dzedc" but not "a.xlsx".
        return StringUtils.equalsNullSafe(name, target) || StringUtils.startsWithText(name, target + ".");
    }

    /** 当前是否为网络数据 Tab。 */
    protected boolean isNetTabSelected() {
        // This indexes shownTypes with selectedIndex, so it needs shownTypes already set by
        // loadFileList or start().
        return shownTypes.get(selectedIndex) == DataShownType.DATA_NET;
    }

    /**
     * 后退单击。
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 导入文件时展示选择导入源的对话框。
     */
    protected void showImportDialog() {
        // The net tab creates a new net data entry in NetDataPage instead of picking a file, and
        // reloads the list when that page reports OK.
        if (isNetTabSelected()) { // NET
            NetDataPage.start(DataListActivity.this, null, new DzActivity.Listener() {
                @Override
                public void onOk(Activity activity, Object data) {
                    loadFileList();
                    refreshViews();
                }
            });
        } else {
            // Icons and titles are added in the same order, so the dialog's index maps onto
            // onImportSourceSelected as 0 QQ, 1 WeChat, 2 file picker.
            List icons = new ArrayList();
            icons.add(ResourceStrings.getDrawable(DrawableIds.file_qq));
            icons.add(ResourceStrings.getDrawable(DrawableIds.file_wechat));
            icons.add(ResourceStrings.getDrawable(DrawableIds.file_file));
            List titles = new ArrayList();
            titles.add(ResourceStrings.getString(StringIds.wb_select_file_source_qq));
            titles.add(ResourceStrings.getString(StringIds.wb_select_file_source_wechat));
            titles.add(ResourceStrings.getString(StringIds.wb_select_file_source_file));

            new SelectImageButtonDialog(ResourceStrings.getString(StringIds.wb_select_file_source), icons, titles,
                    index -> onImportSourceSelected(index)).show(getSupportFragmentManager(), "ImportFileFragment");
        }
    }

    @Override
    public void onHandlerMessage() {
        super.onHandlerMessage();
        // After the base handling, every text is read again through ResourceStrings.
        updateTitleAndTexts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // typeFilter is static and is read once per page: -1 means not yet read. A missing "type"
        // extra gives 999, which loadFileList treats like any value other than 1, meaning all five
        // types.
        if (typeFilter == -1) {
            typeFilter = getIntent().getIntExtra("type", 999);
        }

        setContentView(LayoutRes.activity_data_list);

        // This must run before initViews, which needs shownTypes to build the tabs.
        loadFileList();
        initViews();

        updateTitleAndTexts();
        updateVisibility();

        // 注册文件接收监控。
        ShareServerActivity.piExcelReceived.register(refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Only a message whose what is 0 rebuilds the list.
                if (message.what == 0) {
                    loadFileList();
                    refreshViews();
                }
            }
        });

        // This fills the grid now, since selectTab will not load anything until the tab strip has
        // been measured.
        reloadAdapter();

        // 显示针对 PDF/Excel 文件的类型提示。
        if (pendingImport) {
            // The PDF hint is chosen only for a PDF-only page; every other page gets the Excel
            // hint.
            if (isPdfOnly()) {
                ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_main_type_pdf_select_pdf));
            } else {
                ActivityHelper.showToast(ResourceStrings.getString(StringIds.wd_main_type_excel_select_excel));
            }
        }

        // 初始化导入文件的活动结果处理器。
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onImportResult(result));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the handler registered in onCreate, so a destroyed page is no longer refreshed.
        ShareServerActivity.piExcelReceived.unregister(refreshHandler);
        // Resetting to -1 makes the next onCreate read typeFilter from its own intent.
        typeFilter = -1;
        // A closed page's types must not become the next page's; a recreated page keeps them.
        if (isFinishing()) {
            shownTypes = null;
        }
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Toggling selection mode redraws visibility, texts and the adapter without reloading
        // files, since the set of files has not changed.
        editMode = !editMode;
        updateVisibility();
        updateTitleAndTexts();
        reloadAdapter();
    }
}
