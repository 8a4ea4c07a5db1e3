/*
 * Puts a switch row and a stepper row into one rounded group of an ItemsBuilder adapter on a
 * ListView, lays the list out so both rows get views, and then taps each row's own buttons. The
 * overridden onChanged and onStep append what they receive. The two lists therefore show exactly
 * which changes reached the item callbacks.
 */
package com.syrovia.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.view.SwitchButton;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.weida_label.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ui.CollateCopiesItem;
import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {

    @Test
    public void switchAndStepperRowsChangeTheirValueWithinBounds() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        ListView list = new ListView(activity);
        // Once it is the content view, the list belongs to a window, and the measure and layout
        // below create and bind the row views that getChild returns.
        activity.setContentView(list);

        List<Boolean> switched = new ArrayList<>();
        SwitcherItem switcher = new CollateCopiesItem(false) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                switched.add(newValue);
            }
        };
        List<Integer> steps = new ArrayList<>();
        // By the checks below, the stepper starts at 1 and may range from 1 to 2.
        StepperItem stepper = new StepperItem("Copies", 1, 1, 2) {
            @Override
            protected void onStep(View convertView, int oldValue, int newValue) {
                steps.add(newValue);
            }

            @Override
            protected Object getDisplayValue() {
                return String.valueOf(value);
            }
        };
        list.setAdapter(new ItemsBuilder(ItemMode.RoundedRectangle).beginGroup().add(switcher).add(stepper).endGroup().build());
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        SwitchButton button = (SwitchButton) switcher.getChild(ViewIds.listitem_switcher);
        assertFalse(button.isChecked());
        // The click toggles the button and, through the item, sets switcher's checked state to
        // true.
        button.performClick();
        assertTrue(switcher.isChecked());
        button.setChecked(false); // set from code: no listener call
        assertEquals(List.of(true), switched);

        View minus = stepper.getChild(ViewIds.img_minus);
        View add = stepper.getChild(ViewIds.img_add);
        minus.performClick(); // already at the minimum
        add.performClick();
        add.performClick(); // already at the maximum
        // Traced: minus at 1 stays at 1 with no onStep. The first add moves 1 to 2 and records 2.
        // The last add, at 2, changes nothing.
        assertEquals(2, stepper.getValue());
        assertEquals(List.of(2), steps);
    }
}
