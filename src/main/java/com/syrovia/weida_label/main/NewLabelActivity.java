/*
 * Builds a new label for the caller: a LabelView's LabelControl is given the first unused local
 * label name, property rows for name, width and height, alignment and gap type are bound to it,
 * and the bottom create button hands that control to the listener through onOk and closes the
 * screen. onPostCreate runs initTabBar before setTitleAndButton because the button field is
 * assigned there, then initLabel, which attaches a change listener that onPrevDestroy detaches.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;

import app.serial.ChangeEvent;
import app.serial.ChangeEvent2;
import app.serial.CombinedListener;

import app.label.property.GapTypeProperty;
import app.label.property.LabelAlignProperty;
import app.label.property.LabelHeightProperty;
import app.label.property.LabelNameProperty;
import app.label.property.LabelWidthProperty;

import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

import editor.EditorContext;

/**
 * NewLabelActivity 新建标签页
 */
public class NewLabelActivity extends ListViewHandler
{
    public static void start(Context context, DzActivity.Listener listener)
    {
        DzListViewActivity.start(context, new NewLabelActivity(listener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState)
    {
        super.onPostCreate(activity, savedInstanceState);
        // If the base setup left no activity, none of the views, label or items are created.
        if (this.activity == null) return;

        initTabBar();
        setTitleAndButton();
        initLabel();
    }

    private NewLabelActivity(DzActivity.Listener listener) {
        super(listener);
    }

    private TextView createButton;

    private void initTabBar()
    {
        // The tab bar layout is inflated without a parent; only its tabLayout is taken and added
        // into listviewLayout, pinned to the bottom with a 48 pixel bottom margin, since
        // LayoutParams margins are in pixels.
        View l = LayoutInflater.from(activity).inflate(LayoutRes.layout_tabbar, null);
        LinearLayout tabLayout = l.findViewById(ViewIds.tabLayout);
        LinearLayout listviewLayout = activity.getTitleRoot().findViewById(ViewIds.listviewLayout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = 48;
        listviewLayout.addView(tabLayout, lp);

        // Looked up after addView, so the search covers the tab bar that was just added as well as
        // the rest of listviewLayout.
        createButton = listviewLayout.findViewById(ViewIds.btn_button);
        createButton.setOnClickListener(this::onCreateClick);
    }

    private LabelControl labelControl;

    private void initLabel()
    {
        // 创建标签
        LabelView labelView = new LabelView(activity);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        // The control, not the view, is kept: it feeds the property rows and is the result passed
        // to onOk.
        labelControl = labelView.getLabelControl();
        // Both the label name and the international name are taken from a getFirstUnusedName call
        // on the local labels.
        labelControl.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());
        labelControl.setInternationalName(LabelsManager.sLocalLabels.getFirstUnusedName());
        // Paired with onDetach in onPrevDestroy.
        labelControl.onAttach(labelListener);
        buildItems();
    }

    /**
     * Plain change events are ignored; only record changes react, by resetting the shared item
     * state's level to 2.
     */
    private final CombinedListener labelListener = new CombinedListener() {
        @Override
        public void onChanged(ChangeEvent e) {

        }

        @Override
        public void onRecordChanged(ChangeEvent2 e) {
            itemState.setLevel(2);
        }
    };

    private EditorContext itemState;
    private void buildItems()
    {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // Every property row below is built on this one EditorContext, so all of them edit the
        // same labelControl; buildItems replaces it on each call.
        itemState = new EditorContext(labelControl);

        // Each group holds a single property except the second, which keeps width and height
        // together.
        builder.beginGroup();
        builder.add(new LabelNameProperty(activity, itemState, true).getItem());
        builder.endGroup();

        builder.beginGroup();
        builder.add(new LabelWidthProperty(activity, itemState, true).getItem());
        builder.add(new LabelHeightProperty(activity, itemState, true).getItem());
        builder.endGroup();

        builder.beginGroup();
        builder.add(new LabelAlignProperty(itemState).getItem());
        builder.endGroup();

        builder.beginGroup();
        builder.add(new GapTypeProperty(itemState).getItem());
        builder.endGroup();

        // Set after the rows exist, to the same level that the record-change listener restores.
        itemState.setLevel(2);

        // The adapter is set on listView directly from builder.build() rather than through
        // setItems.
        listView.setAdapter(builder.build());
    }

    private void setTitleAndButton()
    {
        // 设置标题
        activity.setTitle(StringIds.wd_new_label);
        createButton.setText(StringIds.DzCommon_new_create);
    }

    @Override
    public void onPrevDestroy(DzActivity activity)
    {
        super.onPrevDestroy(activity);

        labelControl.onDetach(labelListener);
    }

    private void onCreateClick(View button) {
        finishWithLabel();
    }

    private void finishWithLabel() {
        // The live labelControl itself is the result passed to the listener, right before the
        // screen finishes.
        onOk(activity, labelControl);
        activity.finish();
    }
}
