package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.cloud.print.PrintManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.PrintStateMonitor;
import com.syrovia.view.PrinterActivity;
import com.syrovia.view.PrinterStateView;
import com.syrovia.view.menu.BaseItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.resource2.ViewIds;
import config.AppConfig;

/**
 * The printer on a Bluetooth SPP link (Robolectric's socket shadow): the test plays the printer's
 * side of the socket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {
    static final String MAC = "00:11:22:33:44:55";

    ShadowBluetoothSocket printer;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the socket the app opens to this device (the shadow hands out one socket)
        BluetoothSocket socket = adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(DzPrinterImpl.SPP_UUID);
        printer = shadowOf(socket);
        DzPrinterImpl.getInstance().release();
        DzPrinterManager.init(null, app.getFilesDir().getPath());
    }

    void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            InputStream sink = printer.getOutputStreamSink();
            while (sink.available() > 0) received.write(sink.read());
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void reply(int command, byte[] payload) throws Exception {
        OutputStream feeder = printer.getInputStreamFeeder();
        feeder.write(new byte[]{0x1F, (byte) command, (byte) payload.length});
        feeder.write(payload);
        feeder.flush();
    }

    boolean receivedEndsWith(byte... tail) {
        byte[] bytes = received.toByteArray();
        return bytes.length >= tail.length && Arrays.equals(Arrays.copyOfRange(bytes, bytes.length - tail.length, bytes.length), tail);
    }

    /** Connects the printer P1-0001 and answers its info query. */
    void connectPrinter() throws Exception {
        DzPrinterManager.connect(new DzPrinterInfo("P1-0001", MAC, 16), DzPrinterManager.DzConnectCause.Manual);
        waitFor(() -> receivedEndsWith((byte) 0x1F, (byte) 0x41, (byte) 0));
        reply(0x41, "dpi=203\nwidth=64\ndarknessCount=8\nbattery=80\nstatus=0".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> DzPrinterManager.getPrinterState() == IDzPrinter.PrinterState.Connected);
        received.reset();
    }

    static class Job extends PrintStateMonitor {
        final List<Object> finished = new ArrayList<>();

        Job() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected Bitmap getBitmap(int pageIndex) {
            Bitmap bitmap = Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            return bitmap;
        }

        @Override
        protected boolean onFinished(IDzPrinter.PrintFailReason reason) {
            finished.add(reason == null ? "done" : reason);
            return true;
        }
    }

    @Test
    public void connectsAndPrintsALabelPage() throws Exception {
        connectPrinter();
        DzPrinterInfo current = DzPrinterManager.getCurrentPrinter();
        assertEquals(203, current.mPrinterDPI);
        assertEquals(4, current.getPowerPercentCount());
        assertEquals(MAC, DzPrinterInfo.getAllPrinterInfos().get(0).mDeviceAddress);

        Job job = new Job();
        DzArrayList<Integer> pages = new DzArrayList<>();
        pages.add(0);
        assertTrue(job.print(pages, new Bundle()));
        // the page goes out whole: page start ... page end
        waitFor(() -> receivedEndsWith((byte) 0x1F, (byte) 0x28, (byte) 0));
        byte[] page = received.toByteArray();
        assertArrayEquals(new byte[]{0x1F, 0x20, 8}, Arrays.copyOfRange(page, 0, 3));
        // ten black lines of 8 bytes in one line frame: repeat 9 more, offset 0
        assertTrue(new String(page, StandardCharsets.ISO_8859_1).contains(new String(new byte[]{0x1F, 0x21, 12, 0, 9, 0, 0}, StandardCharsets.ISO_8859_1)));
        assertEquals(0, job.finished.size());

        reply(0x28, new byte[]{0});
        waitFor(() -> !job.finished.isEmpty());
        assertEquals("done", job.finished.get(0));
        assertEquals(IDzPrinter.PrinterState.Connected, DzPrinterManager.getPrinterState());
    }

    @Test
    public void printerFaultEndsThePageAsFailed() throws Exception {
        connectPrinter();
        Job job = new Job();
        job.print(1, 1, false, null);
        waitFor(() -> receivedEndsWith((byte) 0x1F, (byte) 0x28, (byte) 0));

        reply(0x28, new byte[]{(byte) IDzPrinter.PrintFailReason.No_Paper.ordinal()});
        waitFor(() -> !job.finished.isEmpty());
        assertEquals(IDzPrinter.PrintFailReason.No_Paper, job.finished.get(0));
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
        PrintManager.print(RuntimeEnvironment.getApplication(), view, new Bundle(), records, false, new PrintManager.OnPrintListener() {
            @Override
            public void onToPageNo() {
            }

            @Override
            public void onPrintFinish(IDzPrinter.PrintFailReason reason) {
                finished.add(reason == null ? "done" : reason);
            }
        });
        List<byte[]> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            waitFor(() -> receivedEndsWith((byte) 0x1F, (byte) 0x28, (byte) 0));
            pages.add(received.toByteArray());
            received.reset();
            reply(0x28, new byte[]{0});
        }
        waitFor(() -> !finished.isEmpty());
        assertEquals("done", finished.get(0));
        assertFalse(Arrays.equals(pages.get(0), pages.get(1)));
    }

    /** Opens the printer list page (PrinterActivity) and lays its list out. */
    ListView openPrinterList(PrinterActivity.PrinterSelectListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        PrinterActivity.open(app, false, listener, null);
        DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the page starts its search 50 ms after the permission check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = page.findViewById(ViewIds.lv_listview);
        layOut(list);
        return list;
    }

    static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void printerListShowsTheConnectedPrinter() throws Exception {
        connectPrinter();
        List<DzPrinterInfo> selected = new ArrayList<>();
        ListView list = openPrinterList(selected::add);

        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BaseItem.getData(list.getChildAt(i)) instanceof printeritems.Action) row = list.getChildAt(i);
        }
        assertEquals("P1-0001", ((TextView) row.findViewById(ViewIds.txt_item_printer_name)).getText().toString());
        row.performClick();
        assertEquals(MAC, selected.get(0).mDeviceAddress);
    }

    @Test
    public void printerListShowsAPrinterTheSearchFinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ListView list = openPrinterList(info -> { });
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("P2-0002");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        waitFor(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(ViewIds.txt_item_printer_name);
                if (name != null && "P2-0002".equals(name.getText().toString())) return true;
            }
            return false;
        });

        // heard again below the weakest usable signal: the printer is gone from the list
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -127));
        waitFor(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(ViewIds.txt_item_printer_name);
                if (name != null && "P2-0002".equals(name.getText().toString())) return false;
            }
            return true;
        });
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

        // the printer goes away: its end of the link closes
        printer.getInputStreamFeeder().close();
        waitFor(() -> "Not connected".equals(name.getText().toString()));
    }
}
