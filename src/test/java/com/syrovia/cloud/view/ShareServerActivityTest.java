/*
 * Hands four kinds of file to the app as another app would, through a content Uri: a label, a CSV
 * data file, a font and a zip. handOver serves the bytes through the shadow content resolver and
 * resolves the intent against the manifest's filters. It also checks that ShareServerActivity is
 * the only taker, then runs that activity and idles the main looper. After each handover the test
 * checks where the file landed: the label in the local labels' list, the data file and the zip's
 * CSV in dataDir, and the font in FontManager. The local store is loaded first, so later additions
 * show up in its list.
 */
package com.syrovia.cloud.view;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.syrovia.cloud.LocalCloud;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import config.AppConfig;

/**
 * Files another app opens with or sends to this app (a content:// Uri it serves) land where the app lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the file to the app the way Android does: to the activity whose filter takes the intent. */
    private void handOver(Intent intent, String name, byte[] content) {
        // The authority names no provider; the shadow resolver serves whatever is registered for
        // the Uri.
        Uri uri = Uri.parse("content://com.other.files/shared/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // ACTION_VIEW carries the Uri as data, and setDataAndType keeps the type that setData
        // alone would clear; ACTION_SEND carries it as EXTRA_STREAM.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) intent.setDataAndType(uri, intent.getType());
        else intent.putExtra(Intent.EXTRA_STREAM, uri);
        List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity may take the intent, and it must be ShareServerActivity.
        assertEquals(1, takers.size());
        assertEquals(ShareServerActivity.class.getName(), takers.get(0).activityInfo.name);
        // Naming the resolved class makes the intent explicit; setup runs the activity through its
        // lifecycle.
        Robolectric.buildActivity(ShareServerActivity.class, intent.setClassName(app, takers.get(0).activityInfo.name)).setup();
        // Idling runs any work the activity posted, so its result can be checked straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Real label bytes, made by saving a new label to a temporary file and reading it back.
     */
    private static byte[] label(String name) throws Exception {
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelName(name);
        File file = File.createTempFile(name, ".wdfx");
        assertTrue(label.saveToFile(file.getPath(), false));
        return Files.readAllBytes(file.toPath());
    }

    /**
     * A label counts as listed only when the local store lists it and its file exists.
     */
    private static boolean listed(String labelName) {
        for (LabelsManager.LabelInfo li : LabelsManager.sLocalLabels.getLabels()) {
            if (labelName.equals(li.labelName) && FileUtils.exists(li.getFileName())) return true;
        }
        return false;
    }

    @Test
    public void aLabelADataFileAFontAndAZipSentToTheAppLandWhereItListsThem() throws Exception {
        // The local store is loaded first, so labels added later appear in its list.
        LabelsManager.sLocalLabels.loadLabelInfos(AppConfig.localLabelPath);

        handOver(new Intent(Intent.ACTION_VIEW).setType("application/octet-stream"), "Shelf.wdfx", label("Shelf"));
        assertTrue(listed("Shelf"));

        handOver(new Intent(Intent.ACTION_SEND).setType("text/csv"), "Prices.csv", "Name,Price\nTea,3\n".getBytes(UTF_8));
        assertTrue(FileUtils.exists(AppConfig.dataDir + "Prices.csv"));

        byte[] font;
        // The font is the first .ttf entry in the bundled Fonts.zip; readAllBytes reads only that
        // entry.
        try (ZipInputStream fonts = new ZipInputStream(app.getAssets().open("Fonts.zip"))) {
            while (!fonts.getNextEntry().getName().endsWith(".ttf")) ;
            font = fonts.readAllBytes();
        }
        handOver(new Intent(Intent.ACTION_SEND).setType("font/ttf"), "Round.ttf", font);
        // The font is looked up by its file name without the extension.
        assertNotNull(FontManager.getFontFile("Round"));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds one label and one CSV, and each must land where its own kind goes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Aisle.wdfx"));
            out.write(label("Aisle"));
            out.putNextEntry(new ZipEntry("Stock.csv"));
            out.write("Name,Count\nTea,12\n".getBytes(UTF_8));
        }
        handOver(new Intent(Intent.ACTION_SEND).setType("application/zip"), "Labels.zip", zip.toByteArray());
        // The zip is unpacked on a thread of its own.
        LocalCloud.waitFor(() -> listed("Aisle") && FileUtils.exists(AppConfig.dataDir + "Stock.csv"));
        assertTrue(listed("Aisle"));
        assertTrue(FileUtils.exists(AppConfig.dataDir + "Stock.csv"));
    }
}
