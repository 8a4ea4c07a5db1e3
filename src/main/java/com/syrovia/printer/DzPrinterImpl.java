/*
 * Drives one Bluetooth label printer connection at a time. It opens an SPP socket on a worker
 * thread or a BLE channel, asks the printer for its info, and treats the printer as Connected once
 * an info answer arrives within INFO_TIMEOUT. Channel callbacks from other threads are posted to
 * the main handler and dropped unless they come from the current channel. A print job writes one
 * page buffer once per copy, counting down both the copies still to write and the page-end frames
 * still to confirm. Discovery runs a classic inquiry through a broadcast receiver and a BLE scan
 * side by side, reporting printers to the listener and the search callback.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.view.ResourceStrings;
import com.syrovia.data.BitmapPackage;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PrinterCommand;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resource2.StringIds;
import printer.ble.BleDataChannel;
import printer.ble.BluetoothChannel;

/**
 * The printer: one connection at a time, over Bluetooth SPP (an RFCOMM socket) or BLE (GATT).
 * Events go to the {@link ExtendedPrinter.PrinterListener} set with {@link #setListener}, on the
 * main thread.
 * <p>
 * Frames sent are those of {@link PrinterCommand}; a page is built by {@link BitmapPackage}.
 * What the printer answers, in the same frame layout:
 * <ul>
 * <li>{@code 0x41} printer info and {@code 0x49} debug info: asked with empty frames after the
 * channel opens and by {@link #refreshPrinterInfo()}; the debug info alone by {@link #queryDebugInfo()}. The
 * payload is UTF-8 text of {@code key=value} pairs, one a line (keys: see {@link #buildParam} and
 * {@code DzPrinterInfo.applyValues}).</li>
 * <li>{@code 0x28} page end: one byte, 0 when the page is printed, else the
 * {@link IDzPrinter.PrintFailReason} ordinal.</li>
 * </ul>
 * The printer counts as Connected once its info has arrived.
 */
public class DzPrinterImpl implements ExtendedPrinter {
    public static final Logger2 LOG = Logger2.forName("DzPrinter");

    /**
     * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final byte TAG_PAGE_END = 0x28;
    public static final byte TAG_PRINTER_INFO = 0x41;
    public static final byte TAG_DEBUG_INFO = 0x49;

    /** Stop flags of {@link #stopDiscovery(int)}. */
    public static final int STOP_PRINT = 0x100;
    /**
     * The two flags occupy separate bits, so a caller can OR them to stop both in one call.
     */
    public static final int STOP_DISCOVERY = 0x20000;

    /**
     * Both durations are in milliseconds.
     */
    protected static final long INFO_TIMEOUT = 5000;
    /**
     * Only a BLE-only scan ends on this timer; a DUAL scan ends when classic discovery finishes.
     */
    protected static final long BLE_SCAN_TIME = 12000;

    /** For a dual-mode printer: connect over BLE rather than SPP (saved in BluetoothConnectType.bin). */
    public static boolean connectPreferBle;

    private static DzPrinterImpl sInstance;

