/*
 * Shows one editable row holding a network data config's URL. On the title's confirm option it
 * writes the edited text back into that same config object, passes it to the listener's onOk and
 * closes. start must run first, because it parks the config in a static field that the handler
 * reads in onPostCreate.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;

import app.ui.EditTextItem;

import app.resource2.StringIds;

public class ApiRequestActivity extends ListViewHandler {

    private static NetDataPage.NetDataConfig apiInfo;
    private EditTextItem requestItem;

    private ApiRequestActivity(DzActivity.Listener listener) {
        super(listener);
    }

    private void buildList() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        ib.beginGroup();
        ib.add(requestItem);
        ib.endGroup();

        listView.setAdapter(ib.build());
    }

    private void initTitleBar() {
        this.activity.setTitle(ResourceStrings.getString(StringIds.wb_net_data_request_api));
        this.activity.setOptionText(ResourceStrings.getString(StringIds.DzCommon_confirm));
    }

    public static void start(Context context, NetDataPage.NetDataConfig info, DzActivity.Listener listener) {
        // Static so that the handler instance created next can reach it; a later start call
        // replaces it for every instance.
        apiInfo = info;
        DzListViewActivity.start(context, new ApiRequestActivity(listener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Nothing is built when the base class left no activity attached.
        if (this.activity == null) return;

        if (apiInfo != null) {
            requestItem = new EditTextItem(apiInfo.url);
        }

        initTitleBar();
        buildList();
    }

    @Override
    protected void onTitleOptionClick(View v) {
        apiInfo.url = requestItem.getText();

        onOk(activity, apiInfo);
        activity.finish();
    }
}
