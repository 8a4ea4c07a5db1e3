/*
 * Lets the user search label templates from three sources: local, cloud and online. It keeps a
 * history of search terms in a text file. onCreate first loads the history and the three label
 * lists. It then binds the views and registers handlers that re-run the search when a source
 * reports a change. Each text change, each IME search action and each history tap ends in
 * search(). search() filters all three lists into one result list and shows exactly one panel: the
 * results, the history with the accurate switch, or the empty tip. The label lists, the flattened
 * online list and historyList are shared fields that every one of these paths reads.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weidabase.view.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;
import app.labelfilter.LabelFilter;
import app.label.ui.LabelItemBase;
import app.label.ui.LabelTemplateItemView;
import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

/**
 * 搜索页面
 */
public class SearchLabelActivity extends DzActivity {

    /**
     * The history file holds a leading "content" token followed by each entry, joined with
     * separator. loadData drops that first token when it reads the file back.
     */
    private final String historyFileName = "SearchHistory.bin", separator = ";";
    /**
     * Maps each online user to that user's online labels. loadOnlineLabels replaces it, and
     * getLabelPath searches it to find the user folder of an online label.
     */
    private Map onlineLabels = new HashMap<User.UserInfo, List<LabelsManager.LabelInfo>>();
    private EditText searchEdit;
    /**
     * Passed to LabelFilter on every search. Toggling the switch only sets this flag, so the new
     * mode applies from the next search onward.
     */
    private boolean accurateSearch;

    private DzListView searchedLabelList;
    private ItemsAdapter resultAdapter;

    private LinearLayout historyView;
    private IOSTextView historyTitle;
    private LinearLayout historyTitleView;
    private FlowLayout historyFlowLayout;
    /**
     * Newest entry first. loadData fills it, onSearchClick updates it, and clearing replaces it
     * with a new empty list.
     */
    private List historyList = new ArrayList();

    private LinearLayout accurateLayout;
    private AutoScaleTextView accurateTip;

    private LinearLayout emptyView;
    private TextView nothingTipView;

    private List localLabels = new ArrayList();
    private List cloudLabels = new ArrayList();

    /**
     * Flat copy of every list in onlineLabels, filled in loadData and again when the online labels
     * change, so search only needs to filter one list per source.
     */
    private final List onlineLabelList = new ArrayList();

    /**
     * Created in onCreate and unregistered in onDestroy, so the label managers stop calling back
     * into a destroyed activity.
     */
    private Handler localLabelHandler, cloudLabelHandler, onlineLabelHandler;

    public static void launch(Context context,
                              DzActivity.Listener listener) {
        DzActivity.startActivityClass(SearchLabelActivity.class, context, listener);
    }


    /**
     * Returns true, which consumes the touch. Focus and the soft keyboard are therefore requested
     * by hand. The results are hidden and the history panel is redrawn.
     */
    private boolean onSearchEditTouch(View v, MotionEvent event) {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();

        WindowUtils.showSoftInput(searchEdit);
        searchedLabelList.setVisibility(View.GONE);
        accurateLayout.setVisibility(View.VISIBLE);

        historyView.setVisibility(View.VISIBLE);
        showHistory();
        return true;
    }


    /**
     * Items are LabelItemBase rows, and view.getId() tells which part of the row was hit. The
     * label name is used as the label path throughout.
     */
    private void onResultItemClick(AdapterView<?> parent, View view, int position, long id) {

        String layoutPath = ((LabelItemBase) parent.getItemAtPosition(position)).getLabelName();
        long viewId = view.getId();
        // A hit on the share view does nothing here.
        if (viewId != ViewIds.item_label_share) {
            if (viewId == ViewIds.item_label_delete) {
                LabelsManager labelsManager = LabelsManager.getLabelsManagerFromLabelPath(layoutPath);
                LabelsManager.deleteLabel(labelsManager, layoutPath, null);
            } else {
                // 标记为已经打开
                OpenedLabels.onLabelOpened(layoutPath);
                // Any other hit on the row marks the label as opened and hands the path back
                // through confirm. The search screen then closes.
                confirm(layoutPath);
                finish();
            }
        }
    }

