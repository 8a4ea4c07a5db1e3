/*
 * Brings data files and pictures into MainActivity's label through the same buttons, pickers and
 * dialogs a user taps, then checks the label, its page bar, its drawings and the files on disk.
 * bindFirstColumn is the shared path. It writes a three-record CSV into the data folder, opens the
 * data list, taps the file's tile, waits for the preview, confirms it, and chooses the column's
 * type in the dialog that follows. canvas draws the editor view and renderBitmap draws the print
 * image. region and darkPixels measure how much ink one control leaves in a bitmap. Idle steps
 * advance the main looper's clock, so delayed work such as the auto-save runs only when a test
 * idles long enough.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.resource2.ViewIds;
import config.AppConfig;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

/** Data files and pictures brought into the editor's label the way the user brings them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDataTest {

    /** No label opened before: an earlier test's label, its data file bound, is not reopened. */
    @Before
    public void noLabelOpenedBefore() {
        EditorToolsTest.noLabelOpenedBefore();
    }

    private static void idle(long millis) {
        // Runs everything due on the main looper within the given time. 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View firstTile(RecyclerView files) {
        // Measuring and laying out makes the RecyclerView create its item views. Child 0 is the
        // first visible tile, or null if the adapter is empty.
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 1080, 1920);
        return files.getChildAt(0);
    }

    /** Editor -> Data -> the data list; the data folder holds one file. */
    private static DataListActivity openDataList(MainActivity main) {
        main.findViewById(ViewIds.label_excel_btn_layout).performClick();
        // The intent that the Data button started builds the list activity, as Android would.
        return Robolectric.buildActivity(DataListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static MainActivity editorBoundTo(int typeButton) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bindFirstColumn(main, typeButton);
        return main;
    }

    /** Picks the people.csv records for the label and binds its first column as the given type. */
    public static void bindFirstColumn(MainActivity main, int typeButton) throws Exception {
        FileUtils.makeDirs(AppConfig.dataDir);
        // A header and three records, so the page bar later reads 1/3.
        FileUtils.writeText(AppConfig.dataDir + "people.csv", "Name,Code\nAnn,A1\nBob,B2\nCid,C3\n");
        DataListActivity list = openDataList(main);
        firstTile(list.findViewById(ViewIds.data_recyclerview)).performClick();
        idle(0);
        DialogFragment preview = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog");
        // Waits at most 200 rounds of 10 ms of real time for the preview's data rows to appear,
        // idling after each sleep to run what has been posted. The sleeps give time to work that
        // the idle alone doesn't finish.
        for (int i = 0; i < 200 && preview.getView().findViewById(ViewIds.hsv_data_item_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(0);
        }
        preview.getView().findViewById(ViewIds.tip_dialog_right_btn).performClick();
        // Gives the preview time to close and the column dialog time to appear before the dialog
        // is fetched.
        idle(300);
        pickColumnType(typeButton);
    }

    private static void pickColumnType(int typeButton) {
        // The latest dialog is the column type picker. typeButton chooses barcode, QR code or
        // text, and confirm then binds the column.
        Dialog columns = ShadowDialog.getLatestDialog();
        columns.findViewById(typeButton).performClick();
        columns.findViewById(ViewIds.confirm_view).performClick();
        idle(20);
    }

    static Bitmap region(Bitmap page, LabelParams p, BaseControl c) {
        // Control bounds are in millimetres and are turned into page pixels. Width and height are
        // cut at the page edge: an 80 px wide control at left 350 of a 400 px page gives a 50 px
        // crop.
        int left = (int) p.mmToPixels(c.getX()), top = (int) p.mmToPixels(c.getY());
        return Bitmap.createBitmap(page, left, top, Math.min(page.getWidth() - left, (int) p.mmToPixels(c.getWidth())),
                Math.min(page.getHeight() - top, (int) p.mmToPixels(c.getHeight())));
    }

    static int darkPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Counts opaque dark pixels, meaning alpha above 128 and red below 128. Black
                // counts, while white and transparent pixels don't.
                if (Color.alpha(b.getPixel(x, y)) > 128 && Color.red(b.getPixel(x, y)) < 128) {
                    n++;
                }
            }
        }
        return n;
    }

    private static Bitmap canvas(MainActivity main) {
        View view = main.labelView;
        // A fixed 800 by 600 layout gives every screen bitmap the same size, so two screens can be
        // compared with sameAs.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void boundCodesShowTheRecordThePageBarSteps() throws Exception {
        MainActivity main = editorBoundTo(ViewIds.textView_barcode);
        View bar = main.findViewById(ViewIds.main_container_page);
        TextView pageInfo = main.findViewById(ViewIds.tv_pageinfo);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("1/3", pageInfo.getText().toString());
        // Insert -> data column -> the second column as a QR code.
        EditorInsertTest.tapInsertItem(main, 3);
        pickColumnType(ViewIds.textView_qrcode);
        LabelControl label = main.getLabelControl();
        // The bound barcode is the label's first child and the QR code is its second.
        BarcodeControl barcode = (BarcodeControl) label.getChildList().getItems().get(0);
        QRCodeControl qr = (QRCodeControl) label.getChildList().getItems().get(1);

        Bitmap screen1 = canvas(main);
        // Print image of record 1, taken before the page bar steps.
        Bitmap print1 = label.renderBitmap(BaseControl.DrawResult.Print, 203f);
        main.findViewById(ViewIds.iv_pageright).performClick();
        idle(20);
        assertEquals("2/3", pageInfo.getText().toString());
        Bitmap print2 = label.renderBitmap(BaseControl.DrawResult.Print, 203f);
        // Stepping to record 2 changes what the editor draws.
        assertFalse(screen1.sameAs(canvas(main)));

        LabelParams p = label.getManager();
        for (BaseControl code : new BaseControl[]{barcode, qr}) {
            // Each code leaves ink, and its crop differs between records 1 and 2, so both codes
            // follow the record shown.
            assertTrue(darkPixels(region(print1, p, code)) > 50);
            assertFalse(region(print1, p, code).sameAs(region(print2, p, code)));
        }
    }

    @Test
    public void theAutoSaveAfterBindingSavesTheRecordOnce() throws Exception {
        MainActivity main = editorBoundTo(ViewIds.textView_text);
        ContentControl text = (ContentControl) main.getLabelControl().getChildList().getItems().get(0);
        // Kept to show that saving leaves the editor's text untouched.
        String content = text.getContent();
        // The auto-save runs 3 s after the binding's changes: the file gets the cell text, the editor keeps its own.
        idle(3100);
        // A clean state means the save ran. The file is read back under the label's file name in
        // labelDir.
        assertFalse(main.labelView.getDirty());
        String saved = FileUtils.readText(AppConfig.labelDir + FileUtils.getFileName(main.labelView.getFileName()));
        assertTrue(saved.contains("Ann"));
        assertEquals(content, text.getContent());
    }

    @Test
    public void aSaveWhoseWriteFailsLeavesTheBoundTextInTheEditor() throws Exception {
        MainActivity main = editorBoundTo(ViewIds.textView_text);
        ContentControl text = (ContentControl) main.getLabelControl().getChildList().getItems().get(0);
        String content = text.getContent();
        // A folder where the label file goes makes the write fail.
        String file = AppConfig.labelDir + FileUtils.getFileName(main.labelView.getFileName());
        FileUtils.delete(file);
        FileUtils.makeDirs(file);
        main.findViewById(ViewIds.main_save).performClick();
        idle(50);
        // The label is still dirty because the failed save didn't clear the flag, and the text
        // keeps its content.
        assertTrue(main.labelView.getDirty());
        assertEquals(content, text.getContent());
    }

    @Test
    public void aDataFileImportedFromAFileUriKeepsTheOriginal() throws Exception {
        // A real xls workbook, written with jxl, with one header cell and one data cell, outside
        // the app's data folder.
        File original = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Download/stock.xls");
        FileUtils.makeDirs(original.getParent());
        WritableWorkbook book = Workbook.createWorkbook(original);
        book.createSheet("Stock", 0).addCell(new Label(0, 0, "Item"));
        book.getSheet(0).addCell(new Label(0, 1, "Saw"));
        book.write();
        book.close();
        // An empty data folder makes the imported file the only tile, and so the first.
        FileUtils.delete(AppConfig.dataDir);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataListActivity list = openDataList(main);

        list.findViewById(ViewIds.import_file).performClick();
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        // Answers the picker with a file Uri. In this case the data file is copied in and the
        // original stays where it was.
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        idle(0);

        assertTrue(original.exists());
        assertTrue(new File(AppConfig.dataDir + "stock.xls").exists());
        // Nothing goes to the Received folder for a file Uri.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Received/stock.xls").exists());
        TextView name = firstTile(list.findViewById(ViewIds.data_recyclerview)).findViewById(ViewIds.data_file_name);
        assertTrue(name.getText().toString().startsWith("stock"));
    }

    @Test
    public void aBackgroundPickedFromAFileIsDecodedOntoTheLabel() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        // A 40 by 30 black image has 1200 dark pixels.
        Bitmap black = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(png)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(ViewIds.label_bgimg_btn_view).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle(0);

        assertFalse(main.getLabelControl().getBackground().isEmpty());
        // More than 10000 dark pixels on the 800 by 600 screen, far more than the 1200 the image
        // itself holds.
        assertTrue(darkPixels(canvas(main)) > 10000);
    }

    @Test
    public void aDataFileInASubfolderThatFailsToOpenIsKept() {
        String file = AppConfig.dataDir + "Old/stock.xlsx";
        FileUtils.makeDirs(AppConfig.dataDir + "Old");
        // A text file with an xlsx name cannot be opened as a workbook.
        FileUtils.writeText(file, "not a workbook");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.getLabelControl().setExcelFile(file);

        // The bad file keeps its content after the failed open.
        assertEquals("not a workbook", FileUtils.readText(file));
    }
}