    /**
     * Created lazily; the method is synchronized so that two threads cannot create two instances.
     */
    public static synchronized DzPrinterImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DzPrinterImpl();
        }
        return sInstance;
    }

    public static boolean isBleSupported() {
        Context context = DzApplication.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Known (bonded) printers. */
    public static class DeviceManager {
        /** The first bonded printer whose name contains filter (null: any), or null. */
        public BluetoothDevice findDevice(String filter, boolean bondedOnly) {
            // Takes the first device in the list BluetoothUtils returns, or null for an empty
            // list.
            List<BluetoothDevice> devices = BluetoothUtils.getDevices(filter, 1);
            return devices.isEmpty() ? null : devices.get(0);
        }
    }

    protected static final DeviceManager sDeviceManager = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return sDeviceManager;
    }

    /**
     * Timeouts, channel events and write results all run on the main looper through this handler.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs SPP connects and blocking writes in order, so a write queued behind a
     * connect waits for it to finish. The thread is a daemon, so it does not keep the process
     * alive.
     */
    protected final ExecutorService worker = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DzPrinter");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected PrinterListener listener;
    protected PrinterCallback searchCallback;
    /**
     * volatile so that getState called from another thread sees the latest value.
     */
    protected volatile PrinterState state = PrinterState.Disconnected;
    protected PrinterAddress address;
    protected DataChannel channel;
    protected ProgressCallback connectCallback;
    protected PrinterParam param;
    protected BluetoothUtils.DeviceInfo deviceInfo;
    /**
     * Merges the key/value pairs of every info and debug answer; it is cleared only when a new
     * connect starts.
     */
    protected final Map<String, String> values = new HashMap<>();

    // the print job
    protected PrintData printData;
    /**
     * The same array is written for each copy. Its identity lets write results tell this job's
     * writes apart from others, and it is null when no job is running.
     */
    protected byte[] printBuffer;
    protected int copiesToWrite;
    protected int pagesToConfirm;
    /**
     * Keyed by array identity, so two writes with equal contents keep separate callbacks.
     */
    protected final Map<byte[], ProgressCallback> rawWrites = new IdentityHashMap<>();

    // discovery
    protected BroadcastReceiver discoveryReceiver;
    protected ScanCallback leScanCallback;
    protected boolean discovering;

    /**
     * Fires INFO_TIMEOUT after the channel opens and acts only while the state is still
     * Connected2, so a run after the info has arrived does nothing.
     */
    protected final Runnable infoTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == PrinterState.Connected2) {
                LOG.warn("no printer info, disconnecting");
                connectFailed(GeneralProgress.Timeout);
            }
        }
    };

    /**
     * Guarded by discovering, so it does nothing after discovery was stopped another way.
     */
    protected final Runnable bleScanEnd = new Runnable() {
        @Override
        public void run() {
            if (discovering) finishDiscovery(GeneralProgress.Success);
        }
    };

    protected DzPrinterImpl() {
        // Runs once, when the singleton is created.
        loadConnectType();
    }

    /**
     * Reads BluetoothConnectType.bin ("0": prefer BLE), creating its folder for the screens that
     * write it; without the file the DzPrinter_connect_prefer_ble setting holds.
     */
    protected void loadConnectType() {
        try {
            // The config value is read first and becomes the default; the file, when present,
            // overrides it.
            connectPreferBle = DzConfig.getBoolean(StringIds.DzPrinter_connect_prefer_ble, connectPreferBle);
            Context context = DzApplication.getContext();
            File dir = context.getExternalFilesDir(ResourceStrings.getString(StringIds.DzCommon_app_path));
            if (dir == null) return;
            File folder = new File(dir, "BluetoothType");
            folder.mkdirs();
            String text = FileUtils.readText(new File(folder, "BluetoothConnectType.bin").getAbsolutePath());
            // Only text that trims to "0" prefers BLE: "0\n" gives true and "1" gives false.
            if (text != null) connectPreferBle = "0".equals(text.trim());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(PrinterListener listener) {
        this.listener = listener;
    }

    // region channels

    protected class SppChannel extends BluetoothChannel {
        public SppChannel(BluetoothSocket socket) throws IOException {
            super(socket);
        }

        /**
         * Channel state events arrive on the channel's thread and are handed to the main thread.
         */
        @Override
        public void onStateChanged(final PrinterState s) {
            post(new Runnable() {
                @Override
                public void run() {
                    onChannelState(SppChannel.this, s);
                }
            });
        }

        @Override
        public void onRssiChanged(int rssi) {
        }

        /**
         * This class ignores write completions. For a channel that is not DataChannel.ASYNC, the
         * results come from write's return value on the worker.
         */
        @Override
        public void onWriteFinished(byte[] data, boolean success) {
        }

        @Override
        public void onMessageReceived(String message) {
            LOG.info("printer: " + message);
        }

        @Override
        public void onPackageReceived(final DataPackage pkg) {
            post(new Runnable() {
                @Override
                public void run() {
                    onChannelPackage(SppChannel.this, pkg);
                }
            });
        }
    }

    protected class BleChannel extends BleDataChannel {
        public BleChannel(Context context) {
            super(context);
        }

        @Override
        public void onStateChanged(final PrinterState s) {
            post(new Runnable() {
                @Override
                public void run() {
                    onChannelState(BleChannel.this, s);
                }
            });
        }

        @Override
        public void onRssiChanged(int rssi) {
        }

        /**
         * BLE write completions go to onChannelWritten, which matches them to callbacks or the
         * print buffer by array identity.
         */
        @Override
        public void onWriteFinished(final byte[] data, final boolean success) {
            post(new Runnable() {
                @Override
                public void run() {
                    onChannelWritten(BleChannel.this, data, success);
                }
            });
        }

        @Override
        public void onMessageReceived(String message) {
            LOG.info("printer: " + message);
        }

        @Override
        public void onPackageReceived(final DataPackage pkg) {
            post(new Runnable() {
                @Override
                public void run() {
                    onChannelPackage(BleChannel.this, pkg);
                }
            });
        }
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void onChannelState(DataChannel ch, PrinterState s) {
        // Events from a channel that has already been replaced or closed are ignored.
        if (ch != channel) return;
        switch (s) {
            case Connected2:
                setState(PrinterState.Connected2);
                break;
            case Connected:
                onChannelOpened();
                break;
            case Disconnected:
                // A drop during an attempt is reported as a failed connect, with Cancelled. After
                // Connected it is a plain disconnect, which ends any running job as Disconnected.
                if (state == PrinterState.Connecting || state == PrinterState.Connected2) {
                    connectFailed(GeneralProgress.Cancelled);
                } else {
                    disconnect();
                }
                break;
            default:
                break;
        }
    }

    /** The link is up: ask the printer who it is. */
    protected void onChannelOpened() {
        // Connected2 marks a link that is up with its info still pending. The timer is removed
        // before it is restarted, so a timer left from an earlier attempt cannot fire early.
        setState(PrinterState.Connected2);
        mainHandler.removeCallbacks(infoTimeout);
        mainHandler.postDelayed(infoTimeout, INFO_TIMEOUT);
        refreshPrinterInfo();
    }

    protected void onChannelPackage(DataChannel ch, DataPackage pkg) {
        if (ch != channel) return;
        // Every frame is handed raw to the listener before it is handled here.
        if (listener != null) listener.onDataReceived(address, pkg);
        switch (pkg.command) {
            case TAG_PRINTER_INFO:
            case TAG_DEBUG_INFO: {
                // Both tags merge into values, but only 0x41 rebuilds param and deviceInfo. After
                // a debug answer, onParamChanged therefore gets the same object as old and new
                // param.
                putValues(new String(pkg.data, StandardCharsets.UTF_8));
                PrinterParam old = param;
                if (pkg.command == TAG_PRINTER_INFO) {
                    param = buildParam();
                    deviceInfo = buildDeviceInfo();
                }
                // The first answer of either tag completes the connect: the timeout is cancelled
                // and the state becomes Connected. The listener is told before the connect
                // callback.
                if (state == PrinterState.Connected2) {
                    mainHandler.removeCallbacks(infoTimeout);
                    setState(PrinterState.Connected);
                    // The callback is cleared before it is called, so a later failure cannot call
                    // it a second time.
                    ProgressCallback cb = connectCallback;
                    connectCallback = null;
                    if (listener != null) listener.onAddressProgress(address, GeneralProgress.Success);
                    if (cb != null) cb.onProgress(GeneralProgress.Success, address);
                } else if (listener != null) {
                    listener.onParamChanged(address, old, param);
                }
                break;
            }
            case TAG_PAGE_END:
                if (printData == null) break;
                // The status byte is read unsigned, and an empty payload counts as printed. A
                // status of 0 means the page was printed. A status of 3 picks
                // PrintFailReason.values()[3] when that exists, and any status beyond the enum
                // picks Other.
                int status = pkg.data.length > 0 ? pkg.data[0] & 0xFF : 0;
                if (status != 0) {
                    PrintFailReason[] reasons = PrintFailReason.values();
                    endJob(PrintProgress.Failed, status < reasons.length ? reasons[status] : PrintFailReason.Other);
                } else if (--pagesToConfirm <= 0) {
                    endJob(PrintProgress.Success, null);
                }
                break;
            default:
                break;
        }
    }

    protected void onChannelWritten(DataChannel ch, byte[] data, boolean success) {
        if (ch != channel) return;
        // Raw writes that have callbacks are matched first.
        ProgressCallback cb = rawWrites.remove(data);
        if (cb != null) {
            cb.onProgress(success ? GeneralProgress.Success : GeneralProgress.Failed, null);
            return;
        }
        // Only writes of the current job's buffer drive the job. On an async channel each finished
        // copy starts the next, and a failed one ends the job.
        if (data != printBuffer || printData == null) return;
        if (!success) {
            endJob(PrintProgress.Failed, PrintFailReason.Other);
        } else {
            writeNextCopy();
        }
    }

    // endregion

    // region values the printer reported

    protected void putValues(String text) {
        // Splits on CR, LF or ';', so "dpi=203;width=384" gives two pairs. Parts without '=' or
        // starting with it are skipped, and a later value for a key replaces the earlier one.
        for (String line : text.split("[\r\n;]")) {
            int eq = line.indexOf('=');
            if (eq > 0) values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    /** What the printer last reported, by key. */
    public Map<String, String> getPrinterValues() {
        // Returns a copy, so callers cannot change the stored values.
        return new HashMap<>(values);
    }

    protected int intValue(String key, int def) {
        try {
            // decode accepts decimal, 0x hex and leading-zero octal, so "0x10" gives 16. A missing
            // key makes decode throw, and that falls back to def, like bad text does.
            return Integer.decode(values.get(key));
        } catch (Throwable e) {
            return def;
        }
    }

    protected int[] digits(String key) {
        String text = values.get(key);
        if (text == null) return null;
        int[] result = new int[text.length()];
        // A character that is not a digit becomes -1, so "12a" gives {1, 2, -1}.
        for (int i = 0; i < text.length(); i++) result[i] = Character.digit(text.charAt(i), 10);
        return result;
    }

    protected PrinterParam buildParam() {
        int darkness = intValue("darkness", 255);
        int speed = intValue("speed", 255);
        // A name set on the address by the caller takes priority over the name the printer
        // reports.
        String name = address.shownName != null ? address.shownName : values.get("name");
        // Values missing from the printer's answers take the defaults shown here, such as 203 dpi
        // and a width of 384.
        return new PrinterParam(intValue("deviceType", 0), name, values.get("hardwareVersion"), values.get("softwareVersion"),
                address.macAddress, AddressType.toValue(address.addressType), intValue("dpi", 203), intValue("width", 384),
                darkness, darkness, intValue("darknessCount", 0), 0, speed, speed, intValue("speedCount", 0),
                intValue("gapType", 0), intValue("gapLength", 0), intValue("motorMode", 0), intValue("autoPowerOff", 0), 0,
                digits("gapTypes"), null, null, values.get("manufacturer"), null, null, 0, 0,
                intValue("softwareFlags", 0), intValue("attributeFlags", 0), 0);
    }

    protected BluetoothUtils.DeviceInfo buildDeviceInfo() {
        BluetoothUtils.DeviceInfo info = new BluetoothUtils.DeviceInfo();
        info.model = (short) intValue("model", 0);
        info.dpi = param.printerDpi;
        // When no paperWidth is reported, the default converts the dot width to millimetres: 384
        // dots at 203 dpi gives 384 × 25.4 / 203 ≈ 48.05, which rounds to 48. Math.max prevents
        // division by a dpi of 0.
        info.paperWidth = intValue("paperWidth", Math.round(param.printerWidth * 25.4f / Math.max(param.printerDpi, 1)));
        return info;
    }

    // endregion

    // region connection

    protected void setState(PrinterState newState) {
        // The listener is called synchronously, on the caller's thread.
        state = newState;
        if (listener != null) listener.onStateChanged(address, newState);
    }

    @Override
    public PrinterState getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        // Connected2 does not count: the link is open but the printer's info has not arrived.
        return state == PrinterState.Connected || state == PrinterState.Printing || state == PrinterState.Working;
    }

    /** The address of the printer connected or being connected, or null. */
    public PrinterAddress getAddress() {
        return address;
    }

    @Override
    public boolean connect(PrinterAddress printerAddress) {
        return connectWithParam(printerAddress, null);
    }

    @Override
    public boolean connectAddress(PrinterAddress address) {
        return connectWithParam(address, null);
    }

    /**
     * Connects the printer at the address. The same printer, connected or on its way, is not
     * connected again: the attempt is reported as done (Success) or still running (Start).
     */
    @Override
    public boolean connectWithParam(final PrinterAddress target, ProgressCallback callback) {
        if (target == null || !target.hasAddress()) return false;
        // A repeat call for an equal address that is not disconnected starts no new attempt. It
        // reports Success if the printer is connected, Start otherwise, and returns true.
        if (target.equals(address) && state != PrinterState.Disconnected) {
            GeneralProgress progress = isConnected() ? GeneralProgress.Success : GeneralProgress.Start;
            if (callback != null) callback.onProgress(progress, address);
            if (listener != null) listener.onAddressProgress(address, progress);
            return true;
        }
        // Everything from the previous printer is dropped before the new attempt: its channel is
        // closed, a running job ends as Disconnected, and the stored info is cleared.
        closeChannel();
        if (printData != null) endJob(PrintProgress.Failed, PrintFailReason.Disconnected);
        address = target;
        connectCallback = callback;
        param = null;
        deviceInfo = null;
        values.clear();

        AddressType type = target.addressType;
        if (type == AddressType.DUAL) {
            boolean bonded = BluetoothUtils.getBondState(target.macAddress) == BluetoothDevice.BOND_BONDED;
            // A DUAL address uses BLE when BLE is preferred, or when the device is not bonded and
            // BLE is available; otherwise it uses SPP. A bonded printer with no preference
            // therefore uses SPP.
            type = connectPreferBle || (!bonded && isBleSupported()) ? AddressType.BLE : AddressType.SPP;
        }
        // A type that is not Bluetooth, or Bluetooth that cannot be used, fails here without any
        // state event or callback.
        if (!AddressType.isBluetooth(type) || !DzApplication.canUseBluetooth()) {
            address = null;
            connectCallback = null;
            return false;
        }

        // Listeners see the Connecting state first, then Start.
        setState(PrinterState.Connecting);
        if (listener != null) listener.onAddressProgress(target, GeneralProgress.Start);
        if (callback != null) callback.onProgress(GeneralProgress.Start, target);

        if (type == AddressType.BLE) {
            BleChannel ble = new BleChannel(DzApplication.getContext());
            channel = ble;
            // The BLE result arrives later through onChannelState; only a connect that is refused
            // at the start fails here.
            if (!ble.connectAddress(target.macAddress)) {
                connectFailed(GeneralProgress.Failed);
                return false;
            }
            return true;
        }

        worker.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    BluetoothAdapter adapter = BluetoothUtils.getAdapter();
                    // Any running inquiry is cancelled before the socket connects, because an
                    // inquiry slows the connect.
                    adapter.cancelDiscovery();
                    socket = adapter.getRemoteDevice(target.macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks the worker until the socket connects or throws.
                    socket.connect();
                    final SppChannel spp = new SppChannel(socket);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread. If another connect or a disconnect
                            // happened in the meantime, so the address object changed or the state
                            // left Connecting, the new socket is closed and dropped.
                            if (target != address || state != PrinterState.Connecting) {
                                spp.close();
                                return;
                            }
                            channel = spp;
                            onChannelOpened();
                        }
                    });
                } catch (Throwable e) {
                    LOG.warn("SPP connect failed: " + e);
                    BluetoothUtils.closeSocket(socket);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception is reported as Timeout, but only if this attempt is
                            // still the current one.
                            if (target == address && state == PrinterState.Connecting) connectFailed(GeneralProgress.Timeout);
                        }
                    });
                }
            }
        });
        return true;
    }

    protected void connectFailed(GeneralProgress progress) {
        PrinterAddress failed = address;
        // The callback is taken and cleared before disconnect, so it is called exactly once, after
        // the listener.
        ProgressCallback cb = connectCallback;
        connectCallback = null;
        disconnect();
        if (listener != null) listener.onAddressProgress(failed, progress);
        if (cb != null) cb.onProgress(progress, failed);
    }

    protected void closeChannel() {
        mainHandler.removeCallbacks(infoTimeout);
        DataChannel ch = channel;
        // The channel is cleared before close, so a Disconnected event caused by the close fails
        // the current-channel check and is ignored.
        channel = null;
        if (ch != null) ch.close();
    }

    /** Closes the link; a job running ends as Disconnected. */
    protected void disconnect() {
        closeChannel();
        if (printData != null) endJob(PrintProgress.Failed, PrintFailReason.Disconnected);
        // Pending raw-write callbacks are dropped without being called.
        rawWrites.clear();
        // Nothing is reported when the state is already Disconnected.
        if (state != PrinterState.Disconnected) setState(PrinterState.Disconnected);
    }

    @Override
    public void quit() {
        disconnect();
    }

    @Override
    public void release() {
        disconnect();
        // Unlike quit, release also forgets the address and the printer info.
        address = null;
        param = null;
        deviceInfo = null;
        connectCallback = null;
    }

    @Override
    public boolean supportsAddressType(AddressType addressType) {
        // Without a Bluetooth adapter, no address type is supported.
        if (BluetoothUtils.getAdapter() == null) return false;
        switch (addressType) {
            case SPP:
            case DUAL:
                return true;
            case BLE:
                return isBleSupported();
            default:
                return false;
        }
    }

    @Override
    public BluetoothUtils.BluetoothState getBluetoothState() {
        return BluetoothUtils.getState();
    }

    @Override
    public PrinterParam getPrinterParam() {
        return param;
    }

    /** Asks the printer for its info and debug counters again; the answers are reported with onParamChanged. */
    public void refreshPrinterInfo() {
        // Both answers come back through onChannelPackage. While the printer is connected, they
        // are reported with onParamChanged.
        sendBytes(new PrinterCommand(TAG_PRINTER_INFO).toBytes());
        queryDebugInfo();
    }

    /** Asks the printer for its debug counters; the answer is reported with onParamChanged. */
    public void queryDebugInfo() {
        sendBytes(new PrinterCommand(TAG_DEBUG_INFO).toBytes());
    }

    /** The printer's address in the scanned text (its MAC); connects it. */
    @Override
    public boolean sendText(String content, ProgressCallback callback) {
        if (content == null) return false;
        // Finds the first MAC-like token: six hex pairs joined by ':' or '-'. For example
        // "aa-bb-cc-dd-ee-ff" becomes "AA:BB:CC:DD:EE:FF". The address is connected as DUAL, so
        // connectWithParam chooses BLE or SPP.
        Matcher m = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}").matcher(content);
        if (!m.find()) return false;
        String mac = m.group().replace('-', ':').toUpperCase();
        return connectWithParam(new PrinterAddress(mac, AddressType.DUAL), callback);
    }

    /** An NFC tag of a printer: connects it. */
    @Override
    public boolean handleIntent(Intent intent) {
        PrinterNfcInfo info = PrinterNfcInfo.parse(intent);
        if (info == null) return false;
        return connect(info.toPrinterAddress());
    }

    // endregion

    // region sending

    @Override
    public boolean sendBytes(byte[] content) {
        return printData(content, null);
    }

    /** Writes frames as they are; the callback gets Start, then Success or Failed. */
    @Override
    public boolean printData(final byte[] data, final ProgressCallback callback) {
        final DataChannel ch = channel;
        // Writes are refused while Connecting but allowed in Connected2, so that the info requests
        // can go out before the printer counts as connected.
        if (data == null || ch == null || state == PrinterState.Connecting) {
            if (callback != null) callback.onProgress(GeneralProgress.Failed, null);
            return false;
        }
        if (callback != null) callback.onProgress(GeneralProgress.Start, null);
        if (ch instanceof DataChannel.ASYNC) {
            // On an async channel the result comes through onChannelWritten. The callback is
            // registered before the write so that the completion can find it.
            if (callback != null) rawWrites.put(data, callback);
            if (!ch.write(data, 0, data.length, false)) {
                rawWrites.remove(data);
                if (callback != null) callback.onProgress(GeneralProgress.Failed, null);
                return false;
            }
            return true;
        }
        // Other channels write blocking on the worker, and the result is posted back to the main
        // thread.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = ch.write(data, 0, data.length, false);
                if (callback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(ok ? GeneralProgress.Success : GeneralProgress.Failed, null);
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public void setDensity(int density) {
        // Only densities 0 to 254 are sent; 255 and negative values are dropped without a message.
        if (density >= 0 && density < 0xFF) sendBytes(new PrinterCommand((byte) 0x43, (byte) density).toBytes());
    }

    /**
     * Prints the bitmap as one page, PRINT_COPIES times. Progress: StartCopy, DataEnded once all is
     * written, then Success when the printer reports every page done, or Failed with a reason.
     */
    @Override
    public boolean printBitmap(Bitmap bitmap, Bundle extra) {
        if (bitmap == null) return false;
        Bundle extras = extra != null ? extra : new Bundle();
        PrintData data = new PrintData(bitmap, extras);
        // One job runs at a time. A second bitmap is reported as Failed with IsPrinting, using its
        // own data, and the running job is left untouched.
        if (printData != null) {
            reportPrint(data, PrintProgress.Failed, PrintFailReason.IsPrinting);
            return false;
        }
        if (!isConnected() || param == null) {
            reportPrint(data, PrintProgress.Failed, PrintFailReason.Disconnected);
            return false;
        }
        // The page is built from the param and deviceInfo of the last info answer.
        BitmapPackage page = new BitmapPackage(deviceInfo, param);
        if (!page.printBitmap(bitmap, extras)) {
            reportPrint(data, PrintProgress.Failed, PrintFailReason.Other);
            return false;
        }
        // At least one copy is printed; 0 or a negative count prints once.
        int copies = Math.max(1, extras.getInt("PRINT_COPIES", 1));
        printData = data.withCopyAndPage(copies, extras.getInt("PAGE_KEY", 0));
        // The copy is trimmed to getTotalBytes, so only the used part of the page buffer is
        // written.
        printBuffer = Arrays.copyOf(page.getBuffer().getData(), page.getBuffer().getTotalBytes());
        copiesToWrite = copies;
        // Both counters start at the copy count: one counts writes, the other page-end
        // confirmations.
        pagesToConfirm = copies;
        setState(PrinterState.Printing);
        reportPrint(printData, PrintProgress.StartCopy, null);
        writeNextCopy();
        return true;
    }

    protected void writeNextCopy() {
        final DataChannel ch = channel;
        final byte[] buffer = printBuffer;
        if (ch == null || buffer == null) return;
        if (copiesToWrite <= 0) {
            reportPrint(printData, PrintProgress.DataEnded, null);
            return;
        }
        if (ch instanceof DataChannel.ASYNC) {
            // An async channel writes one copy per call, and onChannelWritten starts the next. A
            // write that fails to start ends the job.
            copiesToWrite--;
            if (!ch.write(buffer, 0, buffer.length, false)) endJob(PrintProgress.Failed, PrintFailReason.Other);
            return;
        }
        // A blocking channel writes all remaining copies in one worker task. copiesToWrite is set
        // to zero first, so a repeated call queues nothing. With 3 copies the loop writes three
        // times and stops at the first failure.
        final int copies = copiesToWrite;
        copiesToWrite = 0;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (int i = 0; i < copies && ok; i++) ok = ch.write(buffer, 0, buffer.length, false);
                final boolean written = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // When the job has ended or been replaced in the meantime, printBuffer is
                        // null or a different array, and the result is ignored.
                        if (buffer != printBuffer) return;
                        if (written) {
                            reportPrint(printData, PrintProgress.DataEnded, null);
                        } else {
                            endJob(PrintProgress.Failed, PrintFailReason.Disconnected);
                        }
                    }
                });
            }
        });
    }

    protected void endJob(PrintProgress progress, PrintFailReason reason) {
        PrintData data = printData;
        printData = null;
        printBuffer = null;
        copiesToWrite = 0;
        // The state returns to Connected only if it is still Printing and a channel remains; after
        // a disconnect it stays Disconnected.
        if (state == PrinterState.Printing && channel != null) setState(PrinterState.Connected);
        // The data is captured before the fields are cleared, so each job is reported as ended
        // once.
        if (data != null) reportPrint(data, progress, reason);
    }

    protected void reportPrint(PrintData data, PrintProgress progress, Object extra) {
        if (listener != null) listener.onPrintProgress2(address, data, progress, extra);
    }

    // endregion

    // region discovery

    @Override
    public boolean searchDevices(Context context, PrinterCallback callback) {
        // The callback stays set after discovery ends, until the next search replaces it.
        searchCallback = callback;
        return startDiscovery(AddressType.DUAL);
    }

    /** Classic discovery (SPP, DUAL) and a BLE scan (BLE, DUAL). */
    public boolean startDiscovery(AddressType type) {
        BluetoothAdapter adapter = BluetoothUtils.getAdapter();
        if (adapter == null || !BluetoothUtils.isEnabled()) {
            if (listener != null) listener.onProgressUpdate(null, GeneralProgress.Failed);
            return false;
        }
        // Any earlier scans are stopped first, which also unregisters the old receiver before a
        // new one is registered.
        stopScans();
        registerReceiver();
        boolean started = false;
        try {
            // A classic inquiry runs for every type except BLE, and it counts as started if the
            // adapter accepts it.
            if (type != AddressType.BLE) started = adapter.startDiscovery();
            if ((type == AddressType.BLE || type == AddressType.DUAL) && isBleSupported()) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    leScanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, final ScanResult result) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Results that arrive after discovery has ended are dropped.
                                    if (discovering) onFound(result.getDevice(), result.getRssi(), AddressType.BLE);
                                }
                            });
                        }
                    };
                    scanner.startScan(leScanCallback);
                    started = true;
                    // A DUAL scan has no timer here; it ends through the receiver when the classic
                    // inquiry finishes.
                    if (type == AddressType.BLE) mainHandler.postDelayed(bleScanEnd, BLE_SCAN_TIME);
                }
            }
        } catch (Throwable e) {
            LOG.warn("discovery failed: " + e);
        }
        // If neither scan started, everything is cleaned up and Failed is reported.
        if (!started) {
            stopScans();
            if (listener != null) listener.onProgressUpdate(null, GeneralProgress.Failed);
            return false;
        }
        discovering = true;
        if (listener != null) listener.onProgressUpdate(null, GeneralProgress.Start);
        return true;
    }

    /** Flags: {@link #STOP_DISCOVERY} ends a discovery, {@link #STOP_PRINT} the print job. */
    public void stopDiscovery(int flags) {
        // Flags can be combined: STOP_DISCOVERY | STOP_PRINT does both. Stopping when no discovery
        // is running reports nothing.
        if ((flags & STOP_DISCOVERY) != 0 && discovering) {
            stopScans();
            discovering = false;
            if (listener != null) listener.onProgressUpdate(null, GeneralProgress.Cancelled);
        }
        if ((flags & STOP_PRINT) != 0 && printData != null) {
            endJob(PrintProgress.Failed, PrintFailReason.Cancelled);
        }
    }

    protected void finishDiscovery(GeneralProgress progress) {
        stopScans();
        discovering = false;
        if (listener != null) listener.onProgressUpdate(null, progress);
    }

    protected void stopScans() {
        mainHandler.removeCallbacks(bleScanEnd);
        BluetoothAdapter adapter = BluetoothUtils.getAdapter();
        if (adapter != null) {
            try {
                adapter.cancelDiscovery();
                if (leScanCallback != null && adapter.getBluetoothLeScanner() != null) {
                    adapter.getBluetoothLeScanner().stopScan(leScanCallback);
                }
            } catch (Throwable e) {
                LOG.warn("stop discovery: " + e);
            }
        }
        leScanCallback = null;
        if (discoveryReceiver != null) {
            try {
                DzApplication.getContext().unregisterReceiver(discoveryReceiver);
            } catch (Throwable e) {
                LOG.warn("unregister: " + e);
            }
            discoveryReceiver = null;
        }
    }

    protected void registerReceiver() {
        // Only one receiver is kept; stopScans unregisters it and clears the field.
        if (discoveryReceiver != null) return;
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Short.MIN_VALUE marks a missing RSSI, which is passed on as null.
                    onFound(device, rssi == Short.MIN_VALUE ? null : (int) rssi, AddressType.SPP);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // When the classic inquiry finishes with no BLE scan running, discovery is
                    // over. Otherwise the BLE scan gets one more second before bleScanEnd ends it.
                    if (discovering && leScanCallback == null) {
                        finishDiscovery(GeneralProgress.Success);
                    } else if (discovering) {
                        mainHandler.postDelayed(bleScanEnd, 1000);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        DzApplication.getContext().registerReceiver(discoveryReceiver, filter);
    }

    protected void onFound(BluetoothDevice device, Integer rssi, AddressType type) {
        String name = BluetoothUtils.getName(device);
        // Devices without a name are ignored.
        if (device == null || name == null) return;
        PrinterAddressInfo info = new PrinterAddressInfo(new PrinterAddress(name, device.getAddress(), type), type, rssi);
        // The threshold comes from config, with a default of -125 dBm. A device at -130 is
        // reported as lost, through onProgressUpdate with its info, instead of found. A null RSSI
        // is always accepted.
        if (rssi != null && rssi < DzConfig.getInt(StringIds.DzPrinter_support_min_rssi, -125)) {
            // too weak to use: a printer found before is lost
            if (listener != null) listener.onProgressUpdate(info, GeneralProgress.Cancelled);
            return;
        }
        // Each accepted device goes to both the listener and the search callback, so it can be
        // reported twice.
        if (listener != null) listener.onDeviceFound(info, rssi);
        if (searchCallback != null) searchCallback.onDeviceFound(info, rssi);
    }

    // endregion
}
