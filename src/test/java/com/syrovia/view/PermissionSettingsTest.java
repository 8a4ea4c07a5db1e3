/*
 * The permission settings page is opened with only CAMERA granted. Each permission row should read
 * "Enabled" or "Not enabled" according to the shadow application's grants. The rows helper reads
 * the adapter rather than the views, so it sees every row whether or not it was laid out. The
 * second half taps a row, expects the system app-details screen to be started for a result, grants
 * the permission and delivers that result, and then expects the row to show the new state.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.syrovia.common.PermissionHelper;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.NameValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsTest {

    /** Permission description -> value shown on its row. */
    private static Map<String, String> rows(DzListView list) {
        // LinkedHashMap keeps the adapter's order. String.valueOf turns a null name or value into
        // "null" rather than throwing, and entries that are not NameValueItem are skipped.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NameValueItem)
                rows.put(String.valueOf(((BaseItem) item).itemName), String.valueOf(((NameValueItem) item).valueObject));
        }
        return rows;
    }

    @Test
    public void listsEachPermissionAsEnabledOrNotAndRefreshesAfterTheSettingsApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Only CAMERA is granted; the shadow application reports every other permission as denied.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The null listener means there is no caller to answer.
        PermissionSettings.start(app, ItemMode.RoundedRectangle, null);
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("App permissions", activity.getTitle().toString());
        Map<String, String> rows = rows(activity.listView);
        // Keys come from getPermissionDescription, so the test does not depend on the description
        // wording.
        String camera = PermissionHelper.getPermissionDescription(Manifest.permission.CAMERA);
        String location = PermissionHelper.getPermissionDescription(Manifest.permission.ACCESS_FINE_LOCATION);
        String phone = PermissionHelper.getPermissionDescription(Manifest.permission.CALL_PHONE);
        assertEquals("Enabled", rows.get(camera));
        assertEquals("Not enabled", rows.get(location));
        assertEquals("Not enabled", rows.get(phone));
        // API 35: storage permissions give way to READ_MEDIA_IMAGES, and plain BLUETOOTH is not listed.
        assertTrue(rows.containsKey(PermissionHelper.getPermissionDescription(Manifest.permission.READ_MEDIA_IMAGES)));

        // A tap opens the app's page in the system settings; coming back rebuilds the list.
        DzListView list = activity.listView;
        // The 4000 height is there so the phone row has a view; a ListView creates views only for
        // rows that fit its height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View phoneRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            BaseItem item = BaseItem.getData(list.getChildAt(i));
            if (item != null && phone.equals(item.itemName)) phoneRow = list.getChildAt(i);
        }
        assertTrue(phoneRow.performClick());
        // The tap must use startActivityForResult; a plain startActivity would not appear in this
        // queue.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The "package:" data URI points the settings screen at this app's own details page.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // The grant comes before the result is delivered, so the rebuilt list sees the new state.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // RESULT_CANCELED is delivered, so the test requires the page to rebuild its list on any
        // result, not only RESULT_OK.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        // The rows are read again from the adapter, so this sees the rebuilt list rather than the
        // earlier map.
        assertEquals("Enabled", rows(activity.listView).get(phone));
    }
}
