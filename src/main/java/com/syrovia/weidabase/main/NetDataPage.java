/*
 * Edits a saved request definition made of a URL and an ordered list of return field names, read
 * from a JSON file and written back as a ".netdata" file. start stores the file path in a static
 * field and opens the page. onPostCreate then fills config from that file with Gson, and every
 * edit made through the nested item classes ends in rebuildItems to redraw the list. Saving in
 * onTitleOptionClick copies the URL and the comma-joined fields into netData, serializes it,
 * clears the static state and finishes the activity. The test item sends a JSON request, and a
 * toast reports the length of the array the field path leads to.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzTime;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import res.R;

import com.syrovia.view.menu.TextButtonItem;

public class NetDataPage extends ListViewHandler {
    /**
     * Static, so start can set it before the page exists; read by loadConfig, rebuildItems and
     * updateTitleBar, and nulled by clearState. A null path means a new definition, which is why
     * the description row is shown only then.
     */
    private static String filePath;
    /**
     * Keeps the object parsed from the file so that saving updates and reserializes that same
     * instance; it is created fresh only when nothing was loaded.
     */
    private static com.syrovia.excel.NetDataConfig netData;
    /**
     * Editable in-memory state; its fields list stays null until the file supplies some or the
     * first field is added.
     */
    private NetDataConfig config;

    /**
     * The order of fields matters: resolveResult walks them in sequence, the first naming a key in
     * the top-level response object.
     */
    public static class NetDataConfig {
        public String description;
        public String url;
        public List<String> fields;
    }

    class AddFieldItem extends ValueItem {
        AddFieldItem(Drawable icon, CharSequence name, Object value, boolean accessoryVisible) {
            super(icon, name, value, accessoryVisible);
        }

        @Override
        public void onClick(View view) {
            // Duplicate names are not rejected; the entered name is appended to the end of the
            // list.
            new InputDialog(ResourceStrings.getString(R.string.wb_net_data_return_add_field), null, null, false, v1 -> addField(v1)).show(activity.getSupportFragmentManager(), "InputDialog");
        }

        private void addField(String name) {
            NetDataPage.this.addReturnField(name);
        }
    }

    class FieldItem extends ValueItem {
        FieldItem(Drawable icon,  CharSequence name, Object value, boolean accessoryVisible) {
            super(icon, name, value, accessoryVisible);
        }

        @Override
        public void onClick(View view) {
            // The dialog is prefilled with the current name, and the rename keeps the field at its
            // index.
            new InputDialog(
                    ResourceStrings.getString(R.string.wb_net_data_return_modify_field),
                    null,
                    (String) itemName,
                    true,
                    newName -> renameField(newName)
            ).show(activity.getSupportFragmentManager(), "InputDialog");
        }

        @Override
        public void onItemClick(View view) {
            // The action sheet holds a single destructive button, so index 0 is the only one that
            // removes the field.
            new AlertView(
                    ResourceStrings.getString(R.string.wd_tip_operation_cannot_resumed),
                    null,
                    ResourceStrings.getString(R.string.DzCommon_cancel),
                    new String[]{ResourceStrings.getString(R.string.wb_net_data_return_remove_field)},
                    null,
                    activity,
                    AlertView.Style.ActionSheet,
                    (o, i) -> confirmRemove(o, i)
            ).setOnDismissListener(o -> ignore(o)).show();
        }

        private void confirmRemove(Object dialog,int position) {
            // Cancel and any other index fall through without changing the list.
            if (position == 0) {
                NetDataPage.this.removeReturnField((String) itemName);
            }
        }

        private static void ignore(Object dialog){

        }

        private void renameField(String newName) {
            NetDataPage.this.renameReturnField((String) itemName, newName);
        }
    }

    class TestConnectionItem extends TextButtonItem {
        TestConnectionItem(int name, int color) {
            super(name,color);
        }

        @Override
        public void onClick(View view) {
            NetDataPage.this.testConnection();
        }
    }

    class RequestApiItem extends ValueItem {
        RequestApiItem(Drawable icon, CharSequence name, Object value, boolean accessoryVisible) {
            super(icon, name, value, accessoryVisible);
        }

        @Override
        public void onClick(View view) {
            // The result of the request screen replaces config as a whole, and the list is rebuilt
            // so the URL row and the test row match the new URL.
            ApiRequestActivity.start(activity, config , new DzActivity.Listener() {
                @Override
                public void onOk(Activity activity, Object result) {
                    config = (NetDataConfig) result;
                    rebuildItems();
                }
            });
        }
    }

    /**
     * Success and failure are reported the same way, because parseResponse itself handles a
     * missing response body.
     */
    class ResponseListener implements OnResponseListener<JSONObject> {
        ResponseListener() {
        }

        public void onSucceed(int what, Response<JSONObject> response) {
            ActivityHelper.showToast(parseResponse(response));
        }

        public void onFailed(int what, Response<JSONObject> response) {
            ActivityHelper.showToast(parseResponse(response));
        }

        public void onStart(int what) {
            Log.i("aa", "NetData request start, " + what);
        }

        public void onFinish(int what) {
            Log.i("aa", "NetData request finish, " + what);
        }
    }

    private NetDataPage(DzActivity.Listener onOk) {
        super(onOk);
    }

    /**
     * The path goes into a static field because the constructor takes only the listener; passing
     * null starts a new, unsaved definition.
     */
    public static void start(Context context, String path, DzActivity.Listener onOk) {
        filePath = path;
        DzListViewActivity.start(context, new NetDataPage(onOk));
    }

    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (this.activity != null) {
            // A fresh config is made on each creation, so when the file is missing the
            // description, URL and fields all remain null.
            config = new NetDataConfig();
            loadConfig();
            refresh();
        }
    }

    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        clearState();
    }

    private void loadConfig() {
        if (FileUtils.exists(filePath)) {
            config.description = FileUtils.getBaseName(filePath);
            String content = FileUtils.readText(filePath);
            netData = new Gson().fromJson(content, com.syrovia.excel.NetDataConfig.class);
            if (netData != null) {
                config.url = netData.getUrl();
                // The stored path string becomes the field list; saving joins the list back with
                // commas.
                String fields = netData.getPath();
                if (!StringUtils.isEmpty(fields)) {
                    String[] list = StringUtils.split(fields);
                    if (list != null && list.length > 0) {
                        // It is copied into an ArrayList because Arrays.asList returns a
                        // fixed-size list, and the later add and remove calls would throw
                        // UnsupportedOperationException on it.
                        config.fields = new ArrayList<>(Arrays.asList(list));
                    }
                }
            }
        }
    }

    private void refresh() {
        updateTitleBar();
        rebuildItems();
    }

    /**
     * Nulls the static fields so the next start does not see this page's data; it runs both on
     * save and on destroy.
     */
    private void clearState() {
        netData = null;
        config = null;
        filePath = null;
    }

    private void rebuildItems() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Only a new definition gets an editable description, and that description later becomes
        // the file name.
        if (filePath == null) {
            builder.beginGroup();
            builder.add(new ValueItem(null, ResourceStrings.getString(R.string.wb_net_data_descrption), getTitle(), true) {
                @Override
                public void onClick(View view) {
                    new InputDialog(ResourceStrings.getString(R.string.wb_net_data_descrption), null, null, false, v1 -> applyDescription(v1)).show(activity.getSupportFragmentManager(), "InputDialog");
                }

                private void applyDescription(String newDescription) {
                    setValue(newDescription);
                    if (config != null) {
                        config.description = newDescription;
                    }
                }
            });
            builder.endGroup();
        }
        builder.beginGroup(ResourceStrings.getString(R.string.wb_net_data_request));
        builder.add(new RequestApiItem(null, ResourceStrings.getString(R.string.wb_net_data_request_api), getUrl(), true));
        builder.endGroup(ResourceStrings.getString(R.string.wb_net_data_request_tip));
        builder.beginGroup(ResourceStrings.getString(R.string.wb_net_data_return));
        Drawable add = DrawableUtils.tint(ResourceStrings.getDrawable(R.drawable.cell_create), ResourceStrings.getColor(R.color.DZ_GREEN_COLOR));
        builder.add(new AddFieldItem(add, ResourceStrings.getString(R.string.wb_net_data_return_add_field), null, true));
        List<String> fields = getFieldNames();
        if (fields != null && fields.size() > 0) {
            Drawable remove = DrawableUtils.tint(ResourceStrings.getDrawable(R.drawable.cell_remove), ResourceStrings.getColor(R.color.DZ_RED_COLOR));
            for (int i = 0; i < fields.size(); i++) {
                builder.add(new FieldItem(remove, fields.get(i), fields.get(i), true));
            }
        }
        builder.endGroup(ResourceStrings.getString(R.string.wb_net_data_return_tip));
        // The test row appears only once a URL is set, since testConnection builds its request
        // from that URL.
        if (!StringUtils.isEmpty(getUrl())) {
            builder.beginGroup();
            builder.add(new TestConnectionItem(R.string.wb_net_data_test_connection, R.color.iOS_hintTextColor));
            builder.endGroup();
        }
        listView.setAdapter(builder.build());
    }

    private String getTitle() {
        return config != null ? config.description : null;
    }

    private String getUrl() {
        return config != null ? config.url : null;
    }

    private List<String> getFieldNames() {
        return config != null ? config.fields : null;
    }

    public void removeReturnField(String name) {
        List<String> fields = getFieldNames();
        // List.remove(Object) removes only the first equal entry and returns false when the name
        // is absent, in which case nothing is redrawn.
        if (fields != null && fields.remove(name)) {
            rebuildItems();
        }
    }

    public void renameReturnField(String oldName, String newName) {
        List<String> fields = getFieldNames();
        if (fields != null) {
            int position = fields.indexOf(oldName);
            if (position >= 0) {
                // Removing and inserting at the same index keeps the order: [a, b, c] with b
                // renamed to x becomes [a, x, c]. With duplicate names, only the first match
                // changes.
                fields.remove(position);
                fields.add(position, newName);
                rebuildItems();
            }
        }
    }

    /**
     * Relies on config being non-null, which holds between onPostCreate and clearState.
     */
    private void addReturnField(String newName) {
        if (getFieldNames() == null) {
            config.fields = new ArrayList<>();
        }
        config.fields.add(newName);
        rebuildItems();
    }

    protected void onTitleOptionClick(View v) {
        if (netData == null) {
            netData = new com.syrovia.excel.NetDataConfig();
        }
        netData.updateUrl(getUrl());
        List<String> fields = getFieldNames();
        // With no field list, updatePath is skipped and netData keeps whatever path it was loaded
        // with.
        if (fields != null) {
            netData.updatePath(TextUtils.join(",", fields));
        }
        String json = new Gson().toJson(netData);
        // An empty description is replaced by the current time at millisecond format, so the
        // written file name is never just the extension.
        if (StringUtils.isEmpty(getTitle()) && config != null) {
            config.description = DzTime.now(DzTime.TimeFormat.MilliSecond);
        }
        FileUtils.writeText(AppConfig.dataDir + getTitle() + ".netdata", json);
        // State is cleared before onOk and finish, so from here on getTitle, getUrl and
        // getFieldNames all return null.
        clearState();
        onOk(activity, null);
        activity.finish();
    }

    private void testConnection() {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(getUrl());
        // The request is queued with what set to 0, the value the listener's onStart and onFinish
        // log.
        NoHttp.getRequestQueueInstance().add(0, request, new ResponseListener());
    }

    /**
     * A null response or body gives the connection-failure text with a count of 0; otherwise the
     * field path is resolved from index 0, and any throwable there yields an empty toast.
     */
    private String parseResponse(Response<JSONObject> response) {
        String resultTray = ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar);
        int resultCount = 0;
        if (response == null) {
            return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_server_connection_failure), resultTray, resultCount);
        }
        JSONObject result = response.get();
        if (result == null) {
            return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_server_connection_failure), resultTray, resultCount);
        }
        try {
            return resolveResult(0, result);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

    // Walks the configured field path through nested objects; the last field must name an array.
    private String resolveResult(int index, JSONObject object) {
        // Example: with fields [data, items] and body {"data":{"items":[1,2,3]}}, index 0 descends
        // into data, and index 1 is the last field, so items is read as an array and the success
        // text reports 3.
        List<String> fields = getFieldNames();
        int resultCount = 0;
        // A null or empty field list gives the incorrect-field text with a count of 0.
        if (fields != null && fields.size() != 0 && object != null) {
            // Every field before the last must name a nested object; getJSONObject throws
            // JSONException otherwise, which is reported as an incorrect field.
            if (index < fields.size() - 1) {
                String name = fields.get(index);
                if (object.has(name)) {
                    try {
                        return resolveResult(index + 1, object.getJSONObject(name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_return_filed_incorect),
                                ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), resultCount);
                    }
                }
                return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_return_filed_incorect),
                        ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), resultCount);
            }
            // Reached when index is the last position; with a single field, the top-level object
            // must hold the array directly.
            String name = fields.get(index);
            if (object.has(name)) {
                try {
                    // getJSONArray throws when the value is not an array, and that too is reported
                    // as an incorrect field with a count of 0.
                    JSONArray array = object.getJSONArray(name);
                    return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_server_connection_successful),
                            ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), array.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_return_filed_incorect),
                            ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), resultCount);
                }
            }
            return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_return_filed_incorect),
                    ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), resultCount);
        }
        return StringUtils.getFormattedStringWithContext(activity, R.string.string_format_snsd, ResourceStrings.getString(R.string.wb_net_data_return_filed_incorect),
                ResourceStrings.getString(R.string.wb_net_data_returns_num_data_bar), resultCount);
    }

    private void updateTitleBar() {
        // An existing file shows its description as the title; a new definition shows the generic
        // data-file title.
        if (FileUtils.exists(filePath)) {
            activity.setTitle(getTitle());
        } else {
            activity.setTitle(R.string.wd_tip_data_file);
        }
        // The option label is set to the save string; onTitleOptionClick is the handler that saves
        // and closes.
        activity.setOptionText(ResourceStrings.getString(R.string.DzCommon_save));
    }
}
