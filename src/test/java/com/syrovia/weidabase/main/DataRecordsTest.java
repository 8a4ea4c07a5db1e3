/*
 * Drives the label data screens under Robolectric against a three-record CSV that is written
 * before each test. Each screen is started through its static start method, and the intent
 * Robolectric captured is then built into a live activity; dialogs are instead shown inside a
 * DzListViewActivity host. Results come back through a Recorder that keeps every onOk call in
 * order. RecyclerView rows can only be reached after layOut has measured and laid them out. The
 * main looper must be idled after shows, clicks and recreation so that posted work has run before
 * anything is asserted.
 */
package com.syrovia.weidabase.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.view.DataSelectPreviewDialog;
import com.syrovia.weidabase.view.DataSetPrintNumberDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import config.AppConfig;
import table.ColumnSettings;

/** Records of a data file drive a label's pages; records and copies are picked for printing. */
@RunWith(RobolectricTestRunner.class)
public class DataRecordsTest {

    /**
     * Caller handed to the screens: every result passed to onOk is appended, so results.get(0) is
     * the first confirmed choice.
     */
    static class Recorder extends DzActivity.Listener {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onOk(Activity activity, Object result) {
            results.add(result);
        }
    }

    private LabelControl label;
    private TextControl text;

    @Before
    public void labelBoundToCodeColumn() {
        // The folder must exist before the CSV is written; the file holds a header line and three
        // records in this order: Ann/A1, Bob/B2, Cid/C3.
        FileUtils.makeDirs(AppConfig.dataDir);
        FileUtils.writeText(AppConfig.dataDir + "people.csv", "Name,Code\nAnn,A1\nBob,B2\nCid,C3\n");
        label = LabelControl.create(null, new LabelParams(false));
        // The name is given without the folder it was written to, and the call must report
        // success.
        assertTrue(label.setExcelFile("people.csv"));
        text = (TextControl) label.createControl("Text");
        text.setContentType(ContentControl.ContentType.Excel);
        // Columns count from 1 here, so column 2 is Code and page n shows record n's code; both
        // the index and the name are set.
        text.setDataColumn(2);
        text.setDataColumnName("Code");
        label.addChild(text);
    }

    @Test
    public void eachPageOfTheLabelShowsItsRecord() {
        // There is one page per record, and the header line is not counted; pages also count from
        // 1, so page 3 shows Cid's C3.
        assertEquals(3, label.getPageCount());
        assertEquals("A1", text.getDisplayText());
        label.setCurrentPage(3);
        assertEquals("C3", text.getDisplayText());
    }

    @Test
    public void recordIsPickedFromTheSearchedList() {
        Recorder caller = new Recorder();
        DataSelectPreViewActivity page = open(PreViewType.SingleSelect, null, caller);
        RecyclerView list = page.findViewById(ViewIds.recycler_view);
        // The header row and the three records.
        assertEquals(4, list.getAdapter().getItemCount());

        ((EditText) page.findViewById(ViewIds.edit_search)).setText("B2");
        // Typing B2 leaves the header and Bob's row, so position 1 is Bob; the result holds his
        // record number 2, not a list position.
        assertEquals(2, list.getAdapter().getItemCount());
        click(list, 1);

        DataSelectPreViewActivity.SelectResult result = (DataSelectPreViewActivity.SelectResult) caller.results.get(0);
        assertEquals(Arrays.asList(2), new ArrayList<Object>(result.items));
    }

