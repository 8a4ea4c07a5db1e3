/*
 * Tests the data-file list page against files written into the app's data folder, with an Excel
 * sheet built through jxl. Each test builds a host list activity, starts DataListActivity from it
 * and builds the page from the intent it produced. Results come back through the Recorder
 * listener. The first test filters by type tab, deletes a file in edit mode and confirms a
 * preview. The other two check that a recreated page drops its preview dialog and that one page's
 * type list does not carry over to the next.
 */
package com.syrovia.weidabase.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.FileUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.weidabase.data.DataShownType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resource2.ViewIds;
import config.AppConfig;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;
import model.DataPreviewResult;

/** The data files of the data folder are listed by type, deleted, and one is chosen for the label. */
@RunWith(RobolectricTestRunner.class)
public class DataListTest {

    /**
     * The listener the page reports to on confirm; each result is kept in order so the test can
     * read the first one.
     */
    static class Recorder extends DzActivity.Listener {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onOk(Activity activity, Object result) {
            results.add(result);
        }
    }

    @Test
    public void dataFilesAreListedDeletedAndChosen() throws Exception {
        String dir = AppConfig.dataDir;
        FileUtils.makeDirs(dir);
        // people.csv is listed, and its people.csv.dzedc cache must disappear with it when it is
        // deleted.
        FileUtils.writeText(dir + "people.csv", "Name\nAnn\n");
        FileUtils.writeText(dir + "people.csv.dzedc", "{}");
        // A name that only starts like a CSV must neither be listed nor deleted alongside
        // people.csv.
        FileUtils.writeText(dir + "people.csvx", "not a data file");
        FileUtils.writeText(dir + "manual.pdf", "%PDF-1.4");
        // jxl writes a real .xls with a sheet titled Stock, holding Item in row 0 and Saw in row 1
        // of column 0.
        WritableWorkbook book = Workbook.createWorkbook(new File(dir + "stock.xls"));
        book.createSheet("Stock", 0).addCell(new Label(0, 0, "Item"));
        book.getSheet(0).addCell(new Label(0, 1, "Saw"));
        book.write();
        book.close();

        Application app = RuntimeEnvironment.getApplication();
        // The data page is started from an activity, so a host list activity is first started from
        // the application and built from its intent.
        DzListViewActivity.start(app, null);
        DzListViewActivity host = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Recorder caller = new Recorder();
        com.syrovia.weida_label.main.DataListActivity.start(host, new DataShownType[]{
                DataShownType.DATA_ALL, DataShownType.DATA_EXCEL, DataShownType.DATA_PDF, DataShownType.DATA_CSV}, null, caller);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DataListActivity page = Robolectric.buildActivity(com.syrovia.weida_label.main.DataListActivity.class, intent).setup().get();
        RecyclerView files = page.findViewById(ViewIds.data_recyclerview);
        // Three tiles are expected: people.csv, manual.pdf and stock.xls; the cache and the .csvx
        // file are not data files.
        assertEquals(3, files.getAdapter().getItemCount());
        // The net tab was not among the shown types, so it is hidden.
        assertEquals(View.GONE, page.findViewById(ViewIds.pager_radio_data_net).getVisibility());

        page.findViewById(ViewIds.pager_radio_data_pdf).performClick();
        // The PDF tab narrows the list to manual.pdf alone; the none tab goes back to all three.
        assertEquals(1, files.getAdapter().getItemCount());
        page.findViewById(ViewIds.pager_radio_data_none).performClick();
        assertEquals(3, files.getAdapter().getItemCount());

        // In edit mode a tile's delete button removes the file with its cache, and nothing else.
        page.onTitleOptionClick(null);
        tile(files, "people").findViewById(ViewIds.layout_delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the confirm dialog's button list is taken as the confirm choice.
        shadowOf((ListView) page.findViewById(ViewIds.alertButtonListView)).performItemClick(0);
        assertFalse(new File(dir + "people.csv").exists());
        assertFalse(new File(dir + "people.csv.dzedc").exists());
        assertTrue(new File(dir + "people.csvx").exists());
        // After the delete, manual.pdf and stock.xls remain.
        assertEquals(2, files.getAdapter().getItemCount());

        // Outside edit mode a tile opens the preview; its confirm hands the file and sheet back.
        page.onTitleOptionClick(null);
        tile(files, "stock").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog");
        // The preview loads the sheet off the main thread, so this waits up to 200 rounds of 10
        // ms, idling the looper each time, until the data area is visible.
        for (int i = 0; i < 200 && preview.getView().findViewById(ViewIds.hsv_data_item_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        preview.getView().findViewById(ViewIds.tip_dialog_right_btn).performClick();

        // The confirm reported its result synchronously, so the first recorded result is the
        // preview's.
        DataPreviewResult result = (DataPreviewResult) caller.results.get(0);
        assertEquals(dir + "stock.xls", result.getFilePath());
        assertEquals("1", result.getSheetName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void recreatedListClosesThePreviewItHadOpen() {
        FileUtils.makeDirs(AppConfig.dataDir);
        FileUtils.writeText(AppConfig.dataDir + "people.csv", "Name\nAnn\n");
        Application app = RuntimeEnvironment.getApplication();
        DzListViewActivity.start(app, null);
        DzListViewActivity host = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        com.syrovia.weida_label.main.DataListActivity.start(host, null, null, new Recorder());
        ActivityController<com.syrovia.weida_label.main.DataListActivity> list = Robolectric.buildActivity(
                com.syrovia.weida_label.main.DataListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        tile(list.get().findViewById(ViewIds.data_recyclerview), "people").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview lost its file and listener with the old activity, so the new one shows none.
        list.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored preview is dismissed, so no fragment with the preview's tag remains.
        assertNull(list.get().getSupportFragmentManager().findFragmentByTag("DataItemPreviewDialog"));
    }

    @Test
    public void aPageOpenedForAllTypesAfterAPdfOnlyPageShowsAllTabs() {
        Application app = RuntimeEnvironment.getApplication();
        DzListViewActivity.start(app, null);
        DzListViewActivity host = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        com.syrovia.weida_label.main.DataListActivity.start(host, new DataShownType[]{DataShownType.DATA_PDF}, null, null);
        ActivityController<com.syrovia.weida_label.main.DataListActivity> pdfOnly = Robolectric.buildActivity(
                com.syrovia.weida_label.main.DataListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // A page opened for PDF only hides the Excel tab.
        assertEquals(View.GONE, pdfOnly.get().findViewById(ViewIds.pager_radio_data_excel).getVisibility());
        pdfOnly.get().finish();
        // The PDF-only page is finished and fully destroyed before the next page is built, so any
        // state it left behind is what the next page meets.
        pdfOnly.pause().stop().destroy();

        // Opened without types, the page lists all five.
        DataListActivity page = Robolectric.buildActivity(com.syrovia.weida_label.main.DataListActivity.class).setup().get();
        // Excel and net being visible shows the earlier type list did not carry over.
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.pager_radio_data_excel).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.pager_radio_data_net).getVisibility());
    }

    /** The tile whose name starts with the given base name. */
    private static View tile(RecyclerView files, String baseName) {
        // The list is laid out at a fixed size so its tiles exist as child views.
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 1080, 1920);
        for (int i = 0; i < files.getChildCount(); i++) {
            View child = files.getChildAt(i);
            TextView name = child.findViewById(ViewIds.data_file_name);
            // Matching by prefix finds the tile whether or not the shown name includes the
            // extension.
            if (name.getText().toString().startsWith(baseName)) {
                return child;
            }
        }
        // Failing here names the missing tile instead of leaving a null for the caller to trip on.
        throw new AssertionError("no tile " + baseName);
    }
}
