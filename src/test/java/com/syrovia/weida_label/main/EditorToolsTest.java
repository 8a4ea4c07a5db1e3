/*
 * Exercises the editor's tools on controls through Robolectric with native graphics, so draws and
 * rendered bitmaps hold real pixels. It covers property rows and wheel pickers, zoom, z-order,
 * undo and redo, auto-save, date/time refresh, reopening a label, and scanning a picture. Each
 * test either calls start(), which empties the opened-label list before building MainActivity, or
 * calls noLabelOpenedBefore() itself first, so the editor creates a new label. Helpers click views
 * found by id or by shown text and then run the main looper; drawn() also draws the whole window
 * before the checks that follow. Inserts and canvas taps reuse EditorInsertTest's helpers.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.wheelView.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import barcode.BitmapRenderer;
import res.R;

/**
 * The editor's tools on a selected control: property rows, toolbar buttons, undo and scanning.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    /** The editor on a new label, as on a first start. */
    private static MainActivity start() {
        // This must run before the activity is built, so the editor finds no label to reopen.
        noLabelOpenedBefore();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // 50 ms of looper time covers the editor's short delayed updates after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View findText(View view, String text) {
        // The search is depth-first and pre-order: the view itself is checked before its children,
        // the first match wins, and the result is null when no TextView in the tree shows exactly
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapText(MainActivity main, int stringId) {
        View button = findText(main.getWindow().getDecorView(), ResourceStrings.getString(stringId));
        // The button must be shown as well as clickable; if no view has the text, button is null
        // and this line throws.
        assertTrue(button.isShown() && button.performClick());
        idle();
    }

    /** Opens the selected control's property list and lays out all its rows. */
    private static ListView showProperties(MainActivity main) {
        // The parameter tab switches the panel to the selected control's property list.
        assertTrue(main.findViewById(ViewIds.pager_radio_param).performClick());
        idle();
        ListView list = main.findViewById(ViewIds.list_editor_param);
        // A 10000 px tall layout gives every row a child view, because a ListView only builds
        // views for rows that fit; the row lookups need those views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /** Taps the selected control's property row named rowName, picks index in its wheel and taps OK. */
    private static WheelView pickInRow(MainActivity main, int rowName, int index) {
        ListView list = showProperties(main);
        // The row is matched by its item's string id, not by the text it shows.
        assertTrue(ScreensTest.row(list, item -> Integer.valueOf(rowName).equals(item.itemName)).performClick());
        WheelView wheel = main.findViewById(ViewIds.options1);
        wheel.setCurrentItem(index);
        // The wheel's selection callback is run after moving it, so OK confirms index.
        wheel.onItemSelected();
        assertTrue(main.findViewById(ViewIds.btnSubmit).performClick());
        return wheel;
    }

    @Test
    public void aChoiceRowShowsOneSegmentPerItemAndATapOnOneRotatesTheText() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 0);
        BaseControl text = (BaseControl) main.getLabelControl().getChild(0);
        ListView list = showProperties(main);

        IOSSeparateView rotation = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(ViewIds.listitem_separate);
            // The rotation row is taken to be the one whose segment 1 reads 90°; other rows with
            // several segments are skipped.
            if (row instanceof IOSSeparateView && ((IOSSeparateView) row).getSeparateCount() > 1
                    && "90°".contentEquals(((IOSSeparateView) row).getTextView(1).getText())) {
                rotation = (IOSSeparateView) row;
            }
        }
        assertNotNull(rotation);
        assertEquals(4, rotation.getChildCount());
        assertTrue(rotation.getTextView(1).performClick());
        assertEquals(90, text.getDirection().value());
    }

    @Test
    public void theBarcodeTypePickerListsEveryTypeAndOkSetsThePickedOne() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 1);
        BarcodeControl barcode = (BarcodeControl) main.getLabelControl().getChild(0);
        // CODE39's ordinal is used as the wheel index, so the test relies on the wheel listing the
        // types in enum order.
        WheelView wheel = pickInRow(main, StringIds.DzLabelEditor_barcodeType_prop_name, BarcodeControl.BarcodeType.CODE39.ordinal());
        assertEquals(BarcodeControl.BarcodeType.values().length, wheel.getItemsCount());
        assertEquals(BarcodeControl.BarcodeType.CODE39, barcode.getBarcodeType());
    }

    @Test
    public void aTimeInsertedIntoTheOpenLabelShowsTheTimeDisplayPickedForIt() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 7);
        DateTimeControl time = (DateTimeControl) main.getLabelControl().getChild(0);
        // Display option 2 is expected to end in hours, minutes and seconds, which is checked
        // after 1100 ms of looper time and a draw.
        pickInRow(main, StringIds.DzLabelEditor_label_time_display, 2);
        drawn(main, 1100);
        assertTrue(time.getContent(), time.getContent().matches(".* \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void zoomButtonsScaleTheCanvasAndItStaysScaled() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 0);
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The rate after the first draw is the fitted zoom that the buttons scale from.
        float fitted = main.getLabelControl().getManager().getZoomRate();
        // The invalidation flag is cleared so the next check sees only the zoom tap's
        // invalidation.
        shadowOf(view).clearWasInvalidated();

        tapText(main, R.string.main_tool_zoom_in);
        assertTrue(shadowOf(view).wasInvalidated());
        view.draw(canvas);
        view.draw(canvas);
        // One zoom-in step multiplies the fitted rate by 1.25, read after two draws; one zoom-out
        // step brings it back.
        assertEquals(fitted * 1.25f, main.getLabelControl().getManager().getZoomRate(), 0.001f);
        tapText(main, R.string.main_tool_zoom_out);
        view.draw(canvas);
        assertEquals(fitted, main.getLabelControl().getManager().getZoomRate(), 0.001f);
    }

    @Test
    public void sendToBackPutsTheSelectedControlUnderTheOthersAndBringToFrontOnTop() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 0);
        EditorInsertTest.tapInsertItem(main, 0);
        List<?> children = main.getLabelControl().getChildList().getItems();
        // The list object is kept and read again after each tap, so these assertions need getItems
        // to reflect the reorder.
        Object second = children.get(1);

        // The child list is drawn in order, so its end is on top.
        tapText(main, R.string.main_bring_back);
        assertSame(second, children.get(0));
        tapText(main, R.string.main_bring_front);
        assertSame(second, children.get(1));
    }

    /** As on a first start: no label was opened before, so the editor creates and names one. */
    public static void noLabelOpenedBefore() {
        // Deletes each entry by its file path, which leaves the opened-label list empty.
        for (OpenedLabels.OpenedInfo info : OpenedLabels.getOpenedLabels()) {
            OpenedLabels.delete(info.filePath);
        }
    }

    /** Lets the main loop run, then draws the window as the phone draws it between taps. */
    public static void drawn(MainActivity main, long millis) {
        // Looper time runs first, so delayed work is due before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View window = main.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // A final 50 ms runs work posted by the draw.
        idle();
    }

    @Test
    public void aNewLabelHasNoUndoStepAndEachUserActionIsOneWhileTheViewDraws() throws Exception {
        MainActivity main = start();
        View undo = main.findViewById(ViewIds.img_undo);
        View redo = main.findViewById(ViewIds.img_redo);
        String name = main.getLabelControl().getLabelName();
        drawn(main, 50);
        // Nothing has been done yet, so undo starts disabled.
        assertFalse(undo.isEnabled());

        EditorInsertTest.tapInsertItem(main, 0);
        drawn(main, 50);
        TextControl text = (TextControl) main.getLabelControl().getChild(0);
        String typed = text.getContent();
        float typedHeight = text.getHeight();
        // A double tap on the text edits it: three lines (the typed text takes one or two).
        EditorInsertTest.tapLabel(main, text.getX() + 2, text.getY() + 1, 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.edittext_view)).setText("one\ntwo\nthree");
        assertTrue(input.findViewById(ViewIds.confirm_view).performClick());
        drawn(main, 50);
        float threeLines = text.getHeight();
        assertTrue(threeLines > typedHeight);
        // Data -> a file's records -> its first column as another text; then the auto-save runs.
        EditorDataTest.bindFirstColumn(main, ViewIds.textView_text);
        drawn(main, 50);
        assertEquals(2, main.getLabelControl().getChildCount());
        // Forty rounds of 100 ms plus a draw give the auto-save about four seconds of looper time,
        // after which the view must no longer be dirty.
        for (int i = 0; i < 40; i++) {
            drawn(main, 100);
        }
        assertFalse(main.labelView.getDirty());

        // Undo: the bound text, the data file, the edit (the text measures its typed lines again), the insert.
        assertTrue(undo.performClick());
        drawn(main, 50);
        assertEquals(1, main.getLabelControl().getChildCount());
        assertTrue(main.getLabelControl().hasExcelData(false));
        assertTrue(undo.performClick());
        drawn(main, 50);
        assertFalse(main.getLabelControl().hasExcelData(false));
        assertTrue(undo.performClick());
        drawn(main, 50);
        assertEquals(typed, text.getContent());
        // The height returns to the typed text's within 0.01, so undo restores size as well as
        // content.
        assertEquals(typedHeight, text.getHeight(), 0.01f);
        assertTrue(undo.performClick());
        drawn(main, 50);
        assertEquals(0, main.getLabelControl().getChildCount());
        assertFalse(undo.isEnabled());
        // Undoing back to an empty label keeps the label's name.
        assertEquals(name, main.getLabelControl().getLabelName());

        // Redo brings each back.
        for (int i = 0; i < 4; i++) {
            assertTrue(redo.performClick());
            drawn(main, 50);
        }
        assertFalse(redo.isEnabled());
        assertEquals(2, main.getLabelControl().getChildCount());
        assertEquals("one\ntwo\nthree", text.getContent());
        assertEquals(threeLines, text.getHeight(), 0.01f);
        assertTrue(main.getLabelControl().hasExcelData(false));
    }

    private static String box(BaseControl c) {
        // Joins direction, position and size into one string, so a whole box compares in one
        // assertEquals.
        return c.getDirection() + " " + c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight();
    }

    @Test
    public void aRotationUndoesToTheBoxBeforeItAndRedoesToTheOneItDrewThoughTheDrawSizedItAgain() {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 0);
        TextControl text = (TextControl) main.getLabelControl().getChild(0);
        EditorInsertTest.tapLabel(main, text.getX() + 2, text.getY() + 1, 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.edittext_view)).setText("Drawn only here");
        assertTrue(input.findViewById(ViewIds.confirm_view).performClick());
        // Run once on the edited text and once on the date/time inserted next, which becomes child
        // 1.
        rotateUndoRedo(main, text);
        EditorInsertTest.tapInsertItem(main, 7);
        rotateUndoRedo(main, (BaseControl) main.getLabelControl().getChild(1));
    }

    /** Rotates the selected control before the view draws its new size, so the draw sizes it again; undoes and redoes. */
    private static void rotateUndoRedo(MainActivity main, BaseControl control) {
        String before = box(control);
        tapText(main, R.string.main_tool_rotate);
        drawn(main, 50);
        String rotated = box(control);
        assertTrue(main.findViewById(ViewIds.img_undo).performClick());
        // The box is checked straight after undo, before any draw, so undo alone must restore it.
        assertEquals(before, box(control));
        drawn(main, 50);
        assertTrue(main.findViewById(ViewIds.img_redo).performClick());
        drawn(main, 50);
        // After redo and a draw, the box must match the one the rotation produced after its own
        // draw.
        assertEquals(rotated, box(control));
    }

    /** A barcode and a QR code with their default contents, each rotated and then saved (Save, the auto-save): one Undo per action, one Redo each. */
    @Test
    public void aSaveIsNoUndoStep() {
        MainActivity main = start();
        View undo = main.findViewById(ViewIds.img_undo);
        View redo = main.findViewById(ViewIds.img_redo);
        EditorInsertTest.tapInsertItem(main, 1);
        drawn(main, 50);
        tapText(main, R.string.main_tool_rotate);
        drawn(main, 50);
        assertTrue(main.findViewById(ViewIds.main_save).performClick());
        drawn(main, 50);
        EditorInsertTest.tapInsertItem(main, 2);
        drawn(main, 50);
        tapText(main, R.string.main_tool_rotate);
        // 3100 ms of looper time lets the auto-save run, so the view is no longer dirty
        // afterwards.
        drawn(main, 3100);
        assertFalse(main.labelView.getDirty());
        // States run from newest to oldest: two controls with the last one rotated, then
        // unrotated, then one rotated, one, none. Undo walks forward through them and redo walks
        // back, so four steps each way show that neither save added a step.
        String[] shown = {"2 rotated", "2 ", "1 rotated", "1 ", "0"};
        assertEquals(shown[0], rotatedCount(main));
        for (int i = 1; i < shown.length; i++) {
            assertTrue(undo.performClick());
            drawn(main, 50);
            assertEquals(shown[i], rotatedCount(main));
        }
        assertFalse(undo.isEnabled());
        for (int i = shown.length - 2; i >= 0; i--) {
            assertTrue(redo.performClick());
            drawn(main, 50);
            assertEquals(shown[i], rotatedCount(main));
        }
        assertFalse(redo.isEnabled());
    }

    /** The label's control count, and "rotated" when its last control is. */
    private static String rotatedCount(MainActivity main) {
        int n = main.getLabelControl().getChildCount();
        // An unrotated last control leaves a trailing space, for example "1 ".
        return n == 0 ? "0" : n + " " + (((BaseControl) main.getLabelControl().getChild(n - 1)).getDirection().value() != 0 ? "rotated" : "");
    }

    /** While a date/time shows seconds, a moved text is auto-saved 3 s after the move: the time's refresh is no edit. */
    @Test
    public void aMoveIsAutoSavedWhileADateTimeShowsSeconds() throws Exception {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 7);
        pickInRow(main, StringIds.DzLabelEditor_label_time_display, 2);
        EditorInsertTest.tapInsertItem(main, 0);
        // 3100 ms after the inserts lets the auto-save run first, so the dirty flag seen after the
        // drag comes from the drag alone.
        drawn(main, 3100);
        BaseControl text = (BaseControl) main.getLabelControl().getChild(1);
        // Drags from 1 mm inside the text's top-left corner by 3 mm on each axis.
        EditorInsertTest.dragLabel(main, text.getX() + 1, text.getY() + 1, 3, 3);
        assertTrue(main.labelView.getDirty());
        String time = ((DateTimeControl) main.getLabelControl().getChild(0)).getContent();
        // The time shows each second of the four: real seconds pass as the editor's do.
        for (int i = 0; i < 8; i++) {
            // Each round sleeps real time and idles the same span of looper time: four seconds of
            // both in all.
            Thread.sleep(500);
            drawn(main, 500);
        }
        assertFalse(time.equals(((DateTimeControl) main.getLabelControl().getChild(0)).getContent()));
        assertFalse(main.labelView.getDirty());
    }

    /** The time's refresh stops while the editor's view is out of its window, and starts again when it is back. */
    @Test
    public void aDateTimeIsRefreshedOnlyWhileTheEditorIsInItsWindow() throws Exception {
        MainActivity main = start();
        EditorInsertTest.tapInsertItem(main, 7);
        pickInRow(main, StringIds.DzLabelEditor_label_time_display, 2);
        DateTimeControl time = (DateTimeControl) main.getLabelControl().getChild(0);
        ViewGroup parent = (ViewGroup) main.labelView.getParent();
        // The index is kept so the view goes back to the same place in its parent.
        int index = parent.indexOfChild(main.labelView);
        parent.removeView(main.labelView);
        String shown = time.getContent();
        Thread.sleep(1100);
        drawn(main, 1100);
        // 1100 ms of real time and 1100 ms of looper time pass with the shown time unchanged.
        assertEquals(shown, time.getContent());

        parent.addView(main.labelView, index);
        Thread.sleep(1100);
        drawn(main, 1100);
        assertFalse(shown.equals(time.getContent()));
    }

    @Test
    public void aLabelInTheAutomaticFontLooksTheSameReopened() {
        noLabelOpenedBefore();
        // From the launcher, whose first start unpacks the app's default font (Android grants these at install).
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the splash activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DzSplashActivity splash = Robolectric.buildActivity(DzSplashActivity.class, launch).setup().get();
        // Six seconds of looper time let the splash finish its first-start work and start the
        // editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The editor is built from the intent the splash started, as on the launcher path.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        EditorInsertTest.tapInsertItem(main, 0);
        drawn(main, 50);
        EditorInsertTest.tapInsertItem(main, 8);
        drawn(main, 50);
        // The printed render is kept to compare pixel for pixel with the reopened label.
        Bitmap before = main.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203f);
        // The arc text goes round its circle, down both sides, though longer than it (not piled on one spot).
        Bitmap arc = EditorDataTest.region(before, main.getLabelControl().getManager(), (BaseControl) main.getLabelControl().getChild(1));
        // The lower half of the arc's region is split into a left third and a right third, and
        // each must hold more than 50 dark pixels.
        int third = arc.getWidth() / 3, half = arc.getHeight() / 2;
        assertTrue(EditorDataTest.darkPixels(Bitmap.createBitmap(arc, 0, half, third, half)) > 50);
        assertTrue(EditorDataTest.darkPixels(Bitmap.createBitmap(arc, arc.getWidth() - third, half, third, half)) > 50);
        // The auto-save, then the app starts again and reopens the label.
        drawn(main, 3100);
        main.finish();
        // A new MainActivity built with no intent is expected to reopen the saved label.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawn(reopened, 50);
        assertEquals(2, reopened.getLabelControl().getChildCount());
        // sameAs compares size, pixel config and every pixel.
        assertTrue(before.sameAs(reopened.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203f)));
    }

    /** Scans through the scan item's picture button, handing the picker a PNG of image. */
    private static void scanPicture(MainActivity main, Bitmap image) throws Exception {
        EditorInsertTest.tapInsertItem(main, 10);
        AlertDialog scanner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button is the picture source; it starts a picker for a result.
        assertTrue(scanner.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The picture is written as a PNG into the cache dir and handed back as a file URI.
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The latest dialog and toast text are taken before waiting, so a new one can be told
        // apart.
        Dialog before = ShadowDialog.getLatestDialog();
        String toast = ShadowToast.getTextOfLatestToast();
        long deadline = System.currentTimeMillis() + 10000;
        // Polls until a different dialog or toast text object appears, or until 10 s of wall time
        // pass; idling and yielding between checks lets the result come through.
        while (ShadowDialog.getLatestDialog() == before && ShadowToast.getTextOfLatestToast() == toast && System.currentTimeMillis() < deadline) {
            idle();
            Thread.yield();
        }
    }

    @Test
    public void aPickedPictureIsDecodedAsTheScannedCodeAndOneWithoutACodeSaysSo() throws Exception {
        // Camera permission is granted before the editor starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = start();
        // A 240 × 240 QR code of "Shelf 7", black on white.
        Bitmap code = BitmapRenderer.render(new QRCodeWriter().encode("Shelf 7", BarcodeFormat.QR_CODE, 240, 240), Color.BLACK, Color.WHITE);
        scanPicture(main, code);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(ViewIds.shown_result_view);
        assertEquals("Shelf 7", shown.getText().toString());

        // A plain white picture holds no code, so a decode-failure toast is expected.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scanPicture(main, blank);
        assertEquals(ResourceStrings.getString(StringIds.DzScanner_msg_decode_image_fail), ShadowToast.getTextOfLatestToast());
    }
}