    @Test
    public void recordsAndTheirCopiesArePickedForPrinting() {
        Recorder caller = new Recorder();
        DzArrayList selected = new DzArrayList();
        DataSelectPreViewActivity page = open(PreViewType.MultiSelect, selected, caller);
        RecyclerView list = page.findViewById(ViewIds.recycler_view);
        // The header is position 0, so 3 picks Cid and 1 picks Ann; the copies screen lists them
        // in sheet order regardless of the click order.
        click(list, 3);
        click(list, 1);
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.option_ok).getVisibility());
        page.findViewById(ViewIds.option_ok).performClick();

        // Confirming starts the copies screen rather than returning a result; its intent is taken
        // from the shadow and built into a live activity.
        Intent intent = shadowOf(page).getNextStartedActivity();
        DataSetPrintNumActivity copies = Robolectric.buildActivity(DataSetPrintNumActivity.class, intent).setup().get();
        RecyclerView rows = copies.findViewById(ViewIds.recycler_view);
        // The header row and the two picked records, in sheet order.
        assertEquals(3, rows.getAdapter().getItemCount());
        // "+" on the header adds a copy to every record, "+" on a record only to that one.
        layOut(rows);
        // Row 0 is the header, and its + gives each picked record one more copy.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.img_add).performClick();
        // The list is laid out again so the holders are bound after the header click; row 2 is
        // Cid, and his + adds one more copy for him only.
        layOut(rows);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(ViewIds.img_add).performClick();
        // Confirms with no view, and the result reaches the first screen's caller: Ann with two
        // copies and Cid with three gives 1, 1, 3, 3, 3.
        copies.onTitleOptionClick(null);

        // Each record number is repeated by its count of copies.
        DataSelectPreViewActivity.SelectResult result = (DataSelectPreViewActivity.SelectResult) caller.results.get(0);
        assertEquals(Arrays.asList(1, 1, 3, 3, 3), new ArrayList<Object>(result.items));
    }

    /** A label whose data file is not on this phone lists no records, and a search typed there keeps the page up. */
    @Test
    public void aSearchInTheRecordsOfALabelWhoseDataFileIsMissingShowsNoRecords() {
        // Pointing the label at a file that does not exist still reports success; the search must
        // then leave the empty view showing.
        assertTrue(label.setExcelFile("gone.csv"));
        DataSelectPreViewActivity page = open(PreViewType.SingleSelect, null, new Recorder());

        ((EditText) page.findViewById(ViewIds.edit_search)).setText("B2");
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.empty_view).getVisibility());
    }

    @Test
    public void recordsPickedInTheRecordsDialogKeepItOpenUntilConfirmed() {
        DzListViewActivity host = host().get();
        DataSelectPreviewDialog dialog = new DataSelectPreviewDialog(host, label, PreViewType.MultiSelect, new DzArrayList(), "OK");
        dialog.show(host.getSupportFragmentManager(), "records");
        // show commits its fragment transaction through the main looper, and idling runs it so
        // that requireView has a view.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.requireView().findViewById(ViewIds.data_item_recycler);
        // The header row and the three records.
        assertEquals(4, list.getAdapter().getItemCount());

        // Position 2 is Bob. In MultiSelect a pick must not dismiss the dialog, which is checked
        // after idling lets any dismissal run.
        click(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
    }

    @Test
    public void theCopiesDialogListsThePickedRecordsUnderItsTitle() {
        DzListViewActivity host = host().get();
        // Records are given by number, 1 and 3; the title and button texts passed here must appear
        // in tv_title and the right button.
        DataSetPrintNumberDialog dialog = new DataSetPrintNumberDialog(host, label, Arrays.asList(1, 3), "Copies", "OK");
        dialog.show(host.getSupportFragmentManager(), "copies");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.requireView();
        // The header row and the two picked records.
        assertEquals(3, ((RecyclerView) root.findViewById(ViewIds.recycler_view)).getAdapter().getItemCount());
        assertEquals("Copies", ((TextView) root.findViewById(ViewIds.tv_title)).getText().toString());
        assertEquals("OK", ((TextView) root.findViewById(ViewIds.tip_dialog_right_btn)).getText().toString());
    }

    @Test
    public void theCopiesDialogSurvivesTurningThePhone() {
        ActivityController<DzListViewActivity> host = host();
        assertNotNull(shownAfterTurning(host, new DataSetPrintNumberDialog(host.get(), label, Arrays.asList(1, 3), "Copies", "OK")));
    }

    @Test
    public void theRecordsDialogSurvivesTurningThePhone() {
        ActivityController<DzListViewActivity> host = host();
        assertNotNull(shownAfterTurning(host, new DataSelectPreviewDialog(host.get(), label, PreViewType.MultiSelect, new DzArrayList(), "OK")));
    }

    /**
     * start only records an intent under Robolectric; building the activity from that intent gives
     * it the extras start put there.
     */
    private DataSelectPreViewActivity open(PreViewType type, DzArrayList selected, Recorder caller) {
        Application app = RuntimeEnvironment.getApplication();
        DataSelectPreViewActivity.start(app, label, type, selected, caller);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DataSelectPreViewActivity.class, intent).setup().get();
    }

    /**
     * A plain list activity that serves only as a dialog host; the controller is returned so that
     * tests can recreate it.
     */
    private ActivityController<DzListViewActivity> host() {
        Application app = RuntimeEnvironment.getApplication();
        DzListViewActivity.start(app, null);
        return Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Shows the dialog, turns the phone (the host is destroyed and created again) and finds the dialog again. */
    private static Fragment shownAfterTurning(ActivityController<DzListViewActivity> host, DialogFragment dialog) {
        // The fixed tag is how the dialog is looked up again once the host has been rebuilt; null
        // means it did not come back.
        dialog.show(host.get().getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return host.get().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Without a layout a RecyclerView has no holders, and findViewHolderForAdapterPosition would
     * give null.
     */
    private static void click(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.data_item_view).performClick();
    }

    @Test
    public void tableColumnWidthsKeepTheirTotal() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder caller = new Recorder();
        // Three equal columns of 10 mm, 30 mm in total.
        TableSettingActivity.start(app, StringIds.wd_prop_table_divide_all_equally, Arrays.asList(10f, 10f, 10f), caller);
        Intent intent = shadowOf(app).getNextStartedActivity();
        TableSettingActivity page = Robolectric.buildActivity(TableSettingActivity.class, intent).setup().get();

        ListView list = page.findViewById(ViewIds.table_listview);
        layOut(list);
        // The first stepper belongs to column 1: one step widens it by 0.5 mm, the others share the loss.
        findAll(list, ViewIds.img_add).get(0).performClick();
        // One step on column 1 makes it 10.5; the other two share the 0.5 lost at 0.25 each,
        // giving 9.75 apiece and keeping the total at 30.
        page.onTitleOptionClick(null);

        ColumnSettings result = (ColumnSettings) caller.results.get(0);
        assertEquals(Arrays.asList(10.5f, 9.75f, 9.75f), result.widths);
    }

    private static void layOut(View view) {
        // Exact 1080 by 1920 specs give the view a fixed size, so a list creates holders for the
        // rows on screen; the idle then runs any work the layout posted.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first with the parent before its children, so matches come back in tree order and
     * get(0) is the first one; the root counts too if its id matches.
     */
    private static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
