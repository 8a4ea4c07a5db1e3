/*
 * Shows the printers a user can connect to: the connected one in its own group, then printers
 * found by discovery, ordered by signal level. Three handlers registered with DzPrinterManager
 * feed connection-state changes, discovery results and connect progress into two maps and an
 * integer discovery state. That state decides when an automatic search starts, waits or stops: 0
 * is idle, 1 or 2 is searching, 3 is waiting and 4 is stopped. A PermissionFlow chain checks
 * permissions and Bluetooth/location switches one step at a time, and its result sets what the
 * operation button does. A genuine-printer dialog sends the entered model and serial to a cloud
 * endpoint. Listeners are registered when the view is created and removed in onDestroy.
 */
package com.syrovia.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.BitUtils;
import com.syrovia.common.BoolValue;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.PermissionHelper2;
import com.syrovia.common.WaitDialogManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ActivityHelper;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.ExtendedPrinter.PrinterAddressInfo;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import network.RequestHelper;

import printeritems.Searched;
import printeritems.Action;
import items.PrinterInfoItem;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

/**
 * 选择待连接打印机的列表。
 */
public class PrinterListFragment extends DzBaseFragment {
    /**
     * 已连接打印机项回调时被调用。
     *
     */
    public interface TagChange {
        /**
         * Called from the connected printer's list item when that item is selected, with the
         * item's printer info.
         */
        void accept(DzPrinterInfo p);
    }

    /**
     * 打印机由连接中变为已连接时被调用。
     */
    public interface ChildRegistrar {
        /**
         * Runs only on a change from Connecting to Connected or Connected2, after the loading
         * dialog has been dismissed.
         */
        void onReady();
    }

    /** 权限检查结果回调。 */
    public interface ChildListenerSet {
        /**
         * Gets "HasPermission" with a null message when every check passes; otherwise gets the
         * action name of the first failed check and that check's message.
         */
        void onResult(String action,String msg);
    }

    /** 打印机列表页相关的权限体系工作流程。 */
    public class PermissionFlow {

        /**
         * Turns the step callbacks into one result callback. A null listener still runs every
         * check but reports nothing.
         */
        void requestPermissions(final ChildListenerSet listener) {
            requestPermissionsInternal(new PropertyInfo() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onResult("HasPermission", null);
                    }
                }

