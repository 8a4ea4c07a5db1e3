/*
 * Searches the local and cloud label lists for the typed query and shows the matches in a list. A
 * search action, a search click or a change message from a label list calls refreshList.
 * refreshList builds a fresh LabelFilter from the current text, collects the sorted matches from
 * the local list and then the cloud list, and fills the adapter. Tapping an item either asks to
 * delete the label or selects it. A cloud label is first copied into the local cloud-label
 * directory; the chosen label is then passed to confirm and the screen closes. The three change
 * handlers registered in onCreate must be unregistered in onDestroy.
 */
package com.syrovia.weida_label.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weida_label.data.ItemLabelValue;
import com.syrovia.weida_label.data.LocalLabelValue;

import java.util.ArrayList;
import java.util.List;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class DzSearchActivity extends DzActivity {

    private EditText searchEdit;

    private ItemsAdapter adapter;
    private DzListView resultList;

    private Handler localHandler;
    private Handler onlineHandler;
    private Handler cloudHandler;

    /**
     * Splits the query into plain words and size numbers. Each token that FuzzyFloat can parse
     * goes into sizes, and its raw text goes into sizeWords at the same index. All other tokens go
     * into words. For example, "tape 40 30" gives words [tape], sizes [40, 30] and sizeWords
     * ["40", "30"].
     */
    class LabelFilter {
        final DzArrayList<String> words = new DzArrayList<String>();
        final DzArrayList<Float> sizes = new DzArrayList<Float>();
        final DzArrayList<String> sizeWords = new DzArrayList<String>();
        /**
         * Field initialisers run before the constructor body, so keyword holds the text at the
         * moment the filter is created. A new filter is therefore needed for each search.
         */
        final String keyword = searchEdit.getText().toString();

        LabelFilter() {
            String[] strings = StringUtils.splitByChars(keyword, " \t\r\n");
            // splitByChars may give null, for example for an empty query. In that case every list
            // stays empty and matches rejects every label.
            if (strings != null) {
                for (String string : strings) {
                    if (!TextUtils.isEmpty(string)) {
                        FuzzyFloat size = FuzzyFloat.valueOf(string);
                        if (size == null) {
                            words.add(string);
                        } else {
                            sizes.add(size.value);
                            sizeWords.add(string);
                        }
                    }
                }
            }
        }

        /**
         * addTo is the list that is read and vistLabels is the list that gets appended to. The
         * source is copied before it is walked. The matches from one call are sorted by
         * LabelInfoComparator as a group, so several calls give their groups in call order and do
         * not sort across them.
         */
        void filterInto(List<LabelInfo> addTo, List<LabelInfo> vistLabels) {
            DzArrayList<LabelInfo> findedLabels = new DzArrayList<LabelInfo>();
            List<LabelInfo> srcList = new ArrayList<LabelInfo>();
            if (srcList.addAll(addTo)) {
                for (LabelInfo labelInfo : srcList) {
                    if (matches(labelInfo)) {
                        findedLabels.add(labelInfo);
                    }
                }
            }
            findedLabels.sort(LabelsManager.LabelInfoComparator);

            vistLabels.addAll(findedLabels);
        }

        /**
         * An empty query matches nothing. Otherwise every plain word must appear in the shown
         * label name, and then the size rules apply.
         */
        boolean matches(LabelInfo labelInfo) {
            if (words.isEmpty() && sizes.isEmpty()) {
                return false;
            }
            for (String string : words) {
                if (!StringUtils.containsText(labelInfo.getShownLabelName(), string)) {
                    return false;
                }
            }
            // The do/while(false) acts as a block that break can leave. Every break leads to
            // return true.
            do {
                int nSizes = sizes.size();
                if (nSizes == 0) {
                    break;
                } else if (nSizes == 1) {
                    // With one size, a label matches when its width or its height equals that
                    // size, or when its name contains the size token. For example, "40" matches a
                    // 40×30 label.
                    if (!EditorLength.isEqual(labelInfo.labelWidth, sizes.get(0))
                            && !EditorLength.isEqual(
                            labelInfo.labelHeight, sizes.get(0))
                            && !StringUtils.containsText(labelInfo.getShownLabelName(),
                            sizeWords.get(0))) {
                        return false;
                    }
                    break;
                } else if (nSizes == 2) {
                    // With two sizes, width and height may match in either order, so "40 30" also
                    // matches a 30×40 label. Otherwise both tokens must appear in the name, but
                    // only when the two values differ. For "40 40", only a label that is 40 by 40
                    // matches.
                    if ((EditorLength.isEqual(labelInfo.labelWidth,
                            sizes.get(0))
                            && EditorLength.isEqual(labelInfo.labelHeight,
                            sizes.get(1)))
                            || (EditorLength.isEqual(labelInfo.labelWidth,
                            sizes.get(1))
                            && EditorLength.isEqual(labelInfo.labelHeight,
                            sizes.get(0)))) {
                    } else if (!EditorLength.isEqual(sizes.get(0), sizes.get(1))
                            && StringUtils.containsText(labelInfo.getShownLabelName(),
                            sizeWords.get(0))
                            && StringUtils.containsText(labelInfo.getShownLabelName(),
                            sizeWords.get(1))) {
                    } else {
                        return false;
                    }
                    break;
                } else {
                    // With three or more sizes, the dimensions are not compared. Every size token
                    // must appear in the name.
                    for (String string : sizeWords) {
                        if (!StringUtils.containsText(labelInfo.getShownLabelName(), string)) {
                            return false;
                        }
                    }
                    return true;
                }
            } while (false);
            return true;
        }
    }

    private void bindViews() {
        searchEdit = (EditText) findViewById(ViewIds.edit_search);
        resultList = (DzListView) findViewById(ViewIds.searched_label_list);
    }

    /**
     * The listener returns true for every editor action, so each action is consumed. Only
     * IME_ACTION_SEARCH starts a search.
     */
    private void setupEditorAction() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick(v);
                }
                return true;
            }
        });
    }

    /**
     * A new LabelFilter is built on each call, so the current text is used. Local matches come
     * before cloud matches. Both kinds are wrapped as LocalLabelValue before the adapter is
     * replaced and the list is redrawn.
     */
    private void refreshList() {
        LabelFilter labelFilter = new LabelFilter();

        DzArrayList<LabelInfo> newSource = new DzArrayList<LabelInfo>();
        labelFilter.filterInto(LabelsManager.sLocalLabels.getLabels(),
                newSource);
        labelFilter.filterInto(LabelsManager.sCloudLabels.getLabels(), newSource);
        List<ItemBase> newList = new ArrayList<>();
        DzArrayList<LabelInfo> srcList = new DzArrayList<LabelInfo>();
        if (srcList.addAll(newSource)) {
            for (LabelInfo labelInfo : srcList) {
                newList.add(new LocalLabelValue(this, labelInfo));
            }
        }

        adapter.setItems(newList);
        resultList.refreshList();
    }

    /**
     * Branches on the id of the clicked view. Share and upload do nothing here. Delete opens an
     * action sheet, and its first entry (position 0) deletes just this label through
     * batchDeleteLabels. Any other id selects the label, but only when a listener is set.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                long arg3) {
            ItemLabelValue labelValue = (ItemLabelValue) arg0.getItemAtPosition(arg2);
            LabelInfo labelInfo = labelValue.getLabelInfo();
            if (labelInfo == null) {
                return;
            }

            int id = view.getId();
            if (id == ViewIds.item_label_share || id == ViewIds.item_label_upload) {
                return;
            } else if (id == ViewIds.item_label_delete) {

                final List<LabelInfo> selected = new ArrayList<LabelInfo>();
                selected.add(labelInfo);

                new AlertView(
                        ResourceStrings.getString(StringIds.wd_tip_operation_cannot_resumed),
                        null, ResourceStrings.getString(StringIds.DzCommon_cancel),
                        new String[]{ResourceStrings.getString(StringIds.wd_delete_template)
                        }, null, DzSearchActivity.this, AlertView.Style.ActionSheet,
                        new AlertListeners.ItemClickListener() {

                            @Override
                            public void onItemClick(Object o, int position) {

                                switch (position) {
                                    case 0: {
                                        LabelsManager.batchDeleteLabels(
                                                DzSearchActivity.this, selected,
                                                new LabelsManager.BatchDeleteLabelsCallback() {

                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                });
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }).setOnDismissListener(new AlertListeners.DismissListener() {

                    @Override
                    public void onDismiss(Object o) {
                    }

                }).show();
            } else if( listener == null )
                return;

            else {// 选中
                // A cloud label is selected by copying every file in its directory that shares its
                // base name. For example, "abc.xml" gives the pattern "abc.*". The files go into
                // AppPaths.Dirs.cloudLabels, and the copy is registered with sLocalLabels and
                // PrintManager. If no file is copied, the cloud LabelInfo itself is used.
                if (labelInfo.isCloud()) {
                    String lfn = FileUtils.getParentDir(labelInfo.getFileName());
                    String pattern = FileUtils.removeExtension(FileUtils
                            .getFileName(labelInfo.getFileName())) + ".*";
                    String lfnPath = AppPaths.Dirs.cloudLabels;

                    String newPath = lfnPath + FileUtils.getFileName(labelInfo.getFileName());

                    if (FileUtils.copyFiles(lfn, pattern, lfnPath) > 0) {
                        labelInfo = LabelsManager.sLocalLabels.onLabelChanged(newPath);
                        PrintManager.onCloned(newPath);
                    }
                } else if (labelInfo.isLocal()) {
                    String lfn = FileUtils.getParentDir(labelInfo.getFileName());
                }

                // onLabelChanged can leave labelInfo null. In that case nothing is confirmed and
                // the screen stays open.
                if (labelInfo != null) {

                    confirm(labelInfo);
                    finish();
                }
            }
        }

    };

    public static void start(CmActivity activity, DzActivity.Listener result) {
        startActivityClass(DzSearchActivity.class, activity, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search);
        bindViews();

        // The keyboard opens at once so the user can type the query straight away.
        WindowUtils.showSoftInput(searchEdit);

        setupEditorAction();

        adapter = new ItemsAdapter();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(itemClickListener);

        // new Handler() binds to the looper of the thread running onCreate, so refreshList runs on
        // the UI thread. Messages 1 to 4 re-run the current search, and others are ignored.
        localHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        refreshList();
                        break;
                    default:
                        break;
                }
            }

        };
        LabelsManager.sLocalLabels.piLabelChanged.register(localHandler);

        cloudHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        refreshList();
                        break;
                    default:
                        break;
                }
            }

        };
        LabelsManager.sCloudLabels.piLabelChanged.register(cloudHandler);

        // refreshList reads only the local and cloud lists, so a message from the online list
        // re-runs that same search.
        onlineHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        refreshList();
                        break;
                    default:
                        break;
                }
            }

        };
        LabelsManager.sOnlineLabels.piLabelChanged.register(onlineHandler);
    }

    @Override
    protected void onDestroy() {
        // The label lists are static and outlive this activity. Unregistering stops them from
        // calling refreshList on a destroyed screen and from holding on to its handlers.
        LabelsManager.sLocalLabels.piLabelChanged.unregister(localHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.unregister(onlineHandler);
        LabelsManager.sCloudLabels.piLabelChanged.unregister(cloudHandler);
        super.onDestroy();
    }

    /**
     * Clearing the text does not refresh the list; the old results stay until the next search.
     */
    public void onEditClearClick(View v) {
        searchEdit.setText("");
    }

    /**
     * Hides the keyboard first so the refreshed list is not covered.
     */
    public void onSearchClick(View v) {
        WindowUtils.hideSoftInput(this);
        refreshList();
    }
}
