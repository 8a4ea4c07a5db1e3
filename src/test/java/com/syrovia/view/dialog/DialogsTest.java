/*
 * Shows each of the app's dialog fragments in a themed FragmentActivity, drives its buttons, list
 * rows or wheel as a user would, and checks what the dialog hands to its callback. Each callback
 * appends to the shared results list, so one assertion at the end of a test checks every answer in
 * order. show() adds the fragment under the tag "dialog". The rotation tests use that tag to find
 * the dialog again after controller.recreate() rebuilds the activity.
 */
package com.syrovia.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.wheelView.view.WheelView;
import com.syrovia.weida_label.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

    /**
     * Kept so the rotation tests can recreate the activity the way a configuration change does.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Runs the pending fragment transaction. Without it the dialog has no view yet and
        // requireView throws.
        ShadowLooper.idleMainLooper();
        return dialog.requireView();
    }

    @Test
    public void inputDialogReturnsTheTypedText() {
        View view = show(new InputDialog("Width", "0-100 mm", "40", true, results::add));
        EditText edit = view.findViewById(ViewIds.view_edittext);
        // Masking keeps only the class bits, so flags set on the field don't break the compare.
        // The true argument asked for a number field.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        edit.setText("52.5");
        view.findViewById(ViewIds.tip_dialog_right_btn).performClick();

        view = show(new InputDialog("Name", null, "Label 1", false, results::add));
        edit = view.findViewById(ViewIds.view_edittext);
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        // Clearing the field makes confirm hand over an empty string, which is the second entry
        // expected below.
        view.findViewById(ViewIds.view_edit_clear).performClick();
        view.findViewById(ViewIds.tip_dialog_right_btn).performClick();

        assertEquals(List.of("52.5", ""), results);
    }

    @Test
    public void choiceDialogsReturnTheChoice() throws InterruptedException {
        View view = show(new MessageDialog("Delete", "Delete the template?", "Cancel", "Delete", new MessageDialog.OnDialogListener() {
            @Override
            public void onConfirm() {
                results.add("confirm");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        }));
        view.findViewById(ViewIds.tip_dialog_left_btn).performClick();

        view = show(new AlertListDialog("Account", List.of("Log out", "Delete account"), Color.RED, results::add));
        RecyclerView recycler = view.findViewById(ViewIds.recycler_alert);
        // The second row of the list. The dialog reports its index, 1.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

        view = show(new SelectImageButtonDialog("Open", List.of(new ColorDrawable(Color.GREEN), new ColorDrawable(Color.BLUE)),
                List.of("Excel", "CSV"), results::add));
        ((LinearLayout) view.findViewById(ViewIds.linear_item_border)).getChildAt(1).performClick();

        view = show(new WheelViewDialog("Paper", 0, List.of("Gap", "Black mark", "Continuous"), results::add));
        WheelView wheel = view.findViewById(ViewIds.view_wheelview);
        // Drag the row below the centre slowly into the centre and let go there: it is selected.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes down one item height below the centre, on the row after index 0. Moving
        // over one second and lifting one second later keeps the gesture slow, with no fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y + wheel.getItemHeight(), 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
        // Polls with real sleeps, every 5 ms for at most 400 rounds (2 s), until the wheel's
        // handler has a message with what 3000 queued. The idle after the loop runs that message
        // before confirm is tapped.
        for (int i = 0; i < 400 && !wheel.getHandler().hasMessages(3000); i++)
            Thread.sleep(5);
        ShadowLooper.idleMainLooper();
        view.findViewById(ViewIds.tip_dialog_right_btn).performClick();

        // The message dialog's left button gave "cancel", then the list, the image row and the
        // wheel each gave index 1.
        assertEquals(List.of("cancel", 1, 1, 1), results);
    }

    @Test
    public void wheelSheetStaysUpWhenTheScreenTurns() {
        show(new WheelViewDialog("Paper", 0, List.of("Gap", "Black mark"), results::add));
        FragmentActivity turned = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog.requireView().findViewById(ViewIds.view_wheelview));
    }

    @Test
    public void inputMessageAndListDialogsStayUpWhenTheScreenTurns() {
        for (DialogFragment shown : List.of(new InputDialog("Name", null, "Label 1", false, results::add),
                new MessageDialog("Delete", "Delete the template?", "Cancel", "Delete", null),
                new AlertListDialog("Account", List.of("Log out", "Delete account"), Color.RED, results::add))) {
            show(shown);
            // The field now points at the recreated activity, so the next round's show uses a live
            // fragment manager.
            activity = controller.recreate().get();
            ShadowLooper.idleMainLooper();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals(shown.getClass(), dialog.getClass());
            // The dialog's content comes back inside a child fragment in container_content, so its
            // view is checked there.
            assertNotNull(dialog.getChildFragmentManager().findFragmentById(ViewIds.container_content).requireView());
            // Dismissed and idled so that the next dialog shown under the same tag is the only one
            // found.
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
    }
}
