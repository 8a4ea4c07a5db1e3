/*
 * Drives the camera permission request on a Robolectric activity through a denial and then a
 * grant. A callback subclass records every outcome in order. On the first request an explanation
 * dialog is shown while the system request is pending. The result is then fed back through the
 * activity as the system would send it, which closes the dialog and reports the denial text. After
 * the permission is granted, a second request reports success at once.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.resource2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelper2Test {

    /** A plain screen of the app to ask from. */
    public static class Host extends CmActivity {
    }

    /** Records "granted" or the reason given on denial. */
    static class Outcome extends PermissionHelper2.PermissionCallback {
        /**
         * Each callback appends one entry, so the list's order and size show how often and in what
         * order the outcomes came.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onFailed2(String message) {
            calls.add(message);
        }

        @Override
        public void onSuccess2() {
            calls.add("granted");
        }
    }

    @Test
    public void cameraRequestExplainsItselfGoesOnWhenGrantedAndGivesTheReasonWhenDenied() {
        // setup takes the activity through create, start and resume, so it can show dialogs and
        // request permissions.
        Host activity = Robolectric.buildActivity(Host.class).setup().get();

        // Not granted yet: the explanation is up while the system prompt asks.
        Outcome denied = new Outcome();
        PermissionHelper2.requestCameraPermission(activity, denied);
        // Robolectric records the requestPermissions call instead of prompting, and the recorded
        // code and names are used to answer it below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        String text = ((TextView) explanation.findViewById(ViewIds.tv_message)).getText().toString();
        // Only the start of the dialog's message is compared with the camera description.
        assertTrue(text.startsWith(PermissionHelper.getPermissionDescription(Manifest.permission.CAMERA)));

        // Passing the recorded request code back is what routes the answer to the pending request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(explanation.isShowing());
        assertEquals(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_camera_permission_for_scan_code),
                denied.calls.get(0));

        // Granted: goes on at once, with no prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Outcome granted = new Outcome();
        PermissionHelper2.requestCameraPermission(activity, granted);
        assertEquals("granted", granted.calls.get(0));
        // The grant reaches only the new callback: the denied one still holds its single entry.
        assertEquals(1, denied.calls.size());
    }
}
