package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.weidabase.main.LogoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.resource2.ViewIds;

/**
 * The app starts as Android starts it: the manifest's application and launcher, then the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void theLauncherUnpacksTheDefaultFontsAndLogosAndGoesOnToTheEditorWhichOpensANewSavedLabel() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DzSplashActivity.class.getName(), launch.getComponent().getClassName());
        // Android grants these normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        // A first start: no label opened and no cloud logo list yet (statics outlive a Robolectric test).
        EditorToolsTest.noLabelOpenedBefore();
        ReflectionHelpers.setStaticField(LogoManager.class, "sLogoInfos", null);

        DzSplashActivity splash = Robolectric.buildActivity(DzSplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first start unpacked Fonts.zip and Logos.zip: the settings' default font is there.
        assertNotNull(FontManager.getFontFile(LabelParams.defaultParams.getFontName()));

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

        // Image -> Logo opens the logo page, which lists the default logos of the first group: a title row
        // for each of its two sub-groups, and their two logos each.
        main.insertImage();
        assertTrue(((ViewGroup) main.findViewById(ViewIds.popup_bottom_layout)).findViewWithTag("LOGO").performClick());
        LogoListActivity logos = Robolectric.buildActivity(LogoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) logos.findViewById(ViewIds.lv_logo_group)).getAdapter().getCount());
        assertEquals(6, ((RecyclerView) logos.findViewById(ViewIds.lv_logo_list)).getAdapter().getItemCount());
    }
}
