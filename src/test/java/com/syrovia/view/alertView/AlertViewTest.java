/*
 * Shows AlertView alerts and action sheets in a themed FragmentActivity under Robolectric, taps
 * their buttons, and checks the positions the click listener reports, collected in order into a
 * list. activity() gives each test a fresh activity. shownAlert builds and shows the one-button
 * alert, then idles the main looper so its views can be looked up. The first test shows the same
 * alert a second time, so it first idles a second to let the hide animation end.
 */
package com.syrovia.view.alertView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weida_label.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {

    @Test
    public void alertAndActionSheetReturnTheTappedPosition() {
        FragmentActivity activity = activity();
        List<Integer> positions = new ArrayList<>();

        // Alert with one button: cancel comes first and reports -1, the other button 0.
        AlertView alert = shownAlert(activity, positions);
        assertTrue(alert.isShowing());
        // Child 0 of this layout is the cancel button and child 2 holds OK. OK reports position 0.
        ViewGroup buttons = activity.findViewById(ViewIds.loAlertButtons);
        buttons.getChildAt(2).findViewById(ViewIds.tvAlert).performClick();
        // Taps during the hide animation are ignored: let it end and show the alert again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The button layout found before the hide is used again, so the alert is expected to show
        // the same views on its second show.
        alert.show();
        ShadowLooper.idleMainLooper();
        buttons.getChildAt(0).findViewById(ViewIds.tvAlert).performClick();

        AlertView sheet = new AlertView(null, null, "Cancel", new String[]{"Delete"}, new String[]{"Album", "Camera"},
                activity, AlertView.Style.ActionSheet, (view, position) -> positions.add(position));
        sheet.show();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(ViewIds.alertButtonListView);
        // Row 2 is expected to report position 2, so the row index is passed straight through as
        // the position.
        shadowOf(list).performItemClick(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sheet.show();
        ShadowLooper.idleMainLooper();
        activity.findViewById(ViewIds.tvAlertCancel).performClick();

        // Traced: OK gave 0, the alert's cancel gave -1, sheet row 2 gave 2, and the sheet's
        // cancel gave -1.
        assertEquals(List.of(0, -1, 2, -1), positions);
    }

    @Test
    public void aSecondTapWhileTheAlertHidesIsIgnored() {
        FragmentActivity activity = activity();
        List<Integer> positions = new ArrayList<>();

        AlertView alert = shownAlert(activity, positions);
        ViewGroup buttons = activity.findViewById(ViewIds.loAlertButtons);
        buttons.getChildAt(2).findViewById(ViewIds.tvAlert).performClick();
        // There is no idle between the two taps, so the second one lands while the hide animation
        // runs.
        buttons.getChildAt(0).findViewById(ViewIds.tvAlert).performClick();

        assertEquals(List.of(0), positions);
    }

    private static FragmentActivity activity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before it is created, so views inflated during setup
        // resolve AppTheme's attributes.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** A shown "Delete" alert with Cancel and one OK button that adds each tapped position to positions. */
    private static AlertView shownAlert(FragmentActivity activity, List<Integer> positions) {
        AlertView alert = new AlertView("Delete", "Delete this label?", "Cancel", null, new String[]{"OK"},
                activity, AlertView.Style.Alert, (view, position) -> positions.add(position));
        alert.show();
        ShadowLooper.idleMainLooper();
        return alert;
    }
}
