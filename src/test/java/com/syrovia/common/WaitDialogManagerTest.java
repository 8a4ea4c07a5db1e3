/*
 * Shows the shared please-wait dialog on a Robolectric activity, checks that it is a
 * LoadProgressDialog with the given message, and dismisses it through the same singleton. A second
 * dialog, opened with no message, is left open while the activity is paused and stopped, and it
 * closes as the screen goes away.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.syrovia.view.CmActivity;
import com.syrovia.view.LoadProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WaitDialogManagerTest {

    /** A plain screen of the app to wait on. */
    public static class Host extends CmActivity {
    }

    @Test
    public void pleaseWaitShowsOverTheScreenAndHidesAgain() {
        // The controller is kept so that the activity can be paused and stopped later.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();

        // As the printer screens use it while connecting.
        WaitDialogManager.getInstance().showLoadingDialog(controller.get(), "Connecting...", false);
        // Robolectric tracks the most recently created dialog, which is how the manager's dialog
        // is reached.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadProgressDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Connecting...", ((TextView) dialog.findViewById(ViewIds.tv_message)).getText().toString());

        WaitDialogManager.getInstance().dismiss();
        assertFalse(dialog.isShowing());

        // Shown again, it goes away by itself when its screen is left.
        WaitDialogManager.getInstance().showLoadingDialog(controller.get(), null, false);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Only the lifecycle moves on here; dismiss is not called, yet the dialog must close.
        controller.pause().stop();
        assertFalse(again.isShowing());
    }
}
