/*
 * Builds a guide screen from two parallel lists, titles and subItems, where subItems.get(i) holds
 * the entries under titles.get(i). onCreate and onReady each set the title from getPageTitle, call
 * loadData and then rebuild the list, so both hooks (empty here) run before the lists are read.
 * Each GuidePageItem reports a page value, which is loaded as a bitmap resource and shown in an
 * image preview dialog.
 */
package com.syrovia.weida_label.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzBitmap;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.List;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import app.ui.GuidePageItem;
import app.ui.ImagePreviewDialog;

public class BaseGuideListActivity extends BaseActivity {
    private DzListView guideListView;
    public List titles;
    public List subItems;

    public String getPageTitle() {
        return "";
    }


    private void initViews() {
        findViewById(ViewIds.title_mainicon).setVisibility(View.GONE);
        findViewById(ViewIds.title_backicon).setVisibility(View.GONE);
        findViewById(ViewIds.title_backtext).setVisibility(View.GONE);
        findViewById(ViewIds.title_backicon_only).setVisibility(View.VISIBLE);
        guideListView = (DzListView) findViewById(ViewIds.guide_listview);
    }

    public void loadData() {

    }

    private void showBitmap(int page) {
        Bitmap bm = DzBitmap.loadResource(page);
        showDialog(new ImagePreviewDialog(this, bm));
    }

    private void populateList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.Customize);
        // With no titles, the list view keeps whatever adapter it already has. subItems must have
        // at least as many entries as titles.
        if (titles == null || titles.size() == 0) return;
        builder.beginGroup();

        for (int i = 0; i < titles.size(); i++) {
            String title = (String) titles.get(i);
            List items = (List) subItems.get(i);
            GuidePageItem item = new GuidePageItem(this, title, items, page -> showBitmap(page));
            builder.add(item);
        }

        builder.endGroup();
        guideListView.setAdapter(builder.build());
    }

    private void refresh() {
        setTitle(getPageTitle());
        loadData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_guidelist);
        initViews();
        refresh();
        populateList();
    }

    /**
     * Rebuilds the list from scratch, so changes made to titles or subItems since onCreate appear
     * here.
     */
    @Override
    public void onReady() {
        super.onReady();
        refresh();
        populateList();
    }
}