    /**
     * msg.what values 1 to 4 trigger a fresh search, but only while results are on screen. The
     * local list itself is not reloaded here.
     */
    private boolean onLocalLabelChanged(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (searchedLabelList.getVisibility() == View.VISIBLE) {
                    search();
                }
                break;
        }
        return true;
    }

    /**
     * Behaves like onLocalLabelChanged, but for the cloud list.
     */
    private boolean onCloudLabelChanged(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (searchedLabelList.getVisibility() == View.VISIBLE) {
                    search();
                }
                break;
        }
        return true;
    }

    /**
     * The online labels are read again (a download arrived) and a shown search, with or without
     * results, is run again.
     */
    private boolean onOnlineLabelChanged(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
            case 3:
            case 4:
                loadOnlineLabels();
                if (searchedLabelList.getVisibility() == View.VISIBLE || emptyView.getVisibility() == View.VISIBLE) {
                    search();
                }
                break;
        }
        return true;
    }

    /**
     * setText fires the TextWatcher, which schedules a search 100 ms later. The cursor is then
     * moved to the end of the inserted term.
     */
    private void onHistoryItemClick(String history, View v) {
        searchEdit.setText(history);
        if (!StringUtils.isEmpty(history) && history.length() > 0) {
            searchEdit.setSelection(history.length());
        }
    }

    private void refreshTexts() {
        nothingTipView.setText(StringIds.wd_message_no_matching_template_was_found);
        accurateTip.setText(ResourceStrings.getString(StringIds.wd_message_accurate_query_tip));
        historyTitle.setText(ResourceStrings.getString(StringIds.wd_searched_records));
    }

    /**
     * Rewrites the whole file each time. With an empty history, the file holds only the leading
     * token, which loadData then ignores because the split has fewer than two parts.
     */
    private void saveSearchHistory() {
        StringBuilder builder = new StringBuilder();
        String content = "content";
        builder.append(content);
        for (String historyStr : (List<String>) historyList) {
            builder.append(separator).append(historyStr);
        }
        String path = AppConfig.rootPath + historyFileName;
        FileUtils.writeText(path, builder.toString());
    }

    /**
     * All three sources go through one LabelFilter built from the current text and accurateSearch,
     * and matches accumulate in one list. The result panel is chosen by the filtered count, before
     * any file check.
     */
    private void search() {
        String keyword = searchEdit.getText().toString();
        // 过滤完的
        DzArrayList<LabelsManager.LabelInfo> filteredLabels = new DzArrayList<>();
        LabelFilter labelFilter = new LabelFilter(keyword, accurateSearch);
        labelFilter.filter(localLabels, filteredLabels);
        labelFilter.filter(cloudLabels, filteredLabels);
        labelFilter.filter(onlineLabelList, filteredLabels);
        if (filteredLabels.size() > 0) {
            searchedLabelList.setVisibility(View.VISIBLE);
            accurateLayout.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            List<LabelItemBase> searchedItems = new ArrayList<>();
            // Each match becomes a row only if its file exists on disk. If labels match but none
            // of their files exist, the result list is shown with no rows instead of emptyView.
            final DzArrayList<LabelsManager.LabelInfo> labels = new DzArrayList<>(filteredLabels);
            for (LabelsManager.LabelInfo labeInfo : labels) {
                String path = getLabelPath(labeInfo);
                if (FileUtils.exists(path)) {
                    LabelItemBase item = new LabelTemplateItemView(this, path);
                    searchedItems.add(item);
                }
            }
            resultAdapter.setItems(searchedItems);
            searchedLabelList.refreshList();
        } else {
            searchedLabelList.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            accurateLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onAccurateChanged(SwitchButton sender, boolean isChecked) {
        accurateSearch = isChecked;
    }

    private void showClearHistoryDialog(View view) {
        new AlertView(ResourceStrings.getString(StringIds.wd_tip_operation_cannot_resumed), null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.wd_tip_clear_search_history)}, null, this,
                AlertView.Style.ActionSheet, (o, index) -> onClearHistoryConfirmed(o, index)
        ).setOnDismissListener(variable -> onAlertDismissed(variable)).show();
    }

    /**
     * Index 0 is the single "clear" button of the action sheet. Cancel does not reach this branch.
     */
    private void onClearHistoryConfirmed(Object variable, int which) {
        if (which == 0) {
            historyList = new ArrayList();
            saveSearchHistory();
            showHistory();
        }
    }

    private void showHistory() {
        // One LayoutParams instance is shared by every history chip. setMargins takes pixels, so
        // the margins do not scale with screen density.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(36, 24, 36, 24);
        if (historyFlowLayout != null) {
            historyFlowLayout.removeAllViews();
        }

        // With no entries, the history title row and its delete icon are hidden, and the flow
        // layout is left empty.
        if (historyList.size() > 0) {
            historyTitleView.setVisibility(View.VISIBLE);
            for (int i = 0; i < historyList.size(); i++) {
                String historyString = (String) historyList.get(i);
                TextView historyItemView = new TextView(this);
                historyItemView.setText(historyString);
                historyItemView.setMaxEms(10);
                // setTextSize with a bare number is taken in sp. setMaxEms(10) together with
                // single-line mode keeps long terms from widening a chip past about ten
                // characters.
                historyItemView.setTextSize(13);
                historyItemView.setSingleLine();
                historyItemView.setBackgroundResource(DrawableResources.round_corner_border_search_item);
                historyItemView.setLayoutParams(lp);
                historyItemView.setOnClickListener(v -> onHistoryItemClick(historyString, v));
                historyFlowLayout.addView(historyItemView, lp);
            }
        } else {
            historyTitleView.setVisibility(View.GONE);
        }
    }

    private static void onAlertDismissed(Object o) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Replaces the default dispatch without calling super. The event goes to the window first
        // and falls back to onTouchEvent only if no view handled it.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search_label);
        // loadData must run before showHistory, which draws historyList. initViews must run before
        // anything that touches the views.
        loadData();
        initViews();
        refreshTexts();

        showHistory();

        WindowUtils.showSoftInput(searchEdit);

        bindEditorAction();

        resultAdapter = new ItemsAdapter();
        searchedLabelList.setAdapter(resultAdapter);
        searchedLabelList.setOnItemClickListener(itemClickListener);

        // Registration comes after the views and adapter exist, because every handler reads
        // searchedLabelList visibility and may call search().
        localLabelHandler = MessageHandlers.create(msg -> onLocalLabelChanged(msg));
        LabelsManager.sLocalLabels.piLabelChanged.register(localLabelHandler);
        cloudLabelHandler = MessageHandlers.create(msg -> onCloudLabelChanged(msg));
        LabelsManager.sCloudLabels.piLabelChanged.register(cloudLabelHandler);
        onlineLabelHandler = MessageHandlers.create(msg -> onOnlineLabelChanged(msg));
        LabelsManager.sOnlineLabels.piLabelChanged.register(onlineLabelHandler);
    }

    private void loadData() {
        String path = AppConfig.rootPath + historyFileName;
        if (FileUtils.exists(path)) {
            String content = FileUtils.readText(path);
            // Example: the file text "content;abc;12" splits into three parts, so historyList
            // becomes [abc, 12]. A file holding only the leading token gives one part and adds
            // nothing.
            String[] historyStrings = StringUtils.splitByChars(content, separator);
            if (historyStrings != null && historyStrings.length > 1) {
                historyList.addAll(Arrays.asList(historyStrings).subList(1, historyStrings.length));
            }
        }

        LabelsManager.sOnlineLabels.updateAllOnlineTemplates();
        localLabels = LabelsManager.sLocalLabels.getLabels();
        // When not logged in to the cloud, cloudLabels stays the empty list it was created with,
        // so cloud labels never match.
        if (LoginManager.isLoginCloud()) {
            cloudLabels = LabelsManager.sCloudLabels.getLabels();
        }
        loadOnlineLabels();
    }

    private void loadOnlineLabels() {
        onlineLabels = LabelsManager.getAllOnlineLabels();
        // The flat list is cleared before refilling, so repeated change messages do not duplicate
        // online labels in the results.
        onlineLabelList.clear();

        for (Map.Entry<User.UserInfo, List<LabelsManager.LabelInfo>> level : ((Map<User.UserInfo, List<LabelsManager.LabelInfo>>) onlineLabels).entrySet()) {
            onlineLabelList.addAll(level.getValue());
        }
    }

    private void bindEditorAction() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(ViewIds.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank or whitespace-only text switches back to the history view instead of
                // searching.
                if (StringUtils.isBlank(searchEdit.getText().toString())) {
                    searchedLabelList.setVisibility(View.GONE);
                    accurateLayout.setVisibility(View.VISIBLE);

                    historyView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    showHistory();
                } else {
                    // Posted searches are never cancelled. Each keystroke runs its own search 100
                    // ms later, and each one reads whatever the text is at that moment.
                    MessageHandlers.getMainHandler().postDelayed(this::searchNow, 100);
                }
            }


            private void searchNow() {
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnTouchListener((v, event) -> onSearchEditTouch(v, event));
        searchedLabelList = (DzListView) findViewById(ViewIds.searched_label_list);
        searchedLabelList.setVisibility(View.GONE);

        historyFlowLayout = (FlowLayout) findViewById(ViewIds.flowlayout);

        accurateLayout = (LinearLayout) findViewById(ViewIds.layout_search_label_accurate);
        accurateLayout.setVisibility(View.VISIBLE);

        SwitchButton accurateSwitch = (SwitchButton) findViewById(ViewIds.sb_search_label_accurate);
        accurateSwitch.setColors(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR), ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR));

        accurateSwitch.setOnCheckedChangeListener((view, isChecked) -> onAccurateChanged(view, isChecked));
        accurateTip = (AutoScaleTextView) findViewById(ViewIds.tv_search_label_accurate);

        historyView = (LinearLayout) findViewById(ViewIds.search_history_view);
        historyView.setVisibility(View.VISIBLE);
        historyTitleView = (LinearLayout) findViewById(ViewIds.search_history_title);
        historyTitle = (IOSTextView) findViewById(ViewIds.tv_search_history);
        emptyView = (LinearLayout) findViewById(ViewIds.search_empty_view);
        emptyView.setVisibility(View.GONE);
        nothingTipView = (TextView) findViewById(ViewIds.search_nothing_tip_view);
        IOSImageView iv_delete = (IOSImageView) findViewById(ViewIds.img_delete);
        iv_delete.setOnClickListener(v -> showClearHistoryDialog(v));
    }

    /**
     * Always returns true, so every editor action is consumed. Only IME_ACTION_SEARCH records
     * history and searches.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchClick(v);
        }
        return true;
    }

    protected AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onResultItemClick(parent, view, position, id);

    public void onEditClearClick(View view) {
        searchEdit.setText("");
    }

    // 搜索
    public void onSearchClick(View v) {
        WindowUtils.hideSoftInput(this);

        String text = searchEdit.getText().toString();
        if (StringUtils.isBlank(text)) {
            return;
        }

        // If the term equals the newest entry, nothing changes. Otherwise any older copy is
        // removed, the entry at index 15 is dropped while the list is longer than 15, and the term
        // is inserted first. Example: with 16 entries and a new term, the list drops to 15 and
        // then returns to 16.
        if (historyList.size() > 0) {
            String historyString = (String) historyList.get(0);
            if (!StringUtils.equalsNullSafe(text, historyString)) {
                historyList.remove(text);
                if (historyList.size() > 15) {
                    historyList.remove(15);
                }
                historyList.add(0, text);
            }
        } else {
            historyList.add(0, text);
        }

        saveSearchHistory();
        search();
    }

    @Override
    protected void onDestroy() {
        // Must mirror the three registrations in onCreate, otherwise a label change after the
        // screen closes would call search() on released views.
        LabelsManager.sLocalLabels.piLabelChanged.unregister(localLabelHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.unregister(onlineLabelHandler);
        LabelsManager.sCloudLabels.piLabelChanged.unregister(cloudLabelHandler);
        super.onDestroy();
    }

    protected String getLabelPath(LabelsManager.LabelInfo labelInfo) {
        if (labelInfo == null) {
            return null;
        }

        // An online label's folder comes from the first user whose list holds a label with the
        // same fileName. If no user list matches, the method falls through to return null.
        if (labelInfo.isOnline()) {
            for (Map.Entry<User.UserInfo, List<LabelsManager.LabelInfo>> e : ((Map<User.UserInfo, List<LabelsManager.LabelInfo>>) onlineLabels).entrySet()) {
                User.UserInfo userInfo = e.getKey();
                for (LabelsManager.LabelInfo tpi : e.getValue()) {
                    if (StringUtils.equalsNullSafe(labelInfo.fileName, tpi.fileName)) {
                        return AppConfig.onlineLabelPath + userInfo.userID + "/" + labelInfo.fileName;
                    }
                }
            }
        } else if (labelInfo.isLocal()) {
            return AppConfig.localLabelPath + labelInfo.fileName;
        } else if (labelInfo.isCloud()) {
            // Cloud labels live under a folder named after the logged-in account, so the path
            // depends on the current login result.
            Login.LoginResult result = LoginManager.getLoginResult();
            String folderID = result.userID;
            if (result.loginType == 1) {
                // 登录类型为 1 时，路径使用 工厂ID 作为标识
                folderID = result.factoryID;
            }
            return AppConfig.cloudLabelPath + folderID + "/" + labelInfo.fileName;
        }
        // Reached for a null label, for a label in none of the three sources, and for an online
        // label not found in onlineLabels.
        return null;
    }

}
