/*
 * These tests check a list page built in the app's pattern. A ListViewHandler subclass fills the
 * list with grouped rows in onPostCreate, and the page is opened through DzActivityTest.open. The
 * list is then laid out at 1080 x 1920 so its row views exist. The test reads the visible texts in
 * view-tree order, then taps a row and expects the row's click to report the row's name to the
 * caller and finish the page.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.BaseItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DzListViewActivityTest {

    /** A page in the app's pattern: groups of rows; a tapped row is the page's answer. */
    static class PickPage extends ListViewHandler {
        PickPage(DzActivity.Listener parent) {
            super(parent);
        }

        /**
         * A tap answers with the row's name, not its value. PickPage.this sends the call to the
         * handler rather than the item, and the page is finished right after.
         */
        private NameValueItem row(String name, String value) {
            return new NameValueItem(name, value) {
                @Override
                public void onClick(View view) {
                    PickPage.this.onOk(activity, itemName);
                    activity.finish();
                }
            };
        }

        @Override
        public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
            super.onPostCreate(activity, savedInstanceState);
            // Two groups are built; "Price tag" has a null value, so no value text is expected for
            // it.
            ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
            ib.beginGroup("Sizes").add(row("40 x 30", "mm")).add(row("50 x 30", "mm")).endGroup();
            ib.beginGroup("Recent").add(row("Price tag", null)).endGroup();
            setItems(ib);
        }
    }

    static void collectTexts(View view, List<String> out) {
        // Only visible, non-empty TextViews count, so blank or hidden labels in the row layouts
        // stay out of the expected list.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    @Test
    public void listPageShowsTheGroupedRowsAndATapAnswers() {
        DzActivityTest.Recorder caller = new DzActivityTest.Recorder();
        DzListViewActivity activity = DzActivityTest.open(new PickPage(caller)).get();
        DzListView list = activity.listView;
        // A ListView creates no child views until it is laid out, so without this getChildCount
        // would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        // Pre-order walk: each group title, then each row's name followed by its value. For
        // example, "Recent" comes before "Price tag", and no value follows "Price tag".
        assertEquals(List.of("Sizes", "40 x 30", "mm", "50 x 30", "mm", "Recent", "Price tag"), texts);

        View priceTag = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Maps a row view back to its item; children that give null are skipped.
            BaseItem item = BaseItem.getData(list.getChildAt(i));
            if (item != null && "Price tag".equals(item.itemName)) priceTag = list.getChildAt(i);
        }
        // If no row matched, priceTag is still null and this line throws, failing the test.
        assertTrue(priceTag.performClick());
        assertEquals(List.of("Price tag"), caller.results);
        assertTrue(activity.isFinishing());
    }
}
