/*
 * Logs in to a factory account and opens the records page on a one-row CSV file. It types a
 * scan-login text into the scan dialog, accepts it, and accepts the confirmation dialog that
 * follows. The local CloudServer must then record the session's login ID under the ID carried in
 * the text. LocalCloud.waitFor covers the asynchronous call to the server.
 */
package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.main.DataSelectPreViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import config.AppConfig;
import standin.cloud.CloudServer;

/** A scan-login code scanned on the records page is confirmed, and the cloud confirms its ID for the session. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    /**
     * LoginManager's login is static state, so each test logs out to leave none for the next.
     */
    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void theScanLoginCodeFromAQrTextReachesTheLoginCall() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            // A login is needed, since the server records the session's login ID for the scanned
            // ID.
            LocalCloud.logInFactory(cloud, "Acme", "secret");
            FileUtils.makeDirs(AppConfig.dataDir);
            // A header row and one record, so the records page has data to open.
            FileUtils.writeText(AppConfig.dataDir + "codes.csv", "Code\nA1\n");
            LabelControl label = LabelControl.create(null, new LabelParams(false));
            // Only the file's name is set; the file itself was written under AppConfig.dataDir.
            label.setExcelFile("codes.csv");
            Application app = RuntimeEnvironment.getApplication();
            DataSelectPreViewActivity.start(app, label, PreViewType.SingleSelect, null, null);
            DataSelectPreViewActivity page = Robolectric.buildActivity(DataSelectPreViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

            // The scan dialog has a single text field, which the test fills instead of scanning.
            page.onScanClick(null);
            AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(scan).getView()).setText("https://web.example/sl?app=WDBQP&id=S42");
            scan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the confirmation dialog show after the scanned text is accepted.
            ShadowLooper.idleMainLooper();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The confirmation is a different dialog from the scan dialog, and it is showing.
            assertTrue(confirm != scan && confirm.isShowing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LocalCloud.waitFor(() -> cloud.scanLogins.containsKey("S42"));

            // The server stored the logged-in ID under the id S42 taken from the scanned text.
            assertEquals(LoginManager.getLoginID(), cloud.scanLogins.get("S42"));
        }
    }
}
