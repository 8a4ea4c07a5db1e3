/*
 * Activity that shows a list under an IOS-style segment control and registers itself as the
 * segment's change listener. onChange and the title option callbacks add nothing here, so
 * subclasses supply the behavior.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;

import view.ios.ChangeListener;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * 列表Activity
 */
@SuppressLint("HandlerLeak")
public class DzGroupListActivity extends DzActivity implements ChangeListener {
    protected DzListView listView;
    protected IOSSegmentView segmentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_grouplist_ios);
        // Both casts throw ClassCastException if activity_grouplist_ios declares other view types
        // for these ids.
        listView = (DzListView) this.findViewById(ViewIds.lv_listview);
        segmentView = (IOSSegmentView) this.findViewById(ViewIds.lv_group);

        // From now on segment changes reach onChange, which is empty in this class, so a subclass
        // must override it to respond.
        segmentView.setOnChangedListener(this);
    }

    @Override
    public void onChange(View view, int oldChecked, int newChecked, IOSStyleView.OnChangeType type) {
    }

    /**
     * The three title option overrides only delegate to DzActivity and serve as override points
     * for subclasses.
     */
    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
    }

    @Override
    public void onTitleOption2Click(View v) {
        super.onTitleOption2Click(v);
    }

    @Override
    public void onTitleOption3Click(View v) {
        super.onTitleOption3Click(v);
    }
}
