/*
 * Builds a grouped list from the three label managers, keeping only entries whose file exists on
 * disk, and rebuilds it whenever any manager reports a change through one shared handler. A tap
 * shares the label, deletes it or opens it, depending on which child view was hit. Opening records
 * the label as opened, hands the path back through confirm and closes the page. The title option
 * opens the search page, and a string it returns goes through the same opening path.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;
import java.util.Map;

import app.drawable.LayoutRes;
import app.label.ui.LabelItemBase;
import app.label.ui.LabelTemplateItemView;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import config.AppConfig;

/**
 * The labels the user can open: local labels, the cloud labels when logged in to the cloud and
 * the online templates of each user. Picking one (here or through the search page) returns its
 * path.
 */
public class TemplateListActivity extends DzActivity {

    private DzListView listView;
    private TextView emptyTip;
    /**
     * One handler is shared by the change notifications of all three managers, and this same
     * instance has to be unregistered from each of them in onDestroy.
     */
    private Handler labelHandler;

    /**
     * The listener receives the path of the label that was picked.
     */
    public static void launch(Context context, DzActivity.Listener listener) {
        DzActivity.startActivityClass(TemplateListActivity.class, context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_template_list);
        setTitle(StringIds.DzLabelEditor_button_template);
        setOptionText(ResourceStrings.getString(StringIds.wd_search_template));
        listView = (DzListView) findViewById(ViewIds.templateList);
        emptyTip = (TextView) findViewById(ViewIds.tip_content);
        emptyTip.setText(StringIds.template_no_template_found);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position));
        // Fills the list once here; after that, changes reach the page only through the handler
        // registered below.
        refresh();
        labelHandler = MessageHandlers.create(msg -> onLabelChanged(msg));
        LabelsManager.sLocalLabels.piLabelChanged.register(labelHandler);
        LabelsManager.sCloudLabels.piLabelChanged.register(labelHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.register(labelHandler);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from all three managers before the activity goes away, so no later change
        // message refreshes the views of a destroyed page.
        LabelsManager.sLocalLabels.piLabelChanged.unregister(labelHandler);
        LabelsManager.sCloudLabels.piLabelChanged.unregister(labelHandler);
        LabelsManager.sOnlineLabels.piLabelChanged.unregister(labelHandler);
        super.onDestroy();
    }

    /**
     * Message codes 1 through 4 rebuild the whole list, and any other code is ignored; every
     * message is reported as handled.
     */
    private boolean onLabelChanged(Message msg) {
        if (msg.what >= 1 && msg.what <= 4) {
            refresh();
        }
        return true;
    }

    /**
     * Rebuilds the adapter from scratch in a fixed order: local labels, then cloud labels only
     * while logged in to the cloud, then one group per online user titled with that user's name.
     * For example, 3 local entries with 2 files on disk and one online user whose files are all
     * gone give a count of 2, a single local group and a hidden tip.
     */
    private void refresh() {
        ItemsBuilder builder = new ItemsBuilder();
        int count = addGroup(builder, ResourceStrings.getString(StringIds.template_local), LabelsManager.sLocalLabels.getLabels(), AppConfig.localLabelPath);
        if (LoginManager.isLoginCloud()) {
            Login.LoginResult result = LoginManager.getLoginResult();
            // Cloud labels lie in the folder of the factory for login type 1, else of the user.
            String folderID = result.loginType == 1 ? result.factoryID : result.userID;
            count += addGroup(builder, ResourceStrings.getString(StringIds.template_cloud), LabelsManager.sCloudLabels.getLabels(), AppConfig.cloudLabelPath + folderID + "/");
        }
        for (Map.Entry<User.UserInfo, List<LabelsManager.LabelInfo>> e : LabelsManager.getAllOnlineLabels().entrySet()) {
            count += addGroup(builder, e.getKey().username, e.getValue(), AppConfig.onlineLabelPath + e.getKey().userID + "/");
        }
        listView.setAdapter(builder.build());
        emptyTip.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts the labels whose file exists at dir plus the label's file name. A null list, or a
     * list whose files are all missing, adds nothing, not even a header.
     */
    private int addGroup(ItemsBuilder builder, String title, List<LabelsManager.LabelInfo> labels, String dir) {
        int count = 0;
        if (labels == null) return 0;
        for (LabelsManager.LabelInfo info : labels) {
            String path = dir + info.fileName;
            if (!FileUtils.exists(path)) continue;
            // The header is opened only on the first existing file and closed below only if it was
            // opened, so begin and end calls stay paired.
            if (count++ == 0) builder.beginGroup(title);
            builder.add(new LabelTemplateItemView(this, path));
        }
        if (count > 0) builder.endGroup();
        return count;
    }

    /**
     * Items that are not labels, such as group headers, are ignored. The path is the item's label
     * name, and the id of the clicked view chooses between share, delete and open.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof LabelItemBase)) return;
        String path = ((LabelItemBase) item).getLabelName();
        if (view.getId() == ViewIds.item_label_share) {
            LabelsManager.shareLabelTemp(this, null, path);
        } else if (view.getId() == ViewIds.item_label_delete) {
            // Deletion goes to the manager derived from the label's path.
            LabelsManager.deleteLabel(LabelsManager.getLabelsManagerFromLabelPath(path), path, null);
        } else {
            open(path);
        }
    }

    /**
     * Marks the label as opened and returns the path to the launching listener through confirm
     * before closing this page.
     */
    private void open(String path) {
        OpenedLabels.onLabelOpened(path);
        confirm(path);
        finish();
    }

    @Override
    public void onTitleOptionClick(View v) {
        // Only a String result is treated as a picked label path; any other result leaves this
        // page open.
        SearchLabelActivity.launch(this, new DzActivity.Listener() {
            @Override
            public void onOk(Activity activity, Object result) {
                super.onOk(activity, result);
                if (result instanceof String) {
                    open((String) result);
                }
            }
        });
    }
}
