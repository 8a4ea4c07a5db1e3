/*
 * Shows a grouped list of label printers (connected, searched, history, bonded) and runs printer
 * discovery while the screen is open; picking a printer stops discovery, connects to it and closes
 * the screen. Discovery events arrive on discoveryHandler and printer state changes on
 * stateHandler; both are registered in onPostCreate and unregistered on destroy or on selection.
 * An integer state machine in scanState (Idle 0, Scanning 1, Searching 2, Prepareing 3, Stoping 4)
 * guards the start and stop paths, and nextScanState holds where an error stop lands. refreshList
 * rebuilds every group from the shared maps, while onPrinterFound can refresh just one row when
 * nothing affecting the layout changed.
 */
package com.syrovia.weida_label.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.PermissionHelper;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.ExtendedPrinter.PrinterAddressInfo;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.menu.ItemsBuilder;

import items.PrinterInfoItem;
import res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印机列表界面
 */
public class PrinterListActivity extends ListViewHandler implements AdapterView.OnItemClickListener {

    /**
     * Records which group refreshList put a printer name in; entriesByName holds one per listed
     * name, and updateDeviceTypeFlags and onPrinterFound read it.
     */
    class PrinterEntry {
        public final DzPrinterInfo info;
        public final PrinterType type;

        public PrinterEntry(DzPrinterInfo info, PrinterType type) {
            this.info = info;
            this.type = type;
        }
    }

    enum PrinterType {
        Connected,
        History,
        Bonded,
        Searched,
    }

    /**
     * Shared state for one unbondDevices run, carried between the repeated main-thread steps of
     * that run.
     */
    class UnbondProgress {
        AlertDialog dialog = null;
        List<BluetoothDevice> devices;
        /**
         * index is the next device to process; removedCount and failedCount feed the result
         * message shown when index reaches the end of devices.
         */
        int index, removedCount, failedCount;
        /**
         * True after a first removeBond failure, so the next step makes one more attempt on the
         * same device and then counts it either way.
         */
        boolean waitingForResult = false;

        UnbondProgress(List<BluetoothDevice> devices) {
            this.devices = devices;
        }
    }

    /**
     * Row for a printer whose signal strength comes from the latest scan results, not from the
     * stored printer record.
     */
    protected class PrinterItem extends PrinterInfoItem {
        public PrinterItem(DzPrinterInfo info) {
            super(info, false);
        }

        public PrinterItem(DzPrinterInfo info, boolean connectable) {
            super(info, connectable);
        }

        /**
         * Looks the name up in searchedByName, so this is null for printers not reported since the
         * last scan start cleared that map.
         */
        @Override
        protected Integer getSignalStrength() {
            return PrinterListActivity.this.getRssi(printerInfo.mDeviceName);
        }
    }

    protected PrinterListActivity(DzActivity.Listener parent) {
        super(parent);
    }

    /**
     * Both lists ask for the legacy Bluetooth and location permissions; from Android 12 (S) the
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions are added as well.
     */
    private String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * Uses the normalized name as key, matching how searchedByName is filled in onPrinterFound.
     */
    private Integer getRssi(String deviceName) {
        PrinterAddressInfo pi = searchedByName.get(StringUtils.normalizedKey(deviceName));
        return pi == null ? null : pi.rssi;
    }

