/*
 * Drives two editor cloud jobs against a local cloud server that each test opens and closes. One
 * test clicks through the insert list to the logo page, waits for a downloaded logo and picks it.
 * The other lets the editor's delayed update check run, accepts the offer and checks the intent
 * the download hands to the package installer. Because the cloud answers off the main thread, both
 * tests poll with LocalCloud.waitFor between main-looper idles.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.LocalCloud;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.weidabase.main.LogoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.resource2.ViewIds;
import standin.cloud.CloudServer;

/** The editor's other cloud jobs: a logo from the cloud's logo list, and the offer of the cloud's newer release. */
@RunWith(RobolectricTestRunner.class)
public class LogoAndUpdateTest {

    @Test
    public void theImageItemInsertsALogoPickedFromTheCloudsLogos() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            // A first start: no label opened and no cloud logo list yet (statics outlive a Robolectric test).
            EditorToolsTest.noLabelOpenedBefore();
            // Clearing the static logo list makes the logo page fetch it from the local cloud
            // instead of reusing one left by an earlier test.
            ReflectionHelpers.setStaticField(LogoManager.class, "sLogoInfos", null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView insertList = main.findViewById(ViewIds.recycler_editor_params);
            // A RecyclerView has no child view holders until it is measured and laid out, so
            // without this findViewHolderForAdapterPosition would return null.
            insertList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            insertList.layout(0, 0, 1080, 200);
            // The cell at adapter position 5 is the one whose click opens the bottom popup holding
            // the LOGO choice.
            insertList.findViewHolderForAdapterPosition(5).itemView.findViewById(ViewIds.ll_editor_params_view).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) main.findViewById(ViewIds.popup_bottom_layout)).findViewWithTag("LOGO").performClick();

            // The logo page is built from the very intent the editor started, so any extras it put
            // there reach the page.
            LogoListActivity page = Robolectric.buildActivity(LogoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView logos = page.findViewById(ViewIds.lv_logo_list);
            // Polls until some cell's picture file exists on disk, since the cloud download
            // completes on another thread.
            LocalCloud.waitFor(() -> downloadedLogo(logos) != null);
            downloadedLogo(logos).findViewById(ViewIds.ll_logo_title_view).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(page.isFinishing());
            // The editor started a new label, so the inserted logo is expected as item 0 of its
            // child list.
            assertTrue(main.getLabelControl().getChildList().getItems().get(0) instanceof LogoControl);
        }
    }

    /** The editor checks 3 s after it opens; the offer's download, titled with the version, goes to the package installer. */
    @Test
    public void theEditorOffersTheCloudsNewerReleaseAndHandsItsDownloadToTheInstaller() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Advances the main looper by 3 seconds of virtual time so the editor's delayed update
            // check gets posted and run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            LocalCloud.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            assertTrue(shadowOf(offer).getMessage().toString().contains(cloud.versionName));
            // Accepting the offer starts the download, whose progress dialog then becomes the
            // latest alert dialog.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Download new version " + cloud.versionName, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

            // The install intent is started only after the download finishes, so the test waits
            // for it rather than idling once.
            LocalCloud.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is handed over as a content URI from the app's FileProvider authority.
            assertEquals("com.syrovia.weida_label.fileprovider", install.getData().getAuthority());
        }
    }

    /** The first logo cell whose picture has been downloaded, or null. */
    private static View downloadedLogo(RecyclerView logos) {
        for (int i = 0; i < logos.getChildCount(); i++) {
            View image = logos.getChildAt(i).findViewById(ViewIds.img_logo);
            // A cell counts as downloaded only when its image tag holds a path and that file
            // exists; the whole row is returned so its title view can be clicked.
            if (image != null && image.getTag() != null && new File((String) image.getTag()).exists()) return logos.getChildAt(i);
        }
        return null;
    }
}