                @Override
                public void onFailed(String action, String msg) {
                    if (listener != null) {
                        listener.onResult(action, msg);
                    }
                }
            });
        }

        /**
         * Each step starts only when the previous one succeeds, so only the first failure is
         * reported. On API 31 and above the order is nearby-device permission, Bluetooth
         * permission, Bluetooth on, location on. Below API 31 it is Bluetooth on, Bluetooth
         * permission, location on, location permission. The action strings given to onFailed are
         * the ones onActionSelected and onOperationClick switch on.
         */
        void requestPermissionsInternal(final PropertyInfo callback) {
            if (Build.VERSION.SDK_INT >= 31) {// Android 12
                PermissionHelper2.requestNearbyDevicePermission(activity, false, new PermissionHelper2.PermissionCallback() {
                    @Override
                    public void onFailed2(String msg) {
                        if (callback != null) {
                            callback.onFailed("Permission_Bluetooth_Scan", msg);
                        }
                    }

                    @Override
                    public void onSuccess2() {
                        PermissionHelper2.requestBluetoothPermission(activity, false, new PermissionHelper2.PermissionCallback() {
                            @Override
                            public void onFailed2(String msg) {
                                if (callback != null) {
                                    callback.onFailed("Permission_Bluetooth", msg);
                                }
                            }

                            @Override
                            public void onSuccess2() {
                                PermissionHelper2.checkBluetoothEnabled(new PermissionHelper2.PermissionCallback() {
                                    @Override
                                    public void onFailed2(String msg) {
                                        if (callback != null) {
                                            callback.onFailed("Function_Bluetooth", msg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess2() {
                                        PermissionHelper2.checkLocationEnabled(activity, new PermissionHelper2.PermissionCallback() {
                                            @Override
                                            public void onFailed2(String msg) {
                                                if (callback != null) {
                                                    callback.onFailed("Function_Location", msg);
                                                }
                                            }

                                            @Override
                                            public void onSuccess2() {
                                                callback.onSuccess();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                PermissionHelper2.checkBluetoothEnabled(new PermissionHelper2.PermissionCallback() {
                    @Override
                    public void onFailed2(String msg) {
                        if (callback != null) {
                            callback.onFailed("Function_Bluetooth", msg);
                        }
                    }

                    @Override
                    public void onSuccess2() {
                        PermissionHelper2.requestBluetoothPermission(activity, false, new PermissionHelper2.PermissionCallback() {
                            @Override
                            public void onFailed2(String msg) {
                                if (callback != null) {
                                    callback.onFailed("Permission_Bluetooth", msg);
                                }
                            }

                            @Override
                            public void onSuccess2() {
                                PermissionHelper2.checkLocationEnabled(activity, new PermissionHelper2.PermissionCallback() {
                                    @Override
                                    public void onFailed2(String msg) {
                                        if (callback != null) {
                                            callback.onFailed("Function_Location", msg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess2() {
                                        PermissionHelper2.requestLocationPermission(activity, false, new PermissionHelper2.PermissionCallback() {
                                            @Override
                                            public void onFailed2(String msg) {
                                                if (callback != null) {
                                                    callback.onFailed("Permission_Location", msg);
                                                }
                                            }

                                            @Override
                                            public void onSuccess2() {
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /** 权限检查各步骤的回调。 */
    public interface PropertyInfo {
        /**
         * The action name of the failed step picks the button text and the settings screen the
         * button opens.
         */
        void onFailed(String action, String msg);

        void onSuccess();
    }

    /**
     * Used for permission requests, dialogs, settings screens and the external files directory.
     */
    private final CmActivity activity;
    /**
     * Passed through to the connected printer's Action item.
     */
    private final boolean showAll;
    private final boolean enableLegacy;


    /**
     * Created in bindViews; refreshList uses it without a null check, so it must exist before the
     * first refresh.
     */
    private ItemsAdapter adapter;
    /**
     * Created lazily in bindViews, before the first checkPermissions call.
     */
    private PermissionFlow permissionFlow;
    private final TagChange connectListener;
    private final ChildRegistrar readyListener;
    protected DzListView listView;
    /**
     * Shows the BLE preference. It is null until bindViews runs, and updateSwitcherIcon checks for
     * that.
     */
    private ImageView switcherImage;
    /**
     * The genuine-check prompt. Every refreshList hides it, and only showAuthTip shows it again.
     */
    private AutoScaleTextView tipView;
    /**
     * Its meaning follows pendingAction: start or stop a search, or open the settings screen for
     * the failed check.
     */
    private AutoScaleTextView operationButton;

    /**
     * Holds the tip and the operation button. It is shown only when onActionSelected has button
     * text for the action.
     */
    private LinearLayout tabLayout;

    /** 处理打印机的连接状态变化 */
    private final Handler stateHandler = MessageHandlers.create(new Handler.Callback() {
        // True while a refreshState call is posted. This way a burst of messages within 100 ms
        // leads to a single list refresh.
        boolean refreshPending = false;

        // When there is no printer info, or the state is Connecting or Disconnected, the list is
        // refreshed without a connected entry; any other state refreshes it with one. Both paths
        // end in refreshList.
        private void refreshState() {
            if (DzPrinterManager.getPrinterInfo() == null) {
                onDisconnected();
            } else {
                switch (DzPrinterManager.getPrinterState()) {
                    case Connecting:
                    case Disconnected:
                        onDisconnected();
                        break;
                    default:
                        onConnectionChanged();
                        break;
                }
            }

            refreshPending = false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    // Message 12 carries the old and new state indexes in arg1 and arg2. After
                    // reporting them it falls through into the refresh shared with messages 11 and
                    // 13.
                    onPrinterStateChanged(IDzPrinter.PrinterState.fromIndex(msg.arg1), IDzPrinter.PrinterState.fromIndex(msg.arg2));
                case 11:
                case 13:
                    if (!refreshPending) {
                        refreshPending = true;

                        // Posted on the main handler instead of run now. For example, messages 12,
                        // 11 and 13 arriving 20 ms apart cause one refreshState, 100 ms after the
                        // first.
                        MessageHandlers.getMainHandler().postDelayed(() -> refreshState(), 100L);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /** 处理打印机搜索相关的消息 */
    private final Handler discoveryHandler = MessageHandlers.create(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 81:
                    // Moves to waiting state 3, which isActive counts and isScanning does not, and
                    // labels the button as stop-search.
                    setDiscoverState(3);
                    if (operationButton != null) {
                        operationButton.setText(ResourceStrings.getString(StringIds.dzp_printer_stop_discovery));
                    }
                    break;
                case 82:
                    // obj holds the PrinterAddressInfo to add or merge; see onPrinterFound.
                    onPrinterFound((PrinterAddressInfo) msg.obj);
                    break;
                case 83:
                    // An automatic stop: the printer instance gets no stop call, and discoverState
                    // becomes 4.
                    stopDiscovery(false);
                    break;
                case 84:
                    if (msg.obj instanceof IDzPrinter.GeneralProgress) {
                        // Timeout and Failed end the search as an automatic stop. Cancelled
                        // instead restores pendingState, which stays 0 for the first second of an
                        // automatic search. So an early cancel returns to idle, and the following
                        // permission check can start a new wait-then-search cycle.
                        switch ((IDzPrinter.GeneralProgress) msg.obj) {
                            case Timeout:
                            case Failed:
                                stopDiscovery(false);
                                break;
                            case Cancelled:
                                stopDiscoveryInternal(false, true);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 85:
                    // obj holds the printer to drop from discoveredMap; see onPrinterRemoved.
                    onPrinterRemoved((PrinterAddressInfo) msg.obj);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Handles connect-progress messages; see handleCommand.
     */
    private final Handler commandHandler = MessageHandlers.create(msg -> handleCommand(msg));

    /**
     * The last result of the permission flow. onOperationClick switches on it, and switching on a
     * null String throws, so onActionSelected must have set it before the button is clicked.
     */
    private String pendingAction;
    /**
     * 0 when this list has no running search, 1 for an automatic search and 2 for a user search. A
     * non-zero value makes connectPrinter and onDestroy stop the search.
     */
    private int searchMode;
    /**
     * 0 means idle, 1 or 2 means searching (copied from searchMode), 3 means waiting for a delayed
     * start, and any other value means stopped (the code sets 4). Only idle lets
     * scheduleDiscoveryRefresh begin a new cycle.
     */
    private int discoverState;
    /**
     * The state restored when a search is cancelled. It is set to 0 when an automatic search
     * starts, and to 4 once stopTask fires 1000 ms later or the search is stopped.
     */
    private int pendingState;
    /**
     * Found printers keyed by normalized shown name; a later result under the same key replaces
     * the earlier one. Cleared by every startDiscovery.
     */
    private final Map discoveredMap;
    /**
     * Rebuilt by each refreshList from the connected printer and discoveredMap, using the same
     * keys. updateFlags reads it.
     */
    private final Map printerMap;
    /**
     * The dialog shown most recently. checkGenuine and the cloud reply remove it before they show
     * a new one.
     */
    private AlertView alertView;
    /**
     * Set by refreshList only when the printer state is neither Connecting nor Disconnected.
     */
    private DzPrinterInfo connectedPrinter;
    private final Runnable checkConnectionRunnable;
    /**
     * Runs checkConnection when the 10-second connect timeout expires.
     */
    private final DelayedTask checkTask;
    private Runnable scheduledRunnable;
    private final Runnable stopRunnable;
    /**
     * Marks pendingState as 4 one second after an automatic search starts.
     */
    private final DelayedTask stopTask;
    /**
     * Orders the printers within one signal level by name, then by MAC.
     */
    private final Comparator printerComparator;

    /**
     * 构建打印机列表。
     * @param act 初始化打印机列表本身时用到的 Activity。
     * @param canChange 传给已连接打印机项的参数。
     * @param hasLegacy 保存的附加标记。
     * @param listener 由已连接打印机项回调。
     * @param readyListener 打印机由连接中变为已连接时被调用。
     */
    public PrinterListFragment(CmActivity act, boolean canChange, boolean hasLegacy, TagChange listener, ChildRegistrar readyListener) {
        // Only stores the arguments and builds tasks. Views, listeners and the first permission
        // check are set up later, from onCreateView.
        this.activity = act;
        this.showAll = canChange;
        this.enableLegacy = hasLegacy;
        this.connectListener = listener;
        this.readyListener = readyListener;
        this.connectedPrinter = null;
        this.printerMap = new HashMap();
        this.searchMode = 0;
        this.discoveredMap = new HashMap();
        this.checkConnectionRunnable = () -> checkConnection();
        this.checkTask = new DelayedTask(this.checkConnectionRunnable);
        this.scheduledRunnable = null;
        this.stopRunnable = new Runnable() {
            @Override
            public void run() {
                // Once this has run, a Cancelled progress no longer brings the list back to idle.
                pendingState = 4;
            }
        };
        this.stopTask = new DelayedTask(this.stopRunnable);
        this.discoverState = 0;
        this.pendingState = 0;
        this.printerComparator = (Comparator<PrinterAddressInfo>) (a, b) -> compareByRssi(a, b);
    }

    private void updateSwitcherIcon() {
        if (switcherImage == null) {
            return;
        }

        // The "on" icon stands for connectPreferBle being true.
        if (DzPrinterImpl.connectPreferBle) {
            switcherImage.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.icon_switcher_on));
        } else {
            switcherImage.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.icon_switcher_off));
        }
    }

    /**
     * 刷新打印机列表。
     */
    private void refreshList() {
        if (tipView != null) {
            // Hidden on every rebuild; showAuthTip below may show it again for some empty states.
            tipView.setVisibility(View.GONE);
        }

        // Connecting and Disconnected give no connected entry, so a printer that is still
        // connecting appears only as a search result.
        switch (DzPrinterManager.getPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            case Connected:
            default:
                connectedPrinter = DzPrinterManager.getPrinterInfo();
                break;
        }

        printerMap.clear();

        ItemsBuilder builder = new ItemsBuilder();
        if (connectedPrinter != null) {
            // The connected printer is also removed from discoveredMap under the same key, so it
            // is not listed twice. This removal lasts beyond this call.
            String name = StringUtils.normalizedKey(connectedPrinter.mDeviceName);
            printerMap.put(name, new PrinterEntry(connectedPrinter, PrinterType.Connected));
            discoveredMap.remove(name);
        }

        List<Searched> printers = new LinkedList<>();
        // Iterates in signal-level order; see sortPrinters.
        Iterator addressIterator = sortPrinters(new ArrayList(this.discoveredMap.values())).iterator();

        while(addressIterator.hasNext()) {
            PrinterAddressInfo addressInfo = (PrinterAddressInfo)addressIterator.next();
            DzPrinterInfo printerInfo = new DzPrinterInfo(addressInfo);
            // A saved connect time, matched by MAC, overrides the one built from the address info.
            String connectTime = findConnectTime(addressInfo.macAddress);
            if (!StringUtils.isEmpty(connectTime)) {
                printerInfo.mConnectTime = connectTime;
            }

            String searchedName = StringUtils.normalizedKey(addressInfo.shownName);
            printers.add(new Searched(printerInfo) {
                @Override
                public Integer getSignal(DzPrinterInfo printerInfo) {
                    // The signal is looked up in discoveredMap when it is read, so a newer result
                    // for the same name shows its RSSI.
                    return PrinterListFragment.this.getRssiByName(printerInfo.mDeviceName);
                }
            });
            printerMap.put(searchedName, new PrinterEntry(printerInfo, PrinterType.Searched));
        }

        if (connectedPrinter != null) {
            builder.beginGroup();
            // The connected group holds only this item. onSelect forwards to connectListener.
            builder.add(new Action(connectedPrinter, showAll) {
                @Override
                public void onSelect(DzPrinterInfo printerInfo) {
                    if (connectListener != null) {
                        connectListener.accept(printerInfo);
                    }

                }

                @Override
                public void onDisconnect() {
                    // Releases the printer and refreshes at once; the state message that follows
                    // refreshes the list again.
                    DzPrinterImpl.getInstance().release();
                    refreshList();
                }
            }, ItemMode.Customize);
            builder.endGroup();
        }

        Iterator printerIterator;
        // Found printers are all added. Only when none were found is one empty-state item chosen,
        // from the first unmet condition in order.
        if (!DzArrays.isEmpty(printers)) {
            printerIterator = printers.iterator();

            while(printerIterator.hasNext()) {
                Searched printer = (Searched)printerIterator.next();
                builder.add(printer, ItemMode.Customize);
            }
        } else if (Build.VERSION.SDK_INT >= 31) {
            // Example: on API 33 with scan/connect and BLUETOOTH granted but Bluetooth off, the
            // list shows the auth tip and the enable-Bluetooth message.
            if (!PermissionHelper.hasPermissions(this.activity, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"})) {
                builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_nearby_device_permission_for_use_priter), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!PermissionHelper.hasPermissions(this.activity, new String[]{"android.permission.BLUETOOTH"})) {
                builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!BluetoothUtils.isEnabled()) {
                this.showAuthTip();
                builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (this.connectedPrinter == null) {
                this.showAuthTip();
                builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_printer_empty_no_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            }
        } else if (!BluetoothUtils.isEnabled()) {
            // Below API 31 the order is Bluetooth on, Bluetooth permissions, location on, then
            // location permissions. Only the final no-printer case shows the auth tip.
            builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_bluetooth_for_use_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
        } else if (!PermissionHelper.hasPermissions(this.activity, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
            builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
        } else if (!LocationUtils.isLocationEnabled(this.activity)) {
            builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_location_for_search_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
        } else if (!PermissionHelper.hasPermissions(this.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
            builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_location_permission_for_search_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
        } else if (this.connectedPrinter == null) {
            this.showAuthTip();
            builder.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_printer_empty_no_printer), ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
        }

        // Items are replaced and the list redrawn; updateFlags then recomputes the static display
        // flags on PrinterInfoItem.
        this.adapter.setItems(builder);
        this.listView.refreshList();
        this.updateFlags();
    }

    /**
     * 更新打印机种类标识。见 {@link PrinterFlags}。
     *
     *
     * @return 标识位改变了吗？
     */
    private boolean updateFlags() {
        // Each known address type sets one bit; types other than 16, 20, 31 and 240 set none.
        byte flags = 0;
        Iterator entryIterator = this.printerMap.values().iterator();

        while(entryIterator.hasNext()) {
            PrinterEntry entry = (PrinterEntry)entryIterator.next();
            switch(entry.info.mDeviceAddrType) {
                case 16:
                    flags = (byte)(flags | 1);
                    break;
                case 20:
                    flags = (byte)(flags | 2);
                    break;
                case 31:
                    flags = (byte)(flags | 4);
                    break;
                case 240:
                    flags = (byte)(flags | 64);
            }
        }

        boolean bChanged = PrinterInfoItem.sShowAddressType;
        boolean aChanged = PrinterInfoItem.sShowSignal;
        // Example: one entry of type 16 and one of type 20 give flags 3, which has two bits, so
        // address types are shown. Two entries that are both type 31 give a single bit, so they
        // are hidden.
        PrinterInfoItem.sShowAddressType = BitUtils.countBits(flags) >= 2;
        PrinterInfoItem.sShowSignal = false;
        Iterator levelIterator = this.printerMap.values().iterator();

        while(levelIterator.hasNext()) {
            PrinterEntry entry = (PrinterEntry)levelIterator.next();
            // The signal column is shown as soon as any entry maps to level 0 or above. Entries
            // missing from discoveredMap pass a null RSSI.
            int level = PrinterAddressInfo.rssiToLevel6(this.getRssiByName(entry.info.mDeviceName));
            if (level >= 0) {
                PrinterInfoItem.sShowSignal = true;
                break;
            }
        }

        // True when either flag differs from its value before this call.
        return bChanged != PrinterInfoItem.sShowAddressType || aChanged != PrinterInfoItem.sShowSignal;
    }

    /** 取消导致显示加载框的任务。 */
    private void cancelCheckTask() {
        // Stops the pending 10-second timeout so checkConnection does not release the printer.
        checkTask.cancel();
    }

    /**
     * 延迟后开始搜索打印机。
     *
     * @param interval 延迟毫秒数，负数表示立即开始。
     */
    private void scheduleDiscoveryRefresh(long interval) {
        // Works only from idle. A searching, waiting or stopped list is left alone. A stopped list
        // returns to idle only through the onStop/onDestroy reset or a cancel within the first
        // second.
        if (!this.isIdle()) {
            return;
        }
        // State 3 makes isActive true at once, so onActionSelected labels the button stop-search
        // before the search really starts.
        discoverState = 3;
        // A stopRunnable left over from an earlier automatic search must not set pendingState to 4
        // for this cycle.
        stopTask.cancel();
        pendingState = 0;

        if (scheduledRunnable != null && listView != null) {
            // Keeps at most one delayed start pending.
            listView.removeCallbacks(scheduledRunnable);
        }
        this.scheduledRunnable = null;

        if (interval >= 0) {
            this.scheduledRunnable = () -> {
                // The search starts only if the state is still 3, so a stop during the delay wins.
                onScanTimeout();
            };
            if (listView != null) {
                listView.postDelayed(this.scheduledRunnable, interval);
            }
        } else {
            // A negative interval skips the wait; startDiscovery accepts state 3 because it is not
            // counted as scanning.
            startDiscovery(false);
        }
    }

    /** 检查搜索打印机所需的权限和功能。 */
    private void checkPermissions() {
        // The result arrives through the PermissionHelper2 callbacks and ends in onActionSelected.
        permissionFlow.requestPermissions((action, msg) -> onPermissionResult(action, msg));
    }

    /** 展示打印机未认证提示 */
    private void showAuthTip() {
        // The tip is shown only when this string resource parses as true.
        boolean tip = BoolValue.parseBooleanDefaultFalse(ResourceStrings.getString(StringIds.DzPrinterView_fang_wei_ren_zheng));
        if (tip && this.tipView != null) {
            this.tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * 权限获取结果处理。
     *
     * @param action 执行了什么操作
     * @param msg 执行结果描述
     */
    private void onPermissionResult(String action, String msg) {
        // Only the action is used; it sets the button and may start a search.
        this.onActionSelected(action);
    }

    /**
     *
     * 防伪验证。
     *
     * @param model 机型
     * @param sn 序列号
     */
    private void checkGenuine(String model, String sn) {
         // Both fields are required, and an empty model is reported first.
         if (StringUtils.isEmpty(model)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.dzp_printer_genuine_input_xinghao_null));
            return;
        } else if (StringUtils.isEmpty(sn)) {
             ActivityHelper.showToast(ResourceStrings.getString(StringIds.dzp_printer_genuine_input_sno_null));
            return;
        }

         String legacyNames = ResourceStrings.getString(StringIds.DzPrinter_legacy_printer_names);
         String supportNames = ResourceStrings.getString(StringIds.DzPrinter_support_printer_names);
         // Example: model "X1" and serial "123" give "X1-123". This must match one of the two name
         // lists from resources before the cloud is asked.
         String content = model + "-" + sn;
         if ((!BluetoothUtils.matchesPrinterName(content, legacyNames)) && !BluetoothUtils.matchesPrinterName(content, supportNames)) {
             // When called from the input dialog, alertView is that dialog; it is removed before
             // the unsupported-printer alert is shown.
             if (this.alertView.isShowing()) {
                 this.alertView.removeFromParent();
             }

             this.alertView = new AlertView((String)null, ResourceStrings.getString(StringIds.dzp_printer_genuine_no_support_printer), ResourceStrings.getString(StringIds.str_close), (String[])null, (String[])null, this.activity, AlertView.Style.Alert, null);
             this.showAlert(this.alertView);
        } else {
             this.queryPrinterModel(content);
        }
    }

    private void dismissProgress() {
         // Closes the loading dialog shown by connectPrinter.
         WaitDialogManager.getInstance().dismiss();
    }

    /**
     * Searches the saved printer records in order by MAC and returns the first match's time.
     * Returns null for an empty MAC, no records or no match.
     */
    private String findConnectTime(String macAddr) {
         if (StringUtils.isEmpty(macAddr)) {
            return null;
        } else {
             List<DzPrinterInfo> printers = DzPrinterInfo.getAllPrinterInfos();
             DzPrinterInfo printer;
             if (printers != null) {
                 Iterator printerIterator = printers.iterator();

                 while(printerIterator.hasNext()) {
                     printer = (DzPrinterInfo)printerIterator.next();
                     if (printer != null && StringUtils.equalsNullSafe(macAddr, printer.mDeviceAddress)) {
                         return printer.mConnectTime;
                     }
                 }
             }
             return null;
        }
    }

    /**
     * 根据标识取得发现的打印机对应的信号。
     *
     * @param printerName 打印机标识。
     * @return 对应的信号强度，未找到时为 null。
     */
    private Integer getRssiByName(String printerName) {
         // Uses the same normalized key as discoveredMap.
         PrinterAddressInfo p = (PrinterAddressInfo)discoveredMap.get(StringUtils.normalizedKey(printerName));
         return p == null ? null : p.rssi;
    }

    /**
     *
     * 绑定界面元素。
     * @param rootView 待解析的根布局。
     */
    private void bindViews(View rootView) {
        // Paired with unregisterListeners in onDestroy, using the same handler instances.
        this.registerListeners();
        tabLayout = rootView.findViewById(ViewIds.tabLayout);

        // The list and adapter must exist before refreshList below.
        listView = (DzListView)rootView.findViewById(ViewIds.lv_listview);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        adapter = new ItemsAdapter();
        listView.setAdapter(adapter);

        View switcherView = rootView.findViewById(ViewIds.listitem_switcher);
        switcherView.setOnClickListener((view) -> onSwitcherClick(view));
        switcherImage = (ImageView)switcherView.findViewById(ViewIds.img_switcher);
        updateSwitcherIcon();

        tipView = (AutoScaleTextView)tabLayout.findViewById(ViewIds.view_tip_content);
        tipView.setText(ResourceStrings.getString(StringIds.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener((v) -> onTipClick(v));

        // operationButton and tabLayout must be bound before checkPermissions, because its result
        // writes to both.
        operationButton = (AutoScaleTextView)tabLayout.findViewById(ViewIds.operation);
        operationButton.setOnClickListener((v) -> onOperationClick(v));

        // The first render uses the current printer state and whatever discoveredMap already
        // holds.
        refreshList();

        // checkPermissions needs permissionFlow.
        if (permissionFlow == null) {
            permissionFlow = new PermissionFlow();
        }
        checkPermissions();
    }

    /** 是否处于搜索已结束的状态？ */
    private boolean isStopped() {
         // True for any value outside 0 to 3; in practice that is 4.
         return this.discoverState != 0 && this.discoverState != 1 && this.discoverState != 2 && this.discoverState != 3;
    }

    /** 是否处于打印机搜索状态？*/
    private boolean isScanning() {
         // Only states 1 and 2 count, so waiting state 3 can still call startDiscovery.
         return this.discoverState == 1 || this.discoverState == 2;
    }

    /** 是否处于工作状态（等待或搜索）？ */
    private boolean isActive() {
         // States 1, 2 and 3; stopDiscoveryInternal acts only on these.
         return this.discoverState == 1 || this.discoverState == 2 || this.discoverState == 3;
    }

    /** 搜索等待超时之后执行的代码。 */
    private void onScanTimeout() {
        // A stop during the delay moves the state away from 3, and the search is skipped.
        if (this.discoverState == 3) {
            startDiscovery(false);
        }
    }

    /**
     * 点击某个列表项并连接打印机。
     */
    private void onItemClick(AdapterView parent, View v, int position, long id) {
            // Only Searched items connect. The connected group and empty items do nothing when
            // clicked.
            ActionItem item = ActionItem.getData(v);
            if (item instanceof Searched) {
                DzPrinterInfo printerInfo = ((Searched)item).info;
                // The connect runs 50 ms after the click.
                this.listView.postDelayed(() -> {
                    onConnectPrinter(printerInfo);
                }, 50L);
            }
    }

    /**
     * 连接指定的打印机。
     *
     * @param printerInfo 待连接的打印机。
     */
    private void onConnectPrinter(DzPrinterInfo printerInfo) {
            this.connectPrinter(printerInfo);
    }

    /**
     * 蓝牙方式切换开关事件处理。
     */
    private void onSwitcherClick(View view) {
         // The current printer is released and the list refreshed before the preference changes.
         DzPrinterImpl.getInstance().release();
         refreshList();

         // Example: when connectPreferBle is true, type 1 is saved, which sets connectPreferBle to
         // false. The icon changes only if the file was written.
         boolean bleType = DzPrinterImpl.connectPreferBle;
         if (saveBluetoothType(bleType ? 1 : 0)) {
             updateSwitcherIcon();
        }
    }

    /**
     * 防伪点击事件。
     */
    private void onTipClick(View view) {
        showGenuineInputDialog();
    }

    /**
     * 地理定位设置返回事件处理。
     */
    private void onLocationSettingsResult(int requestCode, int resultCode, Intent data) {
            // The whole check chain runs again whatever the result code is.
            this.checkPermissions();
    }

    /**
     * 蓝牙功能设置返回事件处理。
     */
    private void onBluetoothSettingsResult(int requestCode, int resultCode, Intent data) {
            // Re-runs every check, not only the Bluetooth one.
            this.checkPermissions();

    }

    /**
     * 应用权限设置返回事件处理。
     */
    private void onPermissionSettingsResult(int requestCode, int resultCode, Intent data) {
            // Re-runs every check after the app settings screen returns.
            this.checkPermissions();
    }

    /**
     *
     * 操作按钮的点击事件。
     */
    private void onOperationClick(View view) {
        String action = this.pendingAction;
        Intent intent;
        switch(action) {
            case "HasPermission":
                // While active this is a user stop that relabels the button "search again";
                // otherwise it starts a user search and relabels the button "stop".
                if (this.isActive()) {
                    this.stopDiscovery(true);
                    action = DzConfig.getString(StringIds.DzCommon_printer_btn_search_again);
                    this.operationButton.setText(action);
                } else {
                    startDiscovery(true);
                    action = ResourceStrings.getString(StringIds.dzp_printer_stop_discovery);
                    this.operationButton.setText(action);
                }
                break;
            case "Function_Location":
                // Each settings screen re-runs checkPermissions when it returns, and that updates
                // the button again.
                intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                this.activity.startActivityWithCallback(intent, (requestCode, resultCode, data) -> {
                    onLocationSettingsResult(requestCode, resultCode, data);
                });
                break;
            case "Permission_Bluetooth_Scan":
            case "Permission_Location":
            case "Permission_Bluetooth":
                PermissionHelper.openAppSettings(this.activity, (requestCode, resultCode, data) -> {
                    onPermissionSettingsResult(requestCode, resultCode, data);
                });
                break;
            case "Function_Bluetooth":
                intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                this.activity.startActivityWithCallback(intent, (requestCode, resultCode, data) -> {
                    onBluetoothSettingsResult(requestCode, resultCode, data);
                });
                break;
            default:
                break;
        }

    }

    /**
     * 连接超时时执行：未连上则释放打印机，并关闭加载框。
     */
    private void checkConnection() {

            // When the 10 seconds pass in any state other than Connected or Connected2, the
            // printer is released. The dialog is closed either way.
            if (DzPrinterManager.getPrinterState() != IDzPrinter.PrinterState.Connected && DzPrinterManager.getPrinterState() != IDzPrinter.PrinterState.Connected2) {
                DzPrinterImpl.getInstance().release();
            }

            this.dismissProgress();
    }

    /**
     *
     * 先按显示名称、再按地址比较两个打印机。
     */
    private static int compareByRssi(PrinterAddressInfo l, PrinterAddressInfo r) {
         // Signal is not used. Names are compared case-insensitively and null-safely, and the MAC
         // breaks ties.
         int ret = StringUtils.compareNullSafeIgnoreCase(l.shownName, r.shownName);
         if (ret == 0) {
            ret = StringUtils.compareNullSafeIgnoreCase(l.macAddress, r.macAddress);
        }
        return ret;
    }

    /** 处理连接执行中、执行结束的消息。 */
    private boolean handleCommand(Message msg) {
                // 92 starts the 10-second timeout. 93 cancels it and closes the dialog. Other
                // messages are ignored.
                switch (msg.what) {
                    case 92:
                        this.startTimeoutCheck();
                        break;
                    case 93:
                        this.cancelCheckTask();
                        this.dismissProgress();
                }
        return true;
    }

    protected void unregisterListeners() {
        // Must mirror registerListeners with the same handlers so no message reaches a destroyed
        // list.
        DzPrinterManager.piPrinterChanged.unregister(this.stateHandler);
        DzPrinterManager.piDiscovery.unregister(this.discoveryHandler);
        DzPrinterManager.piConnect.unregister(this.commandHandler);
    }

    /**
     * 显示防伪认证对话框。
     */
    private void showGenuineInputDialog() {
            // The model field is added as a header first and the serial field second.
            EditText editText_xh = new EditText(activity);
            ViewUtils.setupEditText(editText_xh, ResourceStrings.getString(StringIds.dzp_printer_genuine_input_xinghao), null, false);

            EditText editText_sn = new EditText(activity);
            ViewUtils.setupEditText(editText_sn, ResourceStrings.getString(StringIds.dzp_printer_genuine_input_sno), null, false);

            this.alertView = new AlertView(ResourceStrings.getString(StringIds.dzp_printer_genuine_fang_wei_title), ResourceStrings.getString(StringIds.dzp_printer_genuine_fang_wei_message), ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, (String[])null, this.activity, AlertView.Style.Alert, (object, position) -> {
                // Note the argument order: serial first, then model.
                this.onGenuineInputConfirmed(editText_sn, editText_xh, object, position);
            });
            this.alertView.addHeaderView(editText_xh);
            this.alertView.addHeaderView(editText_sn);
            this.showAlert(this.alertView);
    }

    /**
     * Any search this list started is stopped first, so scanning does not run alongside
     * connecting. Arguments that are not a DzPrinterInfo are ignored after that.
     */
    public void connectPrinter(Object connectedPrinter) {
         if (searchMode != 0) {
            stopDiscovery(true);
        }
        if (connectedPrinter instanceof DzPrinterInfo) {
            DzPrinterInfo info = (DzPrinterInfo) connectedPrinter;
            // The connect time is set before connecting; findConnectTime reads saved times on
            // later refreshes.
            info.setConnectTimeToNow();
            DzPrinterManager.connect(info, DzPrinterManager.DzConnectCause.Manual);

            WaitDialogManager.getInstance().showLoadingDialog(this.activity, ResourceStrings.getString(StringIds.dzp_printer_state_connecting), false);
            // Type 20 always starts the timeout. Type 16 starts it only with bond state 12. Type
            // 31 starts it with bond state 12 or when BLE is supported. Otherwise the dialog stays
            // until a state change or message 93 closes it.
            int type = info.mConnectType;
            if (type == 20) {
                this.startTimeoutCheck();
            } else if (type == 16) {
                if (BluetoothUtils.getBondState(info.mDeviceAddress) == 12) {
                    this.startTimeoutCheck();
                }
            } else if (type == 31) {
                if (BluetoothUtils.getBondState(info.mDeviceAddress) == 12) {
                    this.startTimeoutCheck();
                } else if (DzPrinterImpl.isBleSupported()) {
                    this.startTimeoutCheck();
                }
            }

        }
    }

    /** 重置连接超时定时器。 */
    private void startTimeoutCheck() {
         // Calls checkConnection after 10 000 ms unless cancelCheckTask runs first.
         checkTask.schedule(10000L);
    }

    /**
     * 设置状态为指定状态。
     * @param state 待设置的状态值。
     */
    private void setDiscoverState(int state) {
         discoverState = state;
    }

    /**
     * 保存蓝牙的连接类型。
     *
     * @param type 连接类型，0 或 1。
     * @return 保存成功了吗？
     */
    private boolean saveBluetoothType(int type) {
        // The file path is the external files dir for the app path, then
        // BluetoothType/BluetoothConnectType.bin. Nothing is written, and false is returned, when
        // the BluetoothType directory does not exist.
        String dir = ResourceStrings.getString(StringIds.DzCommon_app_path);
        dir = Objects.requireNonNull(activity.getExternalFilesDir(dir)).getAbsolutePath();
        dir = FileUtils.withTrailingSlash(dir);
        dir = dir + "BluetoothType";
        if (FileUtils.exists(dir)) {
            String fileName = FileUtils.withTrailingSlash(dir) + "BluetoothConnectType.bin";
            if (FileUtils.writeText(fileName, String.valueOf(type))) {
                // Type 0 means prefer BLE and 1 means do not; the flag changes only after the
                // write succeeds.
                DzPrinterImpl.connectPreferBle = (type == 0);
                return true;
            }
        }
        return false;
    }

    /**
     * 显示一个提示对话框。
     *
     * @param alertView 待显示的对话框。
     */
    private void showAlert(AlertView alertView) {
        // Shown inside the fragment's root view when the view exists, otherwise on its own.
        if (this.getView() != null) {
            alertView.showIn((ViewGroup)this.getView().getRootView());
        } else {
            alertView.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews also registers listeners, renders the list and starts the permission check.
        View view = inflater.inflate(LayoutRes.layout_printer_list_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered first, so that no state or discovery message arrives during the teardown
        // below.
        unregisterListeners();
        stopTask.cancel();
        // Only a search this list started is stopped.
        if (searchMode != 0) {
            stopDiscovery(true);
        }
        // Both states return to idle for any later reuse.
        pendingState = 0;
        discoverState = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Acts only when active: it sends the printer a stop, sets state 4 and re-runs the
        // permission check.
        stopDiscovery(true);
        // A stopped list is reset to idle so a later successful check can schedule a search again.
        if (this.isStopped()) {
            stopTask.cancel();
            pendingState = 0;
            discoverState = 0;
        }
    }

    protected void registerListeners() {
        DzPrinterManager.piPrinterChanged.register(stateHandler);
        DzPrinterManager.piDiscovery.register(discoveryHandler);
        DzPrinterManager.piConnect.register(commandHandler);
    }

    /**
     * 打印机连接状态从一个状态到另外一个状态的改变时被调用。
     *
     * @param fromState 原状态。
     * @param toState 新状态。
     */
    private void onPrinterStateChanged(IDzPrinter.PrinterState fromState, IDzPrinter.PrinterState toState) {
            // Unknown state indexes give null and are ignored.
            if (fromState != null && toState != null) {
                if (toState == IDzPrinter.PrinterState.Connected || toState == IDzPrinter.PrinterState.Connected2) {
                    this.cancelCheckTask();
                    this.dismissProgress();
                    // The ready callback fires only when the printer comes from Connecting, not on
                    // Connected to Connected2.
                    if (fromState == IDzPrinter.PrinterState.Connecting && this.readyListener != null) {
                        this.readyListener.onReady();
                    }
                } else if (toState == IDzPrinter.PrinterState.Disconnected) {
                    this.cancelCheckTask();
                    this.dismissProgress();
                }

                // Connecting to Connected or Connected2, and Connected to Connected, schedule a
                // search 100 ms later; this happens only when idle.
                switch (fromState) {
                    case Connecting:
                        switch (toState) {
                            case Connected:
                            case Connected2:
                                this.scheduleDiscoveryRefresh(100L);
                            default:
                                return;
                        }
                    case Connected:
                        if (toState == IDzPrinter.PrinterState.Connected) {
                            this.scheduleDiscoveryRefresh(100L);
                        }
                    default:
                }
            }

    }

    /**
     * 开始搜索打印机。
     *
     * @param user 搜索由用户发起？还是自动的？
     */
    private void startDiscovery(boolean user) {
        // Ignored while in state 1 or 2. Idle, waiting and stopped states all start a search.
        if (!this.isScanning()) {
            this.searchMode = user ? 2 : 1;
            // The state equals searchMode: 1 for automatic, 2 for user.
            this.discoverState = this.searchMode;

            if (user) {
                ActivityHelper.showToast(StringIds.dzp_toast_discovery_started);
            }

            // Old results are cleared and the list redrawn before new results arrive.
            discoveredMap.clear();
            this.refreshList();

            DzPrinterImpl.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);

            // Only automatic searches arm stopTask; a user search leaves pendingState unchanged.
            if (!user) {
                this.pendingState = 0;
                this.stopTask.schedule(1000L);
            }
        }
    }

    /**
     * 停止搜索打印机。
     *
     * @param user 搜索由用户发起？还是自动的？
     */
    private void stopDiscovery(boolean user) {
            // Always a plain stop that moves to state 4; only the Cancelled progress restores
            // pendingState.
            this.stopDiscoveryInternal(user, false);
    }

    /**
     * 停止搜索打印机。
     *
     * @param user 搜索由用户手动停止？还是自动停止的？
     * @param checkOpenLocation 为 true 时恢复到 pendingState 记录的状态。
     */
    private void stopDiscoveryInternal(boolean user, boolean checkOpenLocation) {
            // Idle and stopped states are ignored.
            if (this.isActive()) {

                if (this.scheduledRunnable != null && this.listView != null) {
                    this.listView.removeCallbacks(this.scheduledRunnable);
                }

                this.scheduledRunnable = null;

                // Automatic stops send no stop to the printer instance.
                if (user) {
                    DzPrinterImpl.getInstance().stopDiscovery(131072);
                }

                this.searchMode = 0;
                if (checkOpenLocation == true) {
                    // Example: a cancel within the first second of an automatic search restores 0
                    // (idle); a later cancel restores 4.
                    this.discoverState = this.pendingState;
                } else {
                    this.discoverState = 4;
                }

                if (this.discoverState == 4) {
                    this.stopTask.cancel();
                    this.pendingState = 4;
                }

                // Every stop re-runs the checks. When they pass, onActionSelected schedules a new
                // wait-then-search only if the state is idle.
                this.checkPermissions();
            }
    }

    /**
     *
     * 执行相应的操作用于后续的权限获取。
     *
     *
     * @param action 操作类型。
     */
    private void onActionSelected(String action) {
        this.pendingAction = action;

        // When a check fails during a running scan, the printer instance gets the same stopDiscovery
        // call that stopDiscoveryInternal makes for a user stop.
        if (!StringUtils.equalsNullSafe(action, "HasPermission") && this.isScanning()) {
            DzPrinterImpl.getInstance().stopDiscovery(131072);
        }

        String text = "";
        switch(action) {
            case "HasPermission":
                // Example: when idle, scheduling sets state 3, isActive becomes true and the
                // button reads stop-search. When stopped (4), scheduling is refused and the button
                // reads search-again.
                this.scheduleDiscoveryRefresh(50L);
                if (this.isActive()) {
                    text = ResourceStrings.getString(StringIds.dzp_printer_stop_discovery);
                } else {
                    text = DzConfig.getString(StringIds.DzCommon_printer_btn_search_again);
                }
                break;
            case "Function_Location":
                text = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_location_function);
                break;
            case "Permission_Bluetooth_Scan":
                text = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case "Function_Bluetooth":
                text = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_function);
                break;
            case "Permission_Location":
                text = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_location_permission);
                break;
            case "Permission_Bluetooth":
                text = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            default:
                break;
        }

        // An unknown action leaves the text empty, hides the tab area and skips the refresh.
        if (!StringUtils.isEmpty(text)) {
            this.tabLayout.setVisibility(View.VISIBLE);
            this.operationButton.setText(text);
            this.refreshList();
        } else {
            this.tabLayout.setVisibility(View.GONE);
        }

    }

    /**
     *
     * 处理连接状态改变的消息。
     */
    private void onConnectionChanged() {
        this.refreshList();

    }

    /**
     * 防伪对话框中的某一项被选中时被调用。
     *
     * @param serialInput 序列号输入框。
     * @param modelInput 型号输入框。
     * @param object 被点击的对象。
     * @param position 被点击的按钮序号，-1 表示取消。
     */
    private void onGenuineInputConfirmed(EditText serialInput, EditText modelInput, Object object, int position) {
        // -1 is cancel and does nothing; any other position counts as confirm.
        switch(position) {
            case -1:
                break;
            case 0:
            default:
                WindowUtils.hideSoftInput(serialInput);
                String model = StringUtils.removeWhitespace(modelInput.getText().toString());
                // Example: "AB——12" becomes "AB-12" after whitespace is removed.
                if (!StringUtils.isEmpty(model) && model.contains("——")) {
                    model = model.replace("——", "-");
                }
                String serial = StringUtils.removeWhitespace(serialInput.getText().toString());

                PrinterListFragment.this.checkGenuine(model, serial);
        }

    }

    /**
     * 当前是否处于空闲状态呢？
     */
    private boolean isIdle() {
         // Only state 0; stopped state 4 is not idle.
         return this.discoverState == 0;
    }

    /**
     * 处理打印机列表变更的消息。
     *
     * @param info 移除的打印机信息。
     */
    private void onPrinterRemoved(PrinterAddressInfo info) {
       if (info == null) {
            return;
        }
       // Uses the same normalized key as onPrinterFound. The connected printer is not in
       // discoveredMap, so removing its name changes nothing.
       String removeKey = StringUtils.normalizedKey(info.shownName);
       if (discoveredMap.containsKey(removeKey)) {
            // Iterates a copy while removing from the live maps.
            Map<String, PrinterAddressInfo> cPrinters = new HashMap(discoveredMap);
           for (Object key : cPrinters.entrySet()) {
               Map.Entry entry = (Map.Entry) key;
               String itemKey = (String) entry.getKey();
               if (StringUtils.equalsNullSafe(itemKey, removeKey)) {
                   printerMap.remove(itemKey);
                   discoveredMap.remove(itemKey);
                   break;
               }
           }
           // Redrawn only when something was removed.
           refreshList();
        }

    }

    /**
     * 处理打印机连接断开的消息。
     */
    private void onDisconnected() {
         refreshList();
    }

    /**
     * 处理搜索到打印机的消息。
     *
     * @param address 搜索到的打印机地址信息。
     */
    private void onPrinterFound(PrinterAddressInfo address) {
         if (address == null) {
                return;
            }
            // Devices with the same normalized shown name share one entry, and a later one
            // replaces the earlier.
            String name = StringUtils.normalizedKey(address.shownName);
            PrinterAddressInfo newAddr;
            // WiFi results are kept as they are. Other results get their type from the shown name,
            // and a name with no known type is dropped.
            if (address.addressType == IDzPrinter.AddressType.WiFi) {
                newAddr = address;
            } else {
                switch(BluetoothUtils.getPrinterType(address.shownName)) {
                    case BLE:
                        newAddr = new PrinterAddressInfo(address, IDzPrinter.AddressType.BLE);
                        break;
                    case Dual:
                        newAddr = new PrinterAddressInfo(address, IDzPrinter.AddressType.DUAL);
                        break;
                    case LSPP:
                    case SPP:
                        newAddr = new PrinterAddressInfo(address, IDzPrinter.AddressType.SPP);
                        break;
                    default:
                        return;
                }
            }

        if (discoveredMap.containsKey(name)) {
             PrinterAddressInfo present = (PrinterAddressInfo) discoveredMap.get(name);
            // 已有非 BLE 记录时，BLE 结果沿用已有记录，只更新信号强度。
            if (newAddr.addressType2 == IDzPrinter.AddressType.BLE && present != null && present.addressType2 != IDzPrinter.AddressType.BLE) {
                Integer rssi;
                if (address.rssi == null) {
                    // With no RSSI in the new result, the stored one for that name is kept.
                    rssi = getRssiByName(newAddr.shownName);
                } else {
                    rssi = address.rssi;
                }
                newAddr = new PrinterAddressInfo(present, rssi);
            }
        }

             // Stored and shown at once; each found printer causes a full list rebuild.
             this.discoveredMap.put(name, newAddr);
             refreshList();

    }

    /**
     * 按信号等级分组（等级 3、2、1 依次在前），组内再排序。
     */
    private List sortPrinters(List printers) {
            // Null or empty input gives an empty list.
            LinkedList<PrinterAddressInfo> ret = new LinkedList();
            if (DzArrays.isEmpty(printers)) {
                return ret;
            } else {
                Map<Integer, List<PrinterAddressInfo>> powerMap = new HashMap();
                Iterator printerIterator = printers.iterator();

                while(printerIterator.hasNext()) {
                     PrinterAddressInfo p = (PrinterAddressInfo)printerIterator.next();
                     // Groups printers by signal level, keeping their input order within each
                     // group.
                     Integer level = p.getSignalLevel();
                     if (powerMap.containsKey(level)) {
                         List<PrinterAddressInfo> list = (List) powerMap.get(level);
                         if (DzArrays.isEmpty(list)) {
                            list = new ArrayList();
                        }
                        ((List)list).add(p);
                    } else {
                         List<PrinterAddressInfo> list = new ArrayList();
                        list.add(p);
                        powerMap.put(level, list);
                    }
                }

                // Levels are emitted 3, then 2, then 1. Example: levels [2, 3, 2] give the level-3
                // printer first, then the two level-2 printers by name.
                if (powerMap.containsKey(3)) {
                     List<PrinterAddressInfo> item = powerMap.get(3);
                     if (item != null) {
                        item.sort(printerComparator);
                        ret.addAll(item);
                     }
                }

                if (powerMap.containsKey(2)) {
                    List<PrinterAddressInfo> item = powerMap.get(2);
                    if (item != null) {
                        item.sort(printerComparator);
                        ret.addAll(item);
                    }
                }

                if (powerMap.containsKey(1)) {
                    List<PrinterAddressInfo> item = powerMap.get(1);
                    if (item != null) {
                        item.sort(printerComparator);
                        ret.addAll(item);
                    }
                }

                return ret;
            }
    }

    /**
     * 查询打印机信息，验证是否为正品。
     *
     * @param sno 型号与序列号的组合。
     */
    private void queryPrinterModel(String sno) {
            Map<String, String> params = new HashMap<>();
            // Sent as the "sno" query parameter of a GET to the cloud URL plus "/api/pinfo".
            params.put("sno", sno);

            try {

                    RequestMethod method = RequestMethod.GET;

                    Request<String> request = NoHttp.createStringRequest(LoginManager.sCloudURL + "/api/pinfo", method);
                    RequestHelper.configure(request, true);
                    if (params.size() > 0) {
                        request.add(params);
                    }

                    // Network only, so no cached answer is used.
                    request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

                    // A one-thread queue is made for each query and stopped in onFinish.
                    final RequestQueue queue = NoHttp.newRequestQueue(1);
                    queue.add(1, request, new OnResponseListener<String>() {
                        @Override
                        public void onStart(int what) {
                        }

                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            // Only a 200 response whose JSON has a "statusCode" key shows an alert:
                            // status 0 with the printer's info the right-printer one, any other the
                            // wrong-printer one. Other responses show nothing, and parse errors are
                            // only printed.
                            if (response != null && response.responseCode() == 200) {
                                try {

                                        JSONObject jsonObject = (JSONObject) JSON.parseObject((String) response.get());
                                        if (jsonObject == null || !jsonObject.containsKey("statusCode")) {
                                            return;
                                        }

                                         if (alertView != null && alertView.isShowing()) {
                                                alertView.removeFromParent();
                                            }
                                        alertView = new AlertView(null, ResourceStrings.getString(jsonObject.getIntValue("statusCode") == 0 && jsonObject.getJSONObject("resultInfo") != null ? StringIds.dzp_printer_genuine_right_printer : StringIds.dzp_printer_genuine_wrong_printer), ResourceStrings.getString(StringIds.str_close), null, null, activity, AlertView.Style.Alert, null);
                                        showAlert(alertView);

                                } catch (Throwable e) {
                                       e.printStackTrace();

                                }
                            }

                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                             // A failed request removes the dialog on screen and shows no message.
                             if (alertView != null && alertView.isShowing()) {
                                 alertView.removeFromParent();
                             }
                        }

                        @Override
                        public void onFinish(int what) {
                            // Runs after success or failure and stops this query's queue.
                            queue.stop();
                        }
                    });
            } catch (Throwable e) {
                 e.printStackTrace();
            }
    }

    /**
     * Pairs a printer's info with its role in the list; refreshList fills printerMap with these.
     */
    static class PrinterEntry {
        final DzPrinterInfo info;
        final PrinterType type;

        PrinterEntry(DzPrinterInfo info, PrinterType type) {
            this.info = info;
            this.type = type;
        }
    }

    enum PrinterType {
        Connected,
        History,
        Bonded,
        Searched
    }
}
