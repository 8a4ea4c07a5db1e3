package com.syrovia.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.LocalCloud;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.nfcmanager.NFCManagerActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.PrinterStateView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.weida_label.base.MyListViewActivity;
import com.syrovia.weida_label.main.DzSplashActivity;
import com.syrovia.weida_label.main.EditorDataTest;
import com.syrovia.weida_label.main.EditorInsertTest;
import com.syrovia.weida_label.main.EditorToolsTest;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weidabase.main.PrinterDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import config.AppConfig;
import standin.cloud.CloudServer;
import standin.printer.LabelPrinter;

/**
 * The printer jobs against the printer stand-in (stubs/host/standin/printer), found and connected over
 * Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {
    LabelPrinter printer;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows the app's Bluetooth and location requests
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // no printer yet (statics outlive a Robolectric test)
        DzPrinterImpl.getInstance().release();
        ReflectionHelpers.setStaticField(DzPrinterManager.class, "sCurrent", null);
        DzPrinterManager.init(null, app.getFilesDir().getPath());
        printer = LabelPrinter.start();
    }

    @After
    public void tearDown() {
        printer.switchOff();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        LocalCloud.waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    void connectPrinter() throws Exception {
        DzPrinterManager.connect(new DzPrinterInfo(LabelPrinter.NAME, LabelPrinter.ADDRESS, 31), DzPrinterManager.DzConnectCause.Manual);
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The list row showing text in the view viewId, or null. */
    static View row(ListView list, int viewId, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(viewId);
            if (name instanceof TextView && text.equals(((TextView) name).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the printer list page (PrinterActivity); it starts its search 50 ms after the permission check. */
    ListView openPrinterList(PrinterActivity.PrinterSelectListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        PrinterActivity.open(app, false, listener, null);
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page.findViewById(ViewIds.lv_listview);
    }

    /** The page as the label's own print rendering shows it: black where the rendering is darker than the threshold. */
    static void assertPageShows(Bitmap label, BufferedImage page) {
        int black = 0;
        for (int y = 0; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                int pixel = label.getPixel(x, y);
                boolean dark = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100 < 192;
                assertEquals("dot " + x + "," + y, dark, (page.getRGB(x, y) & 0xFF) == 0);
                if (dark) black++;
            }
        }
        assertTrue(black > 0);
    }

    /** The editor's print page searches, connects the printer picked and prints the label on it. */
    @Test
    public void theEditorPrintsItsLabelOnThePrinterPickedFromItsSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorToolsTest.noLabelOpenedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // insert a circle: the shape item, then the circle in its popup
        RecyclerView insertList = main.findViewById(ViewIds.recycler_editor_params);
        layOut(insertList);
        insertList.findViewHolderForAdapterPosition(6).itemView.findViewById(ViewIds.ll_editor_params_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) main.findViewById(ViewIds.popup_bottom_layout)).findViewWithTag("4").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MyListViewActivity printPage = openPrintPage(main);
        // not connected: the print button opens the printer list, which searches
        printPage.findViewById(ViewIds.btn_search).performClick();
        DzListViewActivity list = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(printPage).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView rows = list.findViewById(ViewIds.lv_listview);
        waitFor(() -> row(rows, ViewIds.txt_item_printer_name, LabelPrinter.NAME) != null);
        row(rows, ViewIds.txt_item_printer_name, LabelPrinter.NAME).performClick();
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);

        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 1);
        LabelControl label = ((LabelView) main.findViewById(ViewIds.labelview_editor)).getLabelControl();
        assertPageShows(label.renderBitmap(BaseControl.DrawResult.Print, 203), printer.pages().get(0));
    }

    /** A text moved in the editor and printed from its print page (a single label, a 3-record data label): one Undo takes the move back. */
    @Test
    public void aPrintIsNoUndoStep() throws Exception {
        connectPrinter();
        for (int records : new int[] {1, 3}) {
            EditorToolsTest.noLabelOpenedBefore();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (records == 3) {
                EditorDataTest.bindFirstColumn(main, ViewIds.textView_text);
            }
            EditorInsertTest.tapInsertItem(main, 0);
            EditorToolsTest.drawn(main, 50);
            LabelControl label = ((LabelView) main.findViewById(ViewIds.labelview_editor)).getLabelControl();
            BaseControl text = (BaseControl) label.getChild(label.getChildCount() - 1);
            float x = text.getX();
            EditorInsertTest.dragLabel(main, x + 1, text.getY() + 1, 3, 3);
            EditorToolsTest.drawn(main, 50);
            int printed = printer.pages().size();
            openPrintPage(main).findViewById(ViewIds.btn_search).performClick();
            waitFor(() -> printer.pages().size() == printed + records);
            EditorToolsTest.drawn(main, 50);
            assertEquals(x + 3, text.getX(), 0.01f);
            main.findViewById(ViewIds.img_undo).performClick();
            assertEquals(x, text.getX(), 0.01f);
        }
    }

    /**
     * A 3-record label printed from its print page: the editor stays on the page it showed, not
     * marked unsaved, Print again prints the same records, and the Pages count (typed too) runs
     * from the editor's page to the last record.
     */
    @Test
    public void aPrintLeavesTheEditorOnItsPageAndPrintsFromItToTheLastRecord() throws Exception {
        connectPrinter();
        EditorToolsTest.noLabelOpenedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorDataTest.bindFirstColumn(main, ViewIds.textView_text);
        main.findViewById(ViewIds.main_save).performClick();
        EditorToolsTest.drawn(main, 50);
        MyListViewActivity printPage = openPrintPage(main);
        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 3);
        EditorToolsTest.drawn(main, 50);
        List<BufferedImage> records = printer.pages();
        assertFalse(same(records.get(0), records.get(1)) || same(records.get(1), records.get(2)));
        assertEquals("1/3", pageShown(main));
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        assertPageShows(view.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203), records.get(0));
        assertFalse(view.getDirty());
        printPage.findViewById(ViewIds.btn_search).performClick();
        assertPrinted(records.subList(0, 3), 3);

        main.findViewById(ViewIds.iv_pageright).performClick();
        EditorToolsTest.drawn(main, 50);
        printPage = openPrintPage(main);
        printPage.findViewById(ViewIds.btn_search).performClick();
        assertPrinted(records.subList(1, 3), 6);
        EditorToolsTest.drawn(main, 50);
        assertEquals("2/3", pageShown(main));
        assertPageShows(view.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203), records.get(1));
        ListView rows = printPage.findViewById(ViewIds.lv_listview);
        waitFor(() -> "2".equals(value(rows, ResourceStrings.getString(StringIds.wd_current_page_number))));
        main.findViewById(ViewIds.img_undo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("1/3", pageShown(main));
        main.findViewById(ViewIds.img_redo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("2/3", pageShown(main));

        main.findViewById(ViewIds.iv_pageright).performClick();
        EditorToolsTest.drawn(main, 50);
        printPage = openPrintPage(main);
        ListView lastRows = printPage.findViewById(ViewIds.lv_listview);
        String pages = ResourceStrings.getString(StringIds.wd_number_of_page);
        type(printPage, pages, "2");
        assertEquals("1", value(lastRows, pages));
        printPage.findViewById(ViewIds.btn_search).performClick();
        assertPrinted(records.subList(2, 3), 8);
        EditorToolsTest.drawn(main, 50);
        assertEquals("3/3", pageShown(main));
        assertPageShows(view.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203), records.get(2));
    }

    @Test
    public void aSerialNumberStepsWithThePageBarAndCountsUpOnePageAtATimeInAPrint() throws Exception {
        connectPrinter();
        EditorToolsTest.noLabelOpenedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorInsertTest.tapInsertItem(main, 0);
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        TextControl serial = insertSerial(main, "A-0001");
        for (int i = 0; i < 2; i++) {
            main.findViewById(ViewIds.iv_pageright).performClick();
            EditorToolsTest.drawn(main, 50);
        }
        assertEquals("A-0003 3/999999999", serial.getContent() + " " + pageShown(main));
        main.findViewById(ViewIds.img_undo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0002", serial.getContent());
        main.findViewById(ViewIds.img_redo).performClick();
        EditorToolsTest.drawn(main, 50);
        main.findViewById(ViewIds.main_save).performClick();
        EditorToolsTest.drawn(main, 50);

        MyListViewActivity printPage = openPrintPage(main);
        type(printPage, ResourceStrings.getString(StringIds.wd_number_of_page), "3");
        type(printPage, ResourceStrings.getString(StringIds.dzp_print_printCopies), "2");
        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 6);
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0003 3/999999999", serial.getContent() + " " + pageShown(main));
        assertFalse(view.getDirty());
        main.findViewById(ViewIds.img_undo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0002", serial.getContent());
        main.findViewById(ViewIds.img_redo).performClick();
        EditorToolsTest.drawn(main, 50);
        List<BufferedImage> printed = printer.pages();
        for (int page = 0; page < 3; page++) {
            assertPageShows(view.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203), printed.get(2 * page));
            assertTrue(same(printed.get(2 * page), printed.get(2 * page + 1)));
            main.findViewById(ViewIds.iv_pageright).performClick();
            EditorToolsTest.drawn(main, 50);
        }
        assertFalse(same(printed.get(0), printed.get(2)) || same(printed.get(2), printed.get(4)));
    }

    @Test
    public void aPageTypedIntoThePageBarStepsEachSerialNumberInItsOwnForm() throws Exception {
        connectPrinter();
        EditorToolsTest.noLabelOpenedBefore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorInsertTest.tapInsertItem(main, 0);
        LabelView view = main.findViewById(ViewIds.labelview_editor);
        List<TextControl> serials = Arrays.asList(insertSerial(main, "A-0001"), insertSerial(main, "B-0001"));
        for (int i = 0; i < 2; i++) {
            main.findViewById(ViewIds.iv_pageright).performClick();
            EditorToolsTest.drawn(main, 50);
        }
        main.findViewById(ViewIds.main_save).performClick();
        EditorToolsTest.drawn(main, 50);
        main.findViewById(ViewIds.tv_pageinfo).performClick();
        answer(main, "5");
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0005 B-0005 5/999999999 true", serials.get(0).getContent() + " " + serials.get(1).getContent() + " " + pageShown(main) + " " + view.getDirty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(view.getDirty());
        main.findViewById(ViewIds.img_undo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0003 B-0003", serials.get(0).getContent() + " " + serials.get(1).getContent());
        main.findViewById(ViewIds.img_redo).performClick();
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0005 B-0005", serials.get(0).getContent() + " " + serials.get(1).getContent());
        main.findViewById(ViewIds.tv_pageinfo).performClick();
        answer(main, "0");
        EditorToolsTest.drawn(main, 50);
        assertEquals("A-0001 B-0001", serials.get(0).getContent() + " " + serials.get(1).getContent());

        MyListViewActivity printPage = openPrintPage(main);
        type(printPage, ResourceStrings.getString(StringIds.wd_number_of_page), "2");
        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 2);
        EditorToolsTest.drawn(main, 50);
        for (int page = 0; page < 2; page++) {
            assertPageShows(view.getLabelControl().renderBitmap(BaseControl.DrawResult.Print, 203), printer.pages().get(page));
            main.findViewById(ViewIds.iv_pageright).performClick();
            EditorToolsTest.drawn(main, 50);
        }
    }

    /** Inserts a serial number from the insert list and types its text into its double-tap edit dialog. */
    static TextControl insertSerial(MainActivity main, String text) {
        EditorInsertTest.tapInsertItem(main, 9);
        EditorToolsTest.drawn(main, 50);
        LabelControl label = ((LabelView) main.findViewById(ViewIds.labelview_editor)).getLabelControl();
        TextControl serial = (TextControl) label.getChild(label.getChildCount() - 1);
        EditorInsertTest.tapLabel(main, serial.getX() + 2, serial.getY() + 1, 2);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(ViewIds.edittext_view)).setText(text);
        assertTrue(input.findViewById(ViewIds.confirm_view).performClick());
        EditorToolsTest.drawn(main, 50);
        return serial;
    }

    /** Types text into the print page's row named name. */
    static void type(MyListViewActivity printPage, String name, String text) {
        row(printPage.findViewById(ViewIds.lv_listview), ViewIds.listitem_name, name).findViewById(ViewIds.listitem_value).performClick();
        answer(printPage, text);
    }

    /** Types text into the InputDialog the activity shows and presses OK. */
    static void answer(FragmentActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View input = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InputDialog")).requireView();
        ((EditText) input.findViewById(ViewIds.view_edittext)).setText(text);
        input.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the print to end; the pages it printed after the printed ones are the expected. */
    void assertPrinted(List<BufferedImage> expected, int printed) throws Exception {
        waitFor(() -> printer.pages().size() >= printed + expected.size());
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);
        shadowOf(Looper.getMainLooper()).idle();
        List<BufferedImage> pages = printer.pages();
        assertEquals(printed + expected.size(), pages.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue("page " + (printed + i + 1), same(expected.get(i), pages.get(printed + i)));
        }
    }

    static boolean same(BufferedImage a, BufferedImage b) {
        int w = a.getWidth(), h = a.getHeight();
        return w == b.getWidth() && h == b.getHeight() && Arrays.equals(a.getRGB(0, 0, w, h, null, 0, w), b.getRGB(0, 0, w, h, null, 0, w));
    }

    static String pageShown(MainActivity main) {
        return ((TextView) main.findViewById(ViewIds.tv_pageinfo)).getText().toString();
    }

    static MyListViewActivity openPrintPage(MainActivity main) {
        main.findViewById(ViewIds.main_print).performClick();
        return Robolectric.buildActivity(MyListViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The print page's printer state (title bar) opens the printer list; its connected printer row shows. */
    static View connectedRow(MyListViewActivity printPage) {
        printPage.findViewById(ViewIds.title_opttext_4).performClick();
        DzListViewActivity list = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(printPage).getNextStartedActivity()).setup().get();
        return row(list.findViewById(ViewIds.lv_listview), ViewIds.txt_item_printer_name, LabelPrinter.NAME);
    }

    /** The connected printer's row on the print page's printer list disconnects it with its button. */
    @Test
    public void thePrintPagesPrinterListDisconnectsTheConnectedPrinter() throws Exception {
        connectPrinter();
        EditorToolsTest.noLabelOpenedBefore();
        MyListViewActivity printPage = openPrintPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        View disconnect = connectedRow(printPage).findViewById(ViewIds.btn_disconnect_view);
        assertTrue(disconnect.isShown());
        disconnect.performClick();
        TextView state = printPage.findViewById(ViewIds.printer_name_view);
        waitFor(() -> "Not connected".equals(state.getText().toString()));
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getPrinterState());
    }

    /** In a debug build the printer's detail page opens its counters (after a print: 1 page and its length); Refresh reads them again. */
    @Test
    public void thePrinterDebugPageShowsThePrintersCounters() throws Exception {
        connectPrinter();
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        EditorToolsTest.noLabelOpenedBefore();
        MyListViewActivity printPage = openPrintPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 1);

        connectedRow(printPage).performClick();
        DzListViewActivity detail = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(printPage).getNextStartedActivity()).setup().get();
        row(detail.findViewById(ViewIds.lv_listview), ViewIds.listitem_name, "调试信息（1级作弊）").performClick();
        DzListViewActivity debug = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = debug.findViewById(ViewIds.lv_listview);
        waitFor(() -> "1".equals(value(rows, "打印页数")));
        int lines = printer.pages().get(0).getHeight();
        assertEquals(Math.round(lines / (203 / 25.4)) / 1000.0 + " m", value(rows, "走纸长度"));

        printPage.findViewById(ViewIds.btn_search).performClick();
        waitFor(() -> printer.pages().size() == 2);
        debug.findViewById(ViewIds.title_option).performClick();
        waitFor(() -> "2".equals(value(rows, "打印页数")));
    }

    static String value(ListView rows, String name) {
        return ((TextView) row(rows, ViewIds.listitem_name, name).findViewById(ViewIds.listitem_value)).getText().toString();
    }

    /** The printer detail page's darkness "+" sets the next level on the printer and shows it. */
    @Test
    public void thePrinterDetailPageChangesTheDarknessOnThePrinter() throws Exception {
        connectPrinter();
        PrinterDetailActivity.open(RuntimeEnvironment.getApplication(), DzPrinterManager.getCurrentPrinter(), null);
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView rows = page.findViewById(ViewIds.lv_listview);
        String darkness = ResourceStrings.getString(StringIds.dzp_print_printDarkness);
        assertEquals("2", printer.settings().get("darkness"));

        row(rows, ViewIds.listitem_name, darkness).findViewById(ViewIds.img_add).performClick();
        waitFor(() -> "3".equals(printer.settings().get("darkness")));
        waitFor(() -> DzPrinterManager.getCurrentPrinter().mPrintDarkness == 3);
    }

    /** A label printed while the printer is out of paper fails with No_Paper and no page comes out. */
    @Test
    public void aPageWithoutPaperFailsAndPrintsNothing() throws Exception {
        connectPrinter();
        printer.paperOut = true;
        List<Object> finished = new ArrayList<>();
        LabelView view = new LabelView(RuntimeEnvironment.getApplication());
        view.loadLabel(LabelControl.create(null, new LabelParams(false)));
        DzArrayList<Integer> pages = new DzArrayList<>();
        pages.add(0);
        PrintManager.print(RuntimeEnvironment.getApplication(), view, new Bundle(), pages, true, listener(finished));
        waitFor(() -> !finished.isEmpty());
        assertEquals(IDzPrinter.PrintFailReason.No_Paper, finished.get(0));
        assertTrue(printer.pages().isEmpty());
    }

    static PrintManager.OnPrintListener listener(List<Object> finished) {
        return new PrintManager.OnPrintListener() {
            @Override
            public void onToPageNo() {
            }

            @Override
            public void onPrintFinish(IDzPrinter.PrintFailReason reason) {
                finished.add(reason == null ? "done" : reason);
            }
        };
    }

    /** Records picked for printing (as DataSelectPreViewActivity hands them on) each print their own page. */
    @Test
    public void eachPickedDataRecordPrintsItsPage() throws Exception {
        connectPrinter();
        FileUtils.makeDirs(AppConfig.dataDir);
        FileUtils.writeText(AppConfig.dataDir + "codes.csv", "Code\nA1\nB2\nC3\n");
        LabelControl label = LabelControl.create(null, new LabelParams(false));
        label.setLabelWidth(8);
        label.setLabelHeight(5);
        assertTrue(label.setExcelFile("codes.csv"));
        TextControl text = (TextControl) label.createControl("Text");
        text.setContentType(ContentControl.ContentType.Excel);
        text.setDataColumn(1);
        text.setDataColumnName("Code");
        label.addChild(text);
        LabelView view = new LabelView(RuntimeEnvironment.getApplication());
        view.loadLabel(label);

        List<Object> finished = new ArrayList<>();
        DzArrayList<Integer> records = new DzArrayList<>();
        records.add(1);
        records.add(3);
        PrintManager.print(RuntimeEnvironment.getApplication(), view, new Bundle(), records, false, listener(finished));
        waitFor(() -> !finished.isEmpty());
        assertEquals("done", finished.get(0));
        List<BufferedImage> pages = printer.pages();
        assertEquals(2, pages.size());
        label.setCurrentPage(1);
        assertPageShows(label.renderBitmap(BaseControl.DrawResult.Print, 203), pages.get(0));
        label.setCurrentPage(3);
        assertPageShows(label.renderBitmap(BaseControl.DrawResult.Print, 203), pages.get(1));
    }

    @Test
    public void printerListShowsTheConnectedPrinter() throws Exception {
        connectPrinter();
        List<DzPrinterInfo> selected = new ArrayList<>();
        ListView list = openPrinterList(selected::add);
        layOut(list);

        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BaseItem.getData(list.getChildAt(i)) instanceof printeritems.Action) row = list.getChildAt(i);
        }
        assertEquals(LabelPrinter.NAME, ((TextView) row.findViewById(ViewIds.txt_item_printer_name)).getText().toString());
        row.performClick();
        assertEquals(LabelPrinter.ADDRESS, selected.get(0).mDeviceAddress);
    }

    @Test
    public void printerListShowsThePrinterTheSearchHearsAndDropsItBelowTheWeakestSignal() throws Exception {
        ListView list = openPrinterList(info -> { });
        waitFor(() -> row(list, ViewIds.txt_item_printer_name, LabelPrinter.NAME) != null);

        printer.rssi = -127;
        waitFor(() -> row(list, ViewIds.txt_item_printer_name, LabelPrinter.NAME) == null);
    }

    /** The genuine check (its tip shows where DzPrinterView_fang_wei_ren_zheng is true) reports a printer the vendor made as genuine. */
    @Test
    public void theGenuineCheckReportsAPrinterTheVendorMadeAsGenuine() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            cloud.addPrinter("P1-123");
            ViewGroup content = openPrinterList(info -> { }).getRootView().findViewById(android.R.id.content);
            content.findViewById(ViewIds.view_tip_content).performClick();
            View input = content.getChildAt(content.getChildCount() - 1);
            ViewGroup header = input.findViewById(ViewIds.loAlertHeader);
            ((EditText) header.getChildAt(header.getChildCount() - 2)).setText("P1");
            ((EditText) header.getChildAt(header.getChildCount() - 1)).setText("123");
            ((ViewGroup) input.findViewById(ViewIds.loAlertButtons)).getChildAt(2).findViewById(ViewIds.tvAlert).performClick();
            waitFor(() -> content.getChildCount() > 1 && content.getChildAt(content.getChildCount() - 1) != input);
            TextView shown = content.getChildAt(content.getChildCount() - 1).findViewById(ViewIds.tvAlertMsg);
            assertEquals("This printer is genuine.", shown.getText().toString());
        }
    }

    @Test
    public void stateViewFollowsThePrinter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrinterStateView view = new PrinterStateView(activity, null);
        activity.setContentView(view);
        TextView name = view.findViewById(ViewIds.printer_name_view);
        assertEquals("Not connected", name.getText().toString());

        connectPrinter();
        waitFor(() -> "P1".equals(name.getText().toString()));

        printer.switchOff();
        waitFor(() -> "Not connected".equals(name.getText().toString()));
    }

    /** A printer connected from the QR code on its case is named as it reports itself. */
    @Test
    public void aPrinterConnectedFromItsQrCodeHasTheNameItReports() throws Exception {
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        ScanManger.sScanManger.onScanOK(activity, printer.qrCode(), results::add);
        assertEquals(ScanManger.OPE_TREATED, (int) results.get(0));
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(LabelPrinter.NAME, DzPrinterManager.getCurrentPrinter().mDeviceName);
        assertEquals(LabelPrinter.NAME, DzPrinterInfo.getAllPrinterInfos().get(0).mDeviceName);
    }

    /** An NFC tag that starts the app connects its printer once the app is up. */
    @Test
    public void anNfcTagThatStartsTheAppConnectsItsPrinter() throws Exception {
        // the app is not running (forget the activities of the tests before)
        ReflectionHelpers.setStaticField(DzApplication.class, "topActivity", null);
        NFCManagerActivity nfc = Robolectric.buildActivity(NFCManagerActivity.class, printer.nfcTag()).setup().get();
        Intent launch = shadowOf(nfc).getNextStartedActivity();
        assertEquals(DzSplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getPrinterState());

        // Android grants these normal permissions at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        Robolectric.buildActivity(DzSplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(LabelPrinter.ADDRESS, DzPrinterManager.getCurrentPrinter().mDeviceAddress);
    }

    /** Asked to connect the printer already connected, the manager reports the attempt over at once (93). */
    @Test
    public void connectingTheConnectedPrinterEndsTheAttemptAtOnce() throws Exception {
        connectPrinter();
        List<Integer> messages = new ArrayList<>();
        DzPrinterManager.piConnect.register(new android.os.Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        DzPrinterManager.connect(DzPrinterManager.getCurrentPrinter(), DzPrinterManager.DzConnectCause.Manual);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(92, 93), messages);
    }
}
