/*
 * These Robolectric tests drive the page classes through their public entry points and check what
 * a caller's listener receives. A page is started with a listener, the Intent recorded by the
 * shadow application is replayed into an ActivityController, and the test then acts on the live
 * activity. The Recorder and open helpers are also used by the other test classes in this package,
 * so changing their shape affects those tests too. The pager tests put a ViewPager straight into a
 * plain FragmentActivity and force a measure and layout with layOut so the adapter creates pages
 * before the checks.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirarel.base.RecyclerPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.resource2.StringIds;
import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DzActivityTest {

    /** Records what a started page hands back. */
    static class Recorder extends DzActivity.Listener {
        /**
         * Holds each result passed to onOk, in order. Tests compare it with a whole list, so a
         * single confirm must add exactly one entry.
         */
        final List<Object> results = new ArrayList<>();
        /**
         * Tests expect exactly 1 after one back action, so a page that reported its cancel twice
         * would fail them.
         */
        int cancels;

        @Override
        public void onOk(Activity activity, Object result) {
            results.add(result);
        }

        @Override
        public void onCancel(Activity activity) {
            cancels++;
        }
    }

    /** Starts the list page the way the app does and brings it up from the Intent it sent. */
    static ActivityController<DzListViewActivity> open(DzActivity.Listener listener) {
        Application app = RuntimeEnvironment.getApplication();
        // start does not launch anything under Robolectric; the Intent is only queued on the
        // shadow application.
        DzListViewActivity.start(app, listener);
        // getNextStartedActivity removes the Intent from the queue, so each call to open takes the
        // Intent that its own start just sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DzListViewActivity.class, intent).setup();
    }

    @Test
    public void startedPageHandsBackItsResultOrTheCancel() {
        Recorder confirmed = new Recorder();
        ActivityController<DzListViewActivity> page = open(confirmed);
        // The assertions run only after destroy, so they hold whether the page passes its result
        // on confirm, on finish or during teardown.
        page.get().confirm("label-1");
        page.get().finish();
        page.pause().stop().destroy();
        assertEquals(List.of("label-1"), confirmed.results);
        // Confirming must not also count as a cancel.
        assertEquals(0, confirmed.cancels);

        Recorder left = new Recorder();
        page = open(left);
        // With nothing confirmed, a back press must finish the page and report one cancel and no
        // result.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals(1, left.cancels);
        assertTrue(left.results.isEmpty());
    }

    @Test
    public void titleBarShowsTheTitleAndItsButtonsAct() {
        Recorder caller = new Recorder();
        // A one-element array is used because the anonymous class can only capture an effectively
        // final local, and the array's slot can still be incremented.
        int[] optionClicks = {0};
        ListViewHandler handler = new ListViewHandler(caller) {
            @Override
            public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
                // super runs first, so the title and option text are set on a page that the base
                // handler has already prepared.
                super.onPostCreate(activity, savedInstanceState);
                activity.setTitle(StringIds.DzCommon_privacy_app_permission);
                activity.setOptionText(StringIds.DzCommon_refresh);
            }

            @Override
            protected void onTitleOptionClick(View v) {
                optionClicks[0]++;
            }
        };
        DzListViewActivity activity = open(handler).get();

        TextView title = activity.findViewById(ViewIds.title_mainname);
        // This compares against the resolved text of the string id. A change to that resource or
        // to the test locale breaks this line.
        assertEquals("App permissions", title.getText().toString());
        TextView option = activity.findViewById(ViewIds.title_opttext);
        assertEquals(View.VISIBLE, option.getVisibility());
        assertEquals(ResourceStrings.getString(StringIds.DzCommon_refresh), option.getText().toString());

        // performClick returns true only when a click listener is attached, so this also checks
        // that the option view is wired to onTitleOptionClick.
        assertTrue(activity.findViewById(ViewIds.title_option).performClick());
        assertEquals(1, optionClicks[0]);

        // The title bar's back icon must behave like back: it finishes the page and reports one
        // cancel to the listener given to the handler.
        assertTrue(activity.findViewById(ViewIds.title_backicon).performClick());
        assertTrue(activity.isFinishing());
        assertEquals(1, caller.cancels);
    }

    /** A pager shown as the activity's content. */
    static ViewPager pager(FragmentActivity activity) {
        ViewPager pager = new ViewPager(activity);
        // A fragment pager adds its fragments into the container found by the container's id, so
        // the pager needs a real id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        return pager;
    }

    /** Lets the activity settle, then measures and lays out the view at 400 x 300. */
    static void layOut(View view) {
        // Runs the work already posted to the main looper before measuring.
        ShadowLooper.idleMainLooper();
        // EXACTLY specs fix the size at 400 x 300 whatever the device configuration.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
    }

    @Test
    public void fragmentPagerShowsItsFirstPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = pager(activity);
        Fragment page = new Fragment();
        // The empty braces make an anonymous subclass. Its fragments list is set directly on the
        // next line, before the adapter is attached.
        DzFragmentPagerAdapter adapter = new DzFragmentPagerAdapter(activity.getSupportFragmentManager()) {};
        adapter.fragments = List.of(page);
        pager.setAdapter(adapter);
        layOut(pager);
        // isAdded shows that the adapter handed the fragment to the fragment manager during
        // layout.
        assertTrue(page.isAdded());
    }

    @Test
    public void recyclerPagerShowsARowAsEachPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = pager(activity);
        // Three rows, each a bare TextView labelled with its position, e.g. "Page 0", "Page 1",
        // "Page 2".
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Page " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        pager.setAdapter(new RecyclerPagerAdapter(rows));
        layOut(pager);
        // The row's item view is expected to be a direct child of the pager. Child 0 is the first
        // page instantiated, which at the starting position is page 0.
        assertEquals("Page 0", ((TextView) pager.getChildAt(0)).getText().toString());
    }

    @Test
    public void pieChartIsLaidOutAndDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null AttributeSet, as when the view is built in code rather than inflated.
        PieView pie = new PieView(activity, null);
        layOut(pie);
        // The test passes only if drawing into a 400 x 300 bitmap does not throw and the height is
        // the 300 set by layOut.
        pie.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertEquals(300, pie.getHeight());
    }
}
