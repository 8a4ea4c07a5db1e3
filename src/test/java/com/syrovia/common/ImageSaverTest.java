/*
 * Checks both ImageSaver paths against the shadow content resolver. saveImage must insert a
 * pending MediaStore image under Pictures and the app's name, write the PNG to it, clear the
 * pending flag, and show the success toast. copyUriToFile must copy a picked content Uri byte for
 * byte into the app's files.
 */
package com.syrovia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.syrovia.view.ResourceStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    @Test
    public void savesAnImageToTheGalleryAndCopiesAPickedUriIntoAppStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×4 PNG, so its width can be checked once it has been written to the gallery entry.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        // The gallery: a pending MediaStore entry under Pictures/<app name>, written, then released.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the saver writes to this entry's Uri is captured in written.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        ImageSaver.saveImage(app, png.toByteArray(), "Label");
        // Idling lets main-thread work such as the toast run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Pictures/" + ResourceStrings.getString(StringResourceIds.app_name),
                insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The first update sets IS_PENDING to 0, which releases the entry once writing is done.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        assertNotNull(saved);
        // The written bytes decode back to an image 8 pixels wide, so the PNG arrived whole.
        assertEquals(8, saved.getWidth());
        assertEquals(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_success), ShadowToast.getTextOfLatestToast());

        // A picked document comes in as a content Uri and lands in the app's files.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The picked Uri serves the same PNG bytes through the resolver.
        resolver.registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        File dst = new File(app.getFilesDir(), "picked.png");
        assertTrue(ImageSaver.copyUriToFile(picked, dst.getPath()));
        // The copy must match the source byte for byte.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(dst.toPath()));
    }
}
