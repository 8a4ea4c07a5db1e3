package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DzListViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.resource2.ViewIds;

/**
 * The app starts as Android starts it: the manifest's application and launcher, then the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void theLauncherGoesOnToTheEditorWhichOpensANewSavedLabel() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DzSplashActivity.class.getName(), launch.getComponent().getClassName());
        // Android grants these normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);

        DzSplashActivity splash = Robolectric.buildActivity(DzSplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no label opened before, the editor starts a new label under the first unused name
        // and saves it at once.
        String name = ((TextView) main.findViewById(ViewIds.title_label_name)).getText().toString();
        assertFalse(name.isEmpty());
        assertTrue(FileUtils.exists(main.labelView.getFileName()));

        // The saved label counts as saved: New goes straight to the new-label page without asking.
        main.onToolActNewClick(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DzListViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