    /**
     * True for any value outside 0 to 3; since only 0 to 4 are ever assigned, this means the
     * Stoping state.
     */
    private boolean isScanStopped() {
        switch (scanState) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
        }
        return true;
    }

    /**
     * True only while discovery itself is underway (Scanning or Searching), not while Prepareing;
     * start paths use it to avoid starting twice.
     */
    private boolean isSearchingActive() {
        switch (scanState) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Like isSearchingActive but also counts Prepareing, so a stop request also cancels a scan
     * that is still waiting for its delay or permissions.
     */
    private boolean isScanRunning() {
        switch (scanState) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private boolean isIdle() {
        return scanState == /* Idle */ 0;
    }

    /**
     * Receives printer connection events and turns bursts of them into one list refresh.
     */
    protected Handler stateHandler = MessageHandlers.create(new Handler.Callback() {

        boolean busy = false;

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 12 carries before and after state indexes in arg1 and arg2; it deliberately
            // falls through so it also schedules the refresh done for 11 and 13.
            switch (msg.what) {
                case 12:
                    onPrinterStateChanged(com.syrovia.printer.IDzPrinter.PrinterState.fromIndex(msg.arg1), com.syrovia.printer.IDzPrinter.PrinterState.fromIndex(msg.arg2), msg.obj instanceof DzPrinterInfo ? (DzPrinterInfo) msg.obj : null);
                    // 状态变化后同样刷新列表
                case 11:
                case 13:
                    // busy coalesces events: the first message posts a refresh 100 ms later, and
                    // any message arriving before that refresh runs is absorbed by it.
                    if (!busy) {
                        busy = true;
                        MessageHandlers.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh reads the manager's current printer and state rather
                                // than the message arguments, so it reflects the state at run
                                // time, after the whole burst.
                                DzPrinterInfo curr = DzPrinterManager.getPrinterInfo();
                                if (curr == null) {
                                    onPrinterDisconnected();
                                } else {
                                    switch (DzPrinterManager.getPrinterState()) {
                                        case Connecting:
                                        case Disconnected:
                                            onPrinterDisconnected();
                                            break;
                                        default:
                                            onPrinterConnected(curr);
                                            break;
                                    }
                                }
                                busy = false;
                            }
                        }, 100);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Routes discovery events to the scan state machine and to onPrinterFound and
     * onPrinterRemoved.
     */
    protected Handler discoveryHandler = MessageHandlers.create(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Code 81 enters Scanning without a toast and clears the previous signal data.
                case 81:
                    startScanning(false);
                    break;
                case 83:
                    stopScan(false);
                    break;
                case 84:
                    if (msg.obj instanceof com.syrovia.printer.IDzPrinter.GeneralProgress) {
                        switch ((com.syrovia.printer.IDzPrinter.GeneralProgress) msg.obj) {
                            case Timeout:
                            case Failed:
                                stopScan(false);
                                break;
                            // A cancelled discovery is an error stop: scanState takes
                            // nextScanState, which is Idle unless stopScanTask has already set it
                            // to Stoping.
                            case Cancelled:
                                stopDiscovery(false, true);
                                break;
                        }
                    }
                    break;
                case 82:
                    PrinterAddressInfo find = (PrinterAddressInfo) msg.obj;
                    onPrinterFound(find);
                    break;
                case 85:
                    PrinterAddressInfo remove = (PrinterAddressInfo) msg.obj;
                    onPrinterRemoved(remove);
                    break;
            }
            return true;
        }
    });

    /**
     * Puts non-printer rows before printer rows and orders printers by name; the lists sorted with
     * it hold only PrinterItem, so in practice it orders by name.
     */
    private static final Comparator<BaseItem> ITEM_ORDER_COMPARATOR = new Comparator<BaseItem>() {
        @Override
        public int compare(BaseItem o1, BaseItem o2) {
            if (o1 instanceof PrinterItem) {
                if (o2 instanceof PrinterItem) {
                    return DzPrinterInfo.sComparatorByName.compare(((PrinterItem) o1).printerInfo, ((PrinterItem) o2).printerInfo);
                } else {
                    return 1;
                }
            } else if (o2 instanceof PrinterItem) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public static void launch(Context context, DzActivity.Listener parameter) {
        DzListViewActivity.start(context, new PrinterListActivity(parameter));
    }

    /**
     * Group keys from configuration, such as connected, searched, history, bonded and
     * cancelBonded; empty means no groups are built.
     */
    private String[] shownTypes;

    /**
     * Holds BluetoothUtils.isEnabled() from the last refreshBondedDevices call; the history group
     * uses it to decide whether unbonded SPP entries are dropped.
     */
    private boolean classicBluetoothSupported = false;
    private DzPrinterInfo connectedPrinter = null;
    /**
     * Both maps are rebuilt by refreshBondedDevices; a later device with the same normalized key
     * replaces an earlier one.
     */
    private final Map<String, BluetoothDevice> bondedDevicesByName = new HashMap<String, BluetoothDevice>();
    private final Map<String, BluetoothDevice> bondedDevicesByAddress = new HashMap<String, BluetoothDevice>();
    /**
     * Cleared and refilled by each refreshList, so containsKey here means the name is already
     * shown in some group.
     */
    private final Map<String, PrinterEntry> entriesByName = new HashMap<String, PrinterEntry>();
    private final Map<String, PrinterItem> itemsByName = new HashMap<String, PrinterItem>();

    private boolean discovering = false;
    /**
     * Holds one of the five state values; every assignment uses the inline labels shown.
     */
    private int scanState = /* Idle */ 0;
    /**
     * Target state for an error stop; reset to Idle when a scan is prepared, set to Stoping by
     * stopScanTask or by a normal stop.
     */
    private int nextScanState = /* Idle */ 0;
    /**
     * Counts new names reported since the last startScanning; the stop toast shows it.
     */
    private int foundCount = 0;
    /**
     * True when the user started the scan from the title button; it makes startScanning show a
     * toast and skips scheduling scanDelayer.
     */
    private boolean restartScan;

    /**
     * Printers shown in the searched group; unlike searchedByName it is not cleared when a scan
     * starts, so earlier results stay listed.
     */
    private final Map<String, PrinterAddressInfo> foundByName = new HashMap<String, PrinterAddressInfo>();
    /**
     * Latest record per name and per address from the current scan, used for signal strength and
     * for correcting names and addresses of history entries.
     */
    private final Map<String, PrinterAddressInfo> searchedByName = new HashMap<String, PrinterAddressInfo>();
    private final Map<String, PrinterAddressInfo> searchedByAddress = new HashMap<String, PrinterAddressInfo>();

    /**
     * The delayed start posted on listView by scheduleScan; kept so stop and reschedule paths can
     * remove it before it runs.
     */
    private Runnable pendingScanTask = null;
    /**
     * Only moves nextScanState to Stoping, so a later cancelled-discovery stop ends in Stoping
     * instead of Idle.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            nextScanState = /* Stoping */ 4;
        }
    };

    private final DelayedTask scanDelayer = new DelayedTask(stopScanTask);

    /**
     * Orders scan results by signal, strongest value first; rows or signals that are null sort
     * ahead of those with values.
     */
    private final Comparator<PrinterItem> searchedComparator = new Comparator<PrinterItem>() {
        @Override
        public int compare(PrinterItem o1, PrinterItem o2) {
            if (o1 == null) return o2 == null ? 0 : -1;
            if (o2 == null) return 1;
            Integer r1 = o1.getSignalStrength(), r2 = o2.getSignalStrength();
            if (r1 == null) return r2 == null ? 0 : -1;
            if (r2 == null) return 1;
            // For r1 = -40 and r2 = -70, r1 - r2 is 30 and compare(0, 30) is -1, so the -40 row
            // comes first.
            return Integer.compare(0, r1 - r2);
        }
    };

    /**
     * Starts an automatic scan, 100 ms later, when a connection attempt ends either way or a
     * disconnected printer connects, but only if permissions are already held; scheduleScan itself
     * does nothing unless scanState is Idle.
     */
    private void onPrinterStateChanged(com.syrovia.printer.IDzPrinter.PrinterState before, com.syrovia.printer.IDzPrinter.PrinterState after, DzPrinterInfo info) {
        if (before == null || after == null) return;
        switch (before) {
            case Connecting:
                switch (after) {
                    case Disconnected:
                    case Connected:
                        if (PermissionHelper.hasPermissions(activity, requiredPermissions())) {
                            scheduleScan(100);
                        }
                        break;
                }
                break;
            case Disconnected:
                switch (after) {
                    case Connected:
                        if (PermissionHelper.hasPermissions(activity, requiredPermissions())) {
                            scheduleScan(100);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Enters Prepareing and asks for permissions; on success it checks location services when
     * configured, then starts discovery.
     */
    private void requestPermissionsAndScan(boolean restartScan) {
        if (isSearchingActive()) {
            return;
        }
        this.restartScan = restartScan;
        scanState = /* Prepareing */ 3;
        nextScanState = /* Idle */ 0;
        PermissionHelper.requestPermissions(activity, requiredPermissions(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onFailed(String[] permissions, int message) {
                // Called in Prepareing, so isScanRunning passes and the state becomes Stoping; it
                // stays there until onPause or onResume resets it.
                stopScan(false);
            }

            @Override
            public void onSuccess(String[] permissions) {
                if (StringUtils.equalsNullSafe(DzConfig.getString(R.string.DzPrinterView_has_gps_hardware), "YES")) {
                    // GPS 硬件的，需要检测 GPS 是否打开，没有打开的，则打开的 GPS 开关
                    if (!LocationUtils.isLocationEnabled(activity)) {
                        // Request code 0 is handled in onResult, which starts discovery when the
                        // user comes back from the settings screen.
                        LocationUtils.openGpsSettings(activity, 0);
                        return;
                    }
                }
                startDiscoveryScan();
            }
        });

    }

    /**
     * Non-error stop: always ends in Stoping.
     */
    private void stopScan(boolean forceStop) {
        stopDiscovery(forceStop, false);
    }

    /**
     * Does nothing unless a scan is Scanning, Searching or Prepareing; otherwise it restores the
     * option text, drops a pending delayed start, sets the new state and refreshes.
     */
    private void stopDiscovery(boolean forceStop, boolean forError) {
        if (!isScanRunning()) {
            return;
        }
        activity.setOptionText(R.string.str_search);

        if (pendingScanTask != null && listView != null) {
            listView.removeCallbacks(pendingScanTask);
        }
        pendingScanTask = null;

        // A forced stop tells the printer layer to stop only if discovery actually began; a scan
        // still in Prepareing has nothing to stop there.
        if (forceStop) {
            if (isSearchingActive()) {
                DzPrinterImpl.getInstance().stopDiscovery(131072);
            }
        } else {
            // A natural stop reports the found count when the user started the scan (Searching) or
            // when something new was found.
            if (scanState == /* Searching */ 2 || foundCount > 0) {
                ActivityHelper.showToast(StringUtils.format(R.string.dzp_toast_discovery_stoped, foundCount));
            }
        }
        if (forError) {
            scanState = nextScanState;
        } else {
            scanState = /* Stoping */ 4;
        }
        // Stoping is final for this screen, so the delayer is cancelled and nextScanState is
        // pinned so a later error stop cannot move the state back to Idle.
        if (scanState == /* Stoping */ 4) {
            scanDelayer.cancel();
            nextScanState = /* Stoping */ 4;
        }
        discovering = false;
        refreshList();
    }

    private void onPrinterConnected(DzPrinterInfo curr) {
        refreshList();
    }

    /**
     * Only acts when the exact normalized key is present; it then removes the first key that
     * StringUtils.equalsLoose matches against the raw shown name.
     */
    private void onPrinterRemoved(PrinterAddressInfo remove) {
        if (foundByName.containsKey(StringUtils.normalizedKey(remove.shownName))) {
            // Iterates over a copy so the removal does not disturb the loop.
            for (Map.Entry<String, PrinterAddressInfo> entry : new HashMap<String, PrinterAddressInfo>(foundByName).entrySet()) {
                String name = entry.getKey();
                if (StringUtils.equalsLoose(name, remove.shownName)) {
                    foundByName.remove(name);
                    break;
                }
            }
            refreshList();
        }
    }

    private void onPrinterDisconnected() {
        refreshList();
    }

    /**
     * Normalizes a discovery report, merges it with what is known about the same name and updates
     * either the whole list or one row.
     */
    private void onPrinterFound(PrinterAddressInfo printer) {
        if (printer == null) {
            return;
        }
        PrinterAddressInfo pi;
        if (printer.addressType == com.syrovia.printer.IDzPrinter.AddressType.WiFi) {
            pi = printer;
        } else {
            switch (BluetoothUtils.getPrinterType(printer.shownName)) {
                case Dual:
                    pi = new PrinterAddressInfo(printer, com.syrovia.printer.IDzPrinter.AddressType.DUAL);
                    break;
                case BLE:
                    pi = new PrinterAddressInfo(printer, com.syrovia.printer.IDzPrinter.AddressType.BLE);
                    break;
                case LSPP:
                case SPP:
                    pi = new PrinterAddressInfo(printer, com.syrovia.printer.IDzPrinter.AddressType.SPP);
                    break;
                // Bluetooth names that BluetoothUtils.getPrinterType does not classify as Dual,
                // BLE, LSPP or SPP are ignored.
                default:
                    return;
            }
        }

        String name = StringUtils.normalizedKey(printer.shownName);
        // A name already listed in any group is merged with the stored record instead of being
        // counted as new.
        if (entriesByName.containsKey(name)) {
            PrinterAddressInfo old = searchedByName.get(name);
            // A BLE report for a printer already known through a non-BLE address keeps the stored
            // record and takes only the new signal, falling back to the stored signal when the
            // report has none.
            if (pi.addressType2 == com.syrovia.printer.IDzPrinter.AddressType.BLE && old != null && old.addressType2 != com.syrovia.printer.IDzPrinter.AddressType.BLE) {
                Integer rssi = printer.rssi;
                if (rssi == null) rssi = getRssi(pi.shownName);
                pi = new PrinterAddressInfo(old, rssi);
            } else if (pi.rssi == null) {
                Integer rssi = getRssi(pi.shownName);
                if (rssi != null) {
                    pi = new PrinterAddressInfo(pi, pi.addressType2, rssi);
                }
            }
            // foundByName is updated only if the name is already there, so a printer listed in the
            // connected, history or bonded group does not also join the searched group.
            if (foundByName.containsKey(name)) {
                foundByName.put(name, pi);
            }
            searchedByName.put(name, pi);
            searchedByAddress.put(StringUtils.normalizedKey(pi.macAddress), pi);
            // An unchanged record needs no redraw; if the address-type or signal flags flipped,
            // every row is affected and the list is rebuilt, otherwise only this row redraws.
            if (pi.equals(old)) {
                return;
            } else if (updateDeviceTypeFlags()) {
                refreshList();
                return;
            } else {
                BaseItem item = itemsByName.get(name);
                if (item != null) {
                    item.refreshView();
                }
            }
        } else {
            // New name: counted for the stop toast and added to the searched group.
            ++foundCount;
            foundByName.put(name, pi);
            searchedByName.put(name, pi);
            searchedByAddress.put(StringUtils.normalizedKey(pi.macAddress), pi);
            refreshList();
        }
    }

    /**
     * Enters Searching when showToast is true, otherwise Scanning; both states block a second
     * start.
     */
    private void startScanning(boolean showToast) {
        if (isSearchingActive()) {
            return;
        }
        scanState = showToast ? /* Searching */ 2 : /* Scanning */ 1;
        activity.setOptionText(R.string.str_stop);
        if (showToast) {
            ActivityHelper.showToast(R.string.dzp_toast_discovery_started);
        }
        foundCount = 0;
        // Only signal and address data from the previous scan are cleared; foundByName is kept, so
        // earlier results stay listed.
        searchedByName.clear();
        refreshList();
    }

    /**
     * Starts dual-mode discovery; restartScan picks the state and toast through startScanning.
     */
    private void startDiscoveryScan() {
        if (isSearchingActive()) {
            return;
        }
        startScanning(restartScan);

        DzPrinterImpl.getInstance().startDiscovery(com.syrovia.printer.IDzPrinter.AddressType.DUAL);
        // Automatic scans reset nextScanState and schedule scanDelayer with 1000, which runs
        // stopScanTask; user-started scans do not.
        if (!restartScan) {
            nextScanState = /* Idle */ 0;
            scanDelayer.schedule(1000);
        }
        discovering = true;
    }

    /**
     * Removes bonds one device at a time in steps posted on the main handler, showing progress in
     * a cancellable dialog.
     */
    private void unbondDevices(List<BluetoothDevice> devices) {
        if (devices == null || devices.isEmpty()) {
            return;
        }
        String message = ResourceStrings.formatString(R.string.dzp_message_unbond_printer, devices.get(0).getName());
        UnbondProgress progress = new UnbondProgress(devices);
        // Cancelling clears progress.dialog, which makes the next step return without doing more
        // work.
        progress.dialog = DialogUtils.showSimpleCancelDialog(activity, R.string.dzp_title_unbond_printers, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progress.dialog != null) {
                    progress.dialog.cancel();
                    progress.dialog = null;
                }
            }
        });
        progress.dialog.setCanceledOnTouchOutside(false);
        DialogUtils.setButtonText(progress.dialog, AlertDialog.BUTTON_NEGATIVE, R.string.DzCommon_cancel);
        MessageHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null dialog means either the user cancelled or the run already finished; both
                // end the loop.
                if (progress.dialog == null) return;

                // Example: 4 devices with one failing both attempts gives removedCount 3 and
                // failedCount 1, so the two-number result message is used.
                if (progress.index >= progress.devices.size()) {
                    if (progress.failedCount > 0) {
                        progress.dialog.setMessage(ResourceStrings.formatString(R.string.dzp_result_unbond_printers_2, progress.removedCount, progress.failedCount));
                    } else {
                        progress.dialog.setMessage(ResourceStrings.formatString(R.string.dzp_result_unbond_printers, progress.removedCount));
                    }
                    DialogUtils.setButtonText(progress.dialog, AlertDialog.BUTTON_NEGATIVE, R.string.str_close);
                    DialogUtils.startCountdown(progress.dialog, AlertDialog.BUTTON_NEGATIVE, 5);
                    // Clearing the reference stops further steps while the dialog stays open for
                    // its 5-second countdown.
                    progress.dialog = null;

                    if (DzArrays.contains(shownTypes, "bonded")) {
                        refreshBondedDevices();
                    }
                    refreshList();
                } else {
                    BluetoothDevice dev = progress.devices.get(progress.index);
                    // Second attempt for this device: the result is counted either way and the
                    // loop moves on, so each device gets at most two attempts.
                    if (progress.waitingForResult) {    // 等待取消配对结果
                        if (BluetoothUtils.removeBond(dev)) {
                            ++progress.removedCount;
                        } else {
                            ++progress.failedCount;
                        }
                        progress.waitingForResult = false;
                        ++progress.index;
                        MessageHandlers.getMainHandler().postDelayed(this, 10);
                        return;
                    }
                    progress.dialog.setMessage(ResourceStrings.formatString(R.string.dzp_message_unbond_printer, dev.getName()));
                    if (BluetoothUtils.removeBond(dev)) {
                        // 取消配对成功
                        ++progress.removedCount;
                        ++progress.index;
                        MessageHandlers.getMainHandler().postDelayed(this, 10);
                    } else {
                        // First failure waits 100 ms and retries the same device instead of
                        // advancing.
                        progress.waitingForResult = true;
                        MessageHandlers.getMainHandler().postDelayed(this, 100);
                    }

                }
            }
        }, 10);
    }

    /**
     * Rebuilds both bonded maps and the Bluetooth-enabled flag from the current bonded device set.
     */
    private void refreshBondedDevices() {
        bondedDevicesByName.clear();
        bondedDevicesByAddress.clear();
        classicBluetoothSupported = BluetoothUtils.isEnabled();
        for (BluetoothDevice device : BluetoothUtils.getBondedDevices()) {
            bondedDevicesByName.put(StringUtils.normalizedKey(device.getName()), device);
            bondedDevicesByAddress.put(StringUtils.normalizedKey(device.getAddress()), device);
        }
    }

    /**
     * Only acts from Idle: it enters Prepareing, clears any earlier delayed start and then starts
     * either after initialDelay or, for a negative delay, at once.
     */
    private void scheduleScan(long initialDelay) {
        if (isIdle()) {
            scanState = /* Prepareing */ 3;
            scanDelayer.cancel();
            nextScanState = /* Idle */ 0;
            if (pendingScanTask != null && listView != null) {
                listView.removeCallbacks(pendingScanTask);
            }
            pendingScanTask = null;
            if (initialDelay >= 0) {
                pendingScanTask = new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if no stop or other transition happened during the delay.
                        if (scanState == /* Prepareing */ 3) {
                            requestPermissionsAndScan(false);
                        }
                    }
                };
                if (listView != null) {
                    listView.postDelayed(pendingScanTask, initialDelay);
                }
            } else {
                requestPermissionsAndScan(false);
            }
        }
    }

    /**
     * Returns the bare resource id when count is 0 or less, otherwise a built string; for example,
     * a count of 2 gives the title text followed by " (2)".
     */
    private Object formatTitle(int title, int count) {
        if (count <= 0) {
            return title;
        } else {
            return ResourceStrings.getString(title) + " (" + count + ")";
        }
    }

    /**
     * Rebuilds every group from scratch. Groups fill in the order connected, searched, history,
     * bonded, and each later group skips names already in entriesByName. A printer therefore
     * appears once, in the first group holding it. Keys go through StringUtils.normalizedKey.
     */
    protected void refreshList() {
        // While connecting or disconnected, no printer is treated as connected, so the connected
        // group stays empty.
        switch (DzPrinterManager.getPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = DzPrinterManager.getPrinterInfo();
                break;
        }

        List<DzPrinterInfo> printerInfos = DzPrinterInfo.getAllPrinterInfos();

        entriesByName.clear();
        itemsByName.clear();
        ItemsBuilder itemsBuilder = new ItemsBuilder();

        if (DzArrays.contains(shownTypes, "connected")) {
            itemsBuilder.beginGroup(R.string.dzp_title_printer_connected, false);
            if (connectedPrinter != null) {
                String name = StringUtils.normalizedKey(connectedPrinter.mDeviceName);
                PrinterItem item = new PrinterItem(connectedPrinter, connectedPrinter.mConnectType == 248);
                itemsBuilder.add(item);
                entriesByName.put(name, new PrinterEntry(connectedPrinter, PrinterType.Connected));
                itemsByName.put(name, item);
            }
            itemsBuilder.endGroup();
        }

        if (DzArrays.contains(shownTypes, "searched")) {
            List<PrinterItem> items = new ArrayList<PrinterItem>();

            // Names already in the connected group are skipped, so a connected printer is not
            // shown again as searched.
            for (PrinterAddressInfo pi : foundByName.values()) {
                DzPrinterInfo info = new DzPrinterInfo(pi);
                String name = StringUtils.normalizedKey(pi.shownName);
                if (entriesByName.containsKey(name)) {
                    continue;
                }
                PrinterItem item = new PrinterItem(info);
                items.add(item);
                entriesByName.put(name, new PrinterEntry(info, PrinterType.Searched));
                itemsByName.put(name, item);
            }

            // The second beginGroup argument is true only when no scan is running or preparing.
            itemsBuilder.beginGroup(formatTitle(R.string.dzp_title_printer_searched, items.size()), !isScanRunning());
            Collections.sort(items, searchedComparator);
            for (PrinterItem item : items) {
                itemsBuilder.add(item);
            }
            itemsBuilder.endGroup();
        }

        if (DzArrays.contains(shownTypes, "history")) {
            List<PrinterItem> items = new ArrayList<PrinterItem>();
            if (printerInfos != null && printerInfos.size() > 0) {
                // Addresses of history records to delete, removed after the loop so saved records
                // change only once printerInfos has been fully walked.
                List<String> staticaList = new ArrayList<String>();
                for (DzPrinterInfo info : printerInfos) {
                    String name = StringUtils.normalizedKey(info.mDeviceName);
                    if (entriesByName.containsKey(name)) {
                        continue;
                    }
                    IDzPrinter.AddressType at = info.getAddressType();

                    // 判断一下该打印机是否已经配对
                    BluetoothDevice bonded = bondedDevicesByName.get(name);
                    // Example: with Bluetooth enabled, an SPP record named P1 and no bonded device
                    // named P1 is queued for deletion and not shown.
                    if (classicBluetoothSupported && bonded == null && at == IDzPrinter.AddressType.SPP) {
                        // 该打印机不已经配对的蓝牙SPP设备，从历史记录中删除
                        staticaList.add(info.mDeviceAddress);
                        continue;
                    } else if (at == IDzPrinter.AddressType.DUAL && bonded != null && !StringUtils.equalsNullSafe(info.mDeviceAddress, BluetoothUtils.getAddress(bonded))) {
                        info = info.clone(BluetoothUtils.getAddress(bonded));
                    } else if (searchedByName.containsKey(name)) {
                        // 尝试搜到过该打印机，则用搜到过的，以防地址不同
                        PrinterAddressInfo pi = searchedByName.get(name);
                        if (pi != null && !StringUtils.equalsNullSafe(pi.macAddress, info.mDeviceAddress)) {
                            info = info.clone(pi.macAddress);
                        }
                    } else {
                        // 按地址找到的当前名称，同步显示到列表中
                        String text = info.mDeviceName;
                        // When the name matches nothing, the stored address is looked up among
                        // bonded devices and then scan results to show the device's current name.
                        String strAddress = StringUtils.normalizedKey(info.mDeviceAddress);
                        if (bondedDevicesByAddress.containsKey(strAddress)) {
                            bonded = bondedDevicesByAddress.get(strAddress);
                            if (null != bonded) {
                                text = bonded.getName();
                            }

                        } else if (searchedByAddress.containsKey(strAddress)) {
                            PrinterAddressInfo pi = searchedByAddress.get(strAddress);
                            if (pi != null) {
                                text = pi.shownName;
                            }
                        }
                        if (!StringUtils.equalsLoose(text, info.mDeviceName)) {
                            info = info.clone();
                            info.setDeviceName(text);
                        }
                    }

                    PrinterItem item = new PrinterItem(info);
                    items.add(item);
                    entriesByName.put(name, new PrinterEntry(info, PrinterType.History));
                    itemsByName.put(name, item);
                }
                for (String address : staticaList) {
                    DzPrinterInfo.deletePrinterInfo(address);
                }
                Collections.sort(items, ITEM_ORDER_COMPARATOR);
                itemsBuilder.beginGroup(formatTitle(R.string.dzp_title_printer_history, items.size()), true);
                for (PrinterItem item : items) {
                    itemsBuilder.add(item);
                }
                itemsBuilder.endGroup();

                // The keep-3 button appears only when more than 3 history rows are shown; it trims
                // saved history to 3 and rebuilds.
                if (items.size() > 3) {
                    itemsBuilder.beginGroup();
                    itemsBuilder.add(new ValueItem(null, R.string.button_keep_3_history, null, false) {
                        @Override
                        public void onClick(View w) {
                            DzPrinterInfo.keepPrinterInfoCount(3);
                            refreshList();
                        }
                    });
                    itemsBuilder.endGroup();
                }
            }
        }

        if (DzArrays.contains(shownTypes, "bonded")) {
            List<PrinterItem> items = new ArrayList<PrinterItem>();
            for (BluetoothDevice device : bondedDevicesByName.values()) {
                String name = StringUtils.normalizedKey(device.getName());
                if (entriesByName.containsKey(name)) {
                    continue;
                }
                // Address type for a bonded device comes from classifying its name, the same way
                // onPrinterFound classifies scan reports.
                int addrType = IDzPrinter.AddressType.toValue(BluetoothUtils.getPrinterType(device.getName()).toAddressType());
                DzPrinterInfo info = new DzPrinterInfo(device.getName(), BluetoothUtils.getAddress(device), addrType);
                PrinterItem item = new PrinterItem(info);
                items.add(item);
                entriesByName.put(name, new PrinterEntry(info, PrinterType.Bonded));
                itemsByName.put(name, item);
            }
            Collections.sort(items, ITEM_ORDER_COMPARATOR);
            itemsBuilder.beginGroup(formatTitle(R.string.dzp_title_printer_bonded, items.size()), true);
            for (PrinterItem item : items) {
                itemsBuilder.add(item);
            }
            itemsBuilder.endGroup();
        }
        // Depends on bondedDevicesByName, which is filled only when the bonded group is
        // configured.
        if (DzArrays.contains(shownTypes, "cancelBonded") && bondedDevicesByName.size() > 3) {
            itemsBuilder.beginGroup();
            itemsBuilder.add(new ValueItem(null, R.string.dzp_button_clean_all_bond, null, false) {
                @Override
                public void onClick(View w) {
                    List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bondedDevicesByName.values());
                    // Leaves out the first bonded device whose address matches the connected
                    // printer, so that printer keeps its bond.
                    if (connectedPrinter != null) {
                        for (int i = devices.size() - 1; i >= 0; --i) {
                            BluetoothDevice device = devices.get(i);
                            if (StringUtils.equalsNullSafe(connectedPrinter.mDeviceAddress, BluetoothUtils.getAddress(device))) {
                                devices.remove(i);
                                break;
                            }
                        }
                    }
                    unbondDevices(devices);
                }
            });
            itemsBuilder.endGroup();
        }

        setItems(itemsBuilder);

        // Called after setItems; its return value is not needed here because the whole list was
        // just rebuilt.
        updateDeviceTypeFlags();
    }

    /**
     * Sets the two static PrinterInfoItem display flags, shared by every row, from the current
     * entries and returns whether either flipped.
     */
    protected boolean updateDeviceTypeFlags() {
        boolean changed = false;
        byte mask = 0;
        for (PrinterEntry entry : entriesByName.values()) {
            // 按地址类型收集出现过的类型位
            switch (entry.info.mDeviceAddrType) {
                case 16:
                    mask |= 1;
                    break;
                case 20:
                    mask |= 2;
                    break;
                case 31:
                    mask |= 4;
                    break;
                case 240:
                    mask |= 0x40;
                    break;
            }
        }

        boolean check = PrinterInfoItem.sShowAddressType;
        // Each recognized address type sets one mask bit; example: entries of types 16 and 31 give
        // mask 5, two bits, so address types are shown, while entries of type 16 only give one bit
        // and hide them.
        PrinterInfoItem.sShowAddressType = (BitUtils.countBits(mask) >= 2);
        if (check != PrinterInfoItem.sShowAddressType) {
            changed = true;
        }
        check = PrinterInfoItem.sShowSignal;
        // Signal is shown if any listed entry's scan signal maps to a level of 0 or more through
        // rssiToLevel6.
        PrinterInfoItem.sShowSignal = false;
        for (PrinterEntry entry : entriesByName.values()) {
            if (PrinterAddressInfo.rssiToLevel6(getRssi(entry.info.mDeviceName)) >= 0) {
                PrinterInfoItem.sShowSignal = true;
                break;
            }
        }
        if (check != PrinterInfoItem.sShowSignal) {
            changed = true;
        }
        return changed;
    }

    /**
     * Only printer rows react; the 50 ms delay posts the selection through listView before onOk
     * runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseItem item = BaseItem.getData(view);
        if (item instanceof PrinterItem) {
            final DzPrinterInfo info = ((PrinterItem) item).printerInfo;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOk(activity, info);
                }
            }, 50);
        }
    }

    /**
     * Discovery events are unregistered before the forced stop so no further reports arrive; a
     * DzPrinterInfo value gets its connect time stamped and a manual connect, and the screen
     * always finishes.
     */
    @Override
    public void onOk(Activity activity, Object value) {
        super.onOk(activity, value);

        DzPrinterManager.piDiscovery.unregister(discoveryHandler);

        stopScan(true);
        if (value instanceof DzPrinterInfo) {
            DzPrinterInfo info = (DzPrinterInfo) value;
            info.setConnectTimeToNow();
            DzPrinterManager.connect(info, DzPrinterManager.DzConnectCause.Manual);
        }

        this.activity.finish();
    }

    /**
     * A stopped scan is reset to Idle on pause so the next resume can schedule a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (isScanStopped()) {
            scanDelayer.cancel();
            nextScanState = /* Idle */ 0;
            scanState = /* Idle */ 0;
        }
    }

    /**
     * shownTypes comes from configuration split on ';', for example "connected;searched" yields
     * two groups; bonded devices load only when "bonded" is listed, ignoring case, and handlers
     * are registered after the first refresh.
     */
    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        if (this.activity != null) {
            this.activity.setTitle(R.string.dzp_title_printer_list);
            this.activity.setOptionText(R.string.str_search);
        }

        if (listView != null) {
            listView.setOnItemClickListener(this);
        }

        String shownTypesConfig = DzConfig.getString(R.string.printlist_shown_type);
        shownTypes = StringUtils.isEmpty(shownTypesConfig) ? new String[0] : shownTypesConfig.split(";");

        if (DzArrays.containsIgnoreCase(shownTypes, "bonded")) {
            refreshBondedDevices();
        }

        refreshList();

        DzPrinterManager.piPrinterChanged.register(stateHandler);
        DzPrinterManager.piDiscovery.register(discoveryHandler);
    }

    /**
     * Unregisters both handlers first, then force-stops and resets to Idle before the parent tears
     * down.
     */
    @Override
    public void onPrevDestroy(DzActivity activity) {
        DzPrinterManager.piPrinterChanged.unregister(stateHandler);
        DzPrinterManager.piDiscovery.unregister(discoveryHandler);

        scanDelayer.cancel();
        stopScan(true);
        nextScanState = /* Idle */ 0;
        scanState = /* Idle */ 0;

        super.onPrevDestroy(activity);
    }

    /**
     * Request code 0 comes from the location settings screen opened during permission success;
     * discovery starts without checking the result code or whether location is now enabled.
     */
    @Override
    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onResult(activity, requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                startDiscoveryScan();
                break;
        }
    }

    /**
     * With permissions held, a Stoping state is reset to Idle and the pending stop target cleared;
     * scheduleScan then starts a scan only if the state is Idle.
     */
    @Override
    public void onResume(DzActivity activity) {
        super.onResume(activity);

        if (PermissionHelper.hasPermissions(this.activity, requiredPermissions())) {
            if (isScanStopped()) {
                scanState = /* Idle */ 0;
            }
            scanDelayer.cancel();
            nextScanState = /* Idle */ 0;
        }
        scheduleScan(100);
    }

    /**
     * The title option toggles: it force-stops a running or preparing scan, otherwise starts a
     * user scan that shows a toast and skips the automatic stop timer.
     */
    @Override
    public void onTitleOptionClick(View view) {
        if (isScanRunning()) {
            stopScan(true);
        } else {
            requestPermissionsAndScan(true);
        }
    }
}
