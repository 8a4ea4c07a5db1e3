/*
 * Builds a two-sheet Excel file with jxl and opens it in DataFilePreviewDialog inside a host
 * activity. The test checks the rows, the sheet names, search, switching sheets and what the
 * dialog returns through the callback it was given. Rows are loaded on another thread, so the test
 * polls the main looper before counting them.
 */
package com.syrovia.weidabase.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.DzListViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resource2.ViewIds;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import model.DataPreviewResult;

/** A data file is previewed sheet by sheet before it is chosen. */
@RunWith(RobolectricTestRunner.class)
public class DataFilePreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void previewShowsTheRowsOfTheChosenSheet() throws Exception {
        // TemporaryFolder removes the file after the test; the write and close must both finish
        // before the dialog reads it.
        File file = tmp.newFile("shop.xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet fruit = book.createSheet("Fruit", 0);
        // Row 0 of Fruit is the header; jxl's Label takes the column first, then the row.
        String[][] cells = {{"Name", "Price"}, {"Apple", "3"}, {"Pear", "4"}, {"Plum", "5"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < 2; c++) {
                fruit.addCell(new Label(c, r, cells[r][c]));
            }
        }
        // The second sheet, Tools, holds a header and one record, Saw.
        WritableSheet tools = book.createSheet("Tools", 1);
        tools.addCell(new Label(0, 0, "Tool"));
        tools.addCell(new Label(0, 1, "Saw"));
        book.write();
        book.close();

        Application app = RuntimeEnvironment.getApplication();
        DzListViewActivity.start(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        DzListViewActivity host = Robolectric.buildActivity(DzListViewActivity.class, intent).setup().get();
        List<DataPreviewResult> chosen = new ArrayList<>();
        // chosen::add receives the result when the right button is pressed; the third argument is
        // null.
        DataFilePreviewDialog dialog = new DataFilePreviewDialog(host, file.getPath(), null, "OK", chosen::add);
        dialog.show(host.getSupportFragmentManager(), "preview");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        RecyclerView rows = root.findViewById(ViewIds.data_item_recycler);
        waitForRows(rows);
        // The header row and three records; both sheet names are offered.
        assertEquals(4, rows.getAdapter().getItemCount());
        RecyclerView sheets = root.findViewById(ViewIds.rcv_data_sheet);
        assertEquals(2, sheets.getAdapter().getItemCount());

        ((EditText) root.findViewById(ViewIds.edit_search)).setText("Pe");
        // Only Pear contains "Pe", so the header and one row remain.
        assertEquals(2, rows.getAdapter().getItemCount());

        layOut(sheets);
        // Position 1 picks Tools, the second sheet name.
        sheets.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) root.findViewById(ViewIds.edit_search)).setText("");
        // With the search cleared, Tools shows its header and Saw.
        assertEquals(2, rows.getAdapter().getItemCount());

        root.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        assertEquals(file.getPath(), chosen.get(0).getFilePath());
        // For the Tools sheet the result reports the sheet name as "2".
        assertEquals("2", chosen.get(0).getSheetName());
    }

    /** The file is read on a worker thread; its rows arrive through the main looper. */
    private static void waitForRows(RecyclerView rows) throws InterruptedException {
        // Up to 200 tries 10 ms apart, about two seconds in all; each idle delivers whatever the
        // worker thread has posted by then.
        for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(rows.getAdapter().getItemCount() > 0);
    }

    private static void layOut(View view) {
        // Lays the sheet list out so its holders exist for the click on position 1; unlike the
        // other test's helper, no looper idle follows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 200);
    }
}
