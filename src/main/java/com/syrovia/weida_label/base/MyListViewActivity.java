/*
 * Hosts a generic list screen whose behaviour comes from the DzActivity.Listener passed to start.
 * When that listener is a ListActivityDelegate, onCreate hands it this activity and the list view.
 * Clicks on the printer state view and on the three title options are then forwarded to it, with
 * the title options running the base handling first. A search bar shows a hint when one is posted
 * and reports taps to a SearchListener.
 */
package com.syrovia.weida_label.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.PrinterStateView;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.weidabase.base.BaseActivity;

import app.resource2.DrawableResources;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

public class MyListViewActivity extends BaseActivity {
    private LinearLayout emptyView;

    private PrinterStateView printerState;

    private LinearLayout listLayout;

    private LinearLayout searchLayout;
    private AutoScaleTextView searchButton;
    private SearchListener searchListener;

    private TextView tipText;
    private TextView versionText;
    protected DzListView listView;

    public static void start(Context context, DzActivity.Listener l) {
        DzActivity.startActivityClass(MyListViewActivity.class, context, l);
    }

    /**
     * The click reaches the delegate only when the listener is a ListActivityDelegate; with any
     * other listener it does nothing here.
     */
    private void onOptionClick(View v) {
        if (listener instanceof ListActivityDelegate) {
            ((ListActivityDelegate) listener).onViewClick(v);
        }
    }

    /**
     * Posting to the main handler lets callers on any thread set the hint, while the view change
     * itself runs later on the UI thread.
     */
    public void postSearchHint(String hint) {
        MessageHandlers.getMainHandler().post(() -> showSearchHint(hint));
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    /**
     * An empty hint hides the whole search bar; any other hint shows the bar with the hint as the
     * button text.
     */
    private void showSearchHint(String hint) {
        if (StringUtils.isEmpty(hint)) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchButton.setText(hint);
        }
    }

    public void setPrinterStateVisible(boolean visible) {
        if (visible) {
            printerState.setVisibility(View.VISIBLE);
        } else {
            printerState.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_my_list_view);
        // 初始化主标题栏。
        View titleView = findViewById(ViewIds.title_main);
        if (titleView != null) {
            TitleBarHelper.setup(titleView, this);
        }
        showBackIconOnly(DrawableResources.icon_title_back);
        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);
        tipText = (TextView) findViewById(ViewIds.tip_content);
        listLayout = (LinearLayout) findViewById(ViewIds.list_layout);
        listView = (DzListView) findViewById(ViewIds.lv_listview);
        versionText = (TextView) findViewById(ViewIds.version_view);
        searchLayout = (LinearLayout) findViewById(ViewIds.btn_search_View);
        searchButton = (AutoScaleTextView) findViewById(ViewIds.btn_search);
        printerState = (PrinterStateView) findViewById(ViewIds.title_opttext_4);
        // The printer state view acts as a clickable option and is routed through onOptionClick to
        // the delegate's onViewClick.
        printerState.setOnClickListener(v -> onOptionClick(v));
        // The delegate's applyAdapter ignores calls until this assignment gives it a list view.
        if (listener instanceof ListActivityDelegate) {
            ((ListActivityDelegate) listener).listActivity = this;
            ((ListActivityDelegate) listener).listView = listView;
        }
        // When the activity is recreated from saved state, it calls onBackPressed right away
        // instead of staying on this screen.
        if (savedInstanceState != null) {
            onBackPressed();
        }
    }

    /**
     * Does nothing until setSearchListener has supplied a listener.
     */
    public void onSearchClick(View v) {
        if (searchListener != null) {
            searchListener.onSearch();
        }
    }

    @Override
    public void onTitleOption2Click(View v) {
        // The base handling runs first, then the delegate's hook.
        super.onTitleOption2Click(v);
        if (listener instanceof ListActivityDelegate) {
            ((ListActivityDelegate) listener).onTitleOption2Click(v);
        }
    }

    @Override
    public void onTitleOption3Click(View v) {
        super.onTitleOption3Click(v);
        if (listener instanceof ListActivityDelegate) {
            ((ListActivityDelegate) listener).onTitleOption3Click(v);
        }
    }

    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
        if (listener instanceof ListActivityDelegate) {
            ((ListActivityDelegate) listener).onTitleOptionClick(v);
        }
    }

    public interface SearchListener {
        void onSearch();
    }
}
