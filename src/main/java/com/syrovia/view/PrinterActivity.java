/*
 * Shows a screen listing the currently connected printer and the printers found by discovery, and
 * lets the user connect to one of them. onPostCreate builds the extra views, registers three
 * message handlers with DzPrinterManager and starts the permission chain; each permission result
 * relabels the operation button and, when all checks pass, schedules an automatic discovery.
 * Discovery messages add entries to or remove entries from searchedPrinters, and each change
 * rebuilds the whole list through rebuildPrinterList, which also recomputes two static display
 * flags on the list items. Tapping a searched entry goes through onOk, which stops discovery,
 * connects, shows a waiting dialog and may arm a 10 second timeout. discoveryState and
 * pendingState are shared by every path and decide whether a new automatic discovery may begin.
 */
package com.syrovia.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.BoolValue;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.WaitDialogManager;
import com.syrovia.common.LocationUtils;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.PermissionHelper2;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.GenuinePrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.ExtendedPrinter.PrinterAddressInfo;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.menu.EmptyItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ItemsAdapter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import network.RequestHelper;
import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

/**
 * List-view handler for the printer screen; it is also the click listener of its own list, and it
 * is created only through open().
 */
public class PrinterActivity extends ListViewHandler implements AdapterView.OnItemClickListener {
    private LinearLayout tabLayout;
    private TextView tipView;
    private TextView operationView;
    /**
     * Last result of the permission chain: "HasPermission" or one of the five failure codes
     * produced by PermissionChecker2; the operation button's click handler switches on it, and it
     * stays null until the first check reports back.
     */
    private String permissionState;
    private ImageView switcherImage;
    /**
     * Created in onPostCreate before the first requestPermissionCheck call, which dereferences it.
     */
    private PermissionChecker2 permissionChecker;

    /**
     * The input dialog built by showGenuineDialog1; the server reply, a failed request or an
     * unsupported name removes it from its parent.
     */
    private AlertView alertView;

    /**
     * List item whose signal strength is looked up by device name in searchedPrinters, so it shows
     * the last rssi reported by discovery.
     */
    protected class PrinterInfoItem extends items.PrinterInfoItem {
        PrinterInfoItem(DzPrinterInfo info) {
            this(info, false);
        }

        PrinterInfoItem(DzPrinterInfo info, boolean addCustomId) {
            super(info, addCustomId);
        }

        @Override
        protected Integer getSignalStrength() {
            // Yields null when the name is not among the searched printers or its rssi is null.
            return PrinterActivity.this.getSignal(printerInfo.mDeviceName);
        }
    }

    public interface PrinterSelectListener {
        void onPrinterSelected(DzPrinterInfo info);
    }

    /**
     * Assigned in onPostCreate before the first rebuildPrinterList, which fills it with a fresh
     * ItemsBuilder each time.
     */
    private ItemsAdapter menuAdapter;

    /**
     * Set by rebuildPrinterList: null while the manager reports Connecting or Disconnected,
     * otherwise the manager's current printer.
     */
    private DzPrinterInfo connectedPrinter = null;
    /**
     * Keyed by the normalized device name and cleared and refilled by every rebuildPrinterList;
     * updateConnectTypes reads it and removePrinter drops single keys.
     */
    private final Map printerItems = new HashMap<String, PrinterEntry>();

    /**
     * Pairs a printer's info with the list group it was placed in; rebuildPrinterList tags entries
     * as Connected or Searched.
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

    /**
     * 0 when no discovery is running, 2 for a discovery the user started, 1 for an automatic one;
     * onOk and onPrevDestroy force a stop only when it is non-zero.
     */
    private int discoveryMode = 0;

    /**
     * Results of the current discovery, keyed by normalizedKey of the shown name, so reports with
     * the same name overwrite each other; cleared at every startDiscovery.
     */
    private final Map searchedPrinters = new HashMap<String, PrinterAddressInfo>();

    /**
     * Static so that open() can set it before the handler instance exists; the connected printer's
     * Action item forwards its select callback here.
     */
    private static PrinterSelectListener _selectListener;

    /**
     * Set by open() and passed to the connected printer's Action item on every rebuild.
     */
    private static boolean _genuineMode;

    /**
     * Codes 11, 12 and 13 are handled the same way: arg1 and arg2 carry the old and new state
     * indices.
     */
    private final Handler printerStateHandler = MessageHandlers.create(new Handler.Callback() {
        // Coalesces bursts: only the first state message schedules a refresh 100 ms later, and
        // later messages inside that window run only handleStateChange; for example, three state
        // messages within 40 ms give a single list rebuild.
        boolean needRefresh = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                case 12:
                case 13:
                    handleStateChange(IDzPrinter.PrinterState.fromIndex(msg.arg1), IDzPrinter.PrinterState.fromIndex(msg.arg2));
                    if (!needRefresh) {
                        needRefresh = true;
                        MessageHandlers.getMainHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Both branches end in rebuildPrinterList, which itself reads the
                                // manager's state to decide whether a connected printer is shown.
                                if (DzPrinterManager.getCurrentPrinter() == null) {
                                    onDisconnectRefresh();
                                } else {
                                    switch (DzPrinterManager.getPrinterState()) {
                                        case Connecting:
                                        case Disconnected:
                                            onDisconnectRefresh();
                                            break;
                                        default:
                                            refreshList();
                                            break;
                                    }
                                }

                                needRefresh = false;
                            }
                        }, 100);
                    }

                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * Code 81 marks discovery as running, 82 adds the device in msg.obj, 83 stops, 84 reacts to a
     * progress value and 85 removes the device in msg.obj; every message is consumed.
     */
    private final Handler discoveryHandler = MessageHandlers.create(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 81:
                    // 3 is DISCOVERY_RUNNING: isStarting becomes false, so a later startDiscovery
                    // is no longer blocked, while isDiscovering stays true.
                    setDiscoveryState(3);
                    if (operationView != null) {
                        operationView.setText(ResourceStrings.getString(StringIds.dzp_printer_stop_discovery));
                    }
                    break;
                case 82:
                    addSearchedPrinter((PrinterAddressInfo) msg.obj);
                    break;
                case 83:
                    stopDiscovery(false);
                    break;
                case 84:
                    // Cancelled ends with allAddressFound true, so the state becomes pendingState
                    // rather than FINISHED; Failed and Timeout finish the discovery, and any other
                    // progress value is ignored.
                    if (msg.obj instanceof IDzPrinter.GeneralProgress) {
                        switch ((IDzPrinter.GeneralProgress) msg.obj) {
                            case Cancelled:
                                stopDiscoveryInternal(false, true);
                                break;
                            case Failed:
                            case Timeout:
                                stopDiscovery(false);
                                break;
                        }
                    }
                    break;
                case 85:
                    removePrinter((PrinterAddressInfo) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Code 92 arms the 10 second connect timeout; code 93 cancels it and closes the waiting
     * dialog.
     */
    private final Handler reconnectHandler = MessageHandlers.create(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 92:
                    scheduleTimeout();
                    break;
                case 93:
                    cancelRefresh();
                    refreshStatus();
                    break;
            }
            return true;
        }
    });

    /**
     * Runs when the connect timeout expires without being cancelled: unless the printer reached
     * Connected or Connected2 it is released, and the waiting dialog is closed in either case.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (DzPrinterManager.getPrinterState() != IDzPrinter.PrinterState.Connected
                    && DzPrinterManager.getPrinterState() != IDzPrinter.PrinterState.Connected2) {
                DzPrinterImpl.getInstance().release();
            }
            refreshStatus();
        }
    };

    /**
     * Armed by scheduleTimeout from onOk or code 92, and cancelled by code 93 or when
     * handleStateChange sees Connected, Connected2 or Disconnected.
     */
    private final DelayedTask refreshTimer = new DelayedTask(refreshTask);

    /**
     * Holds the runnable that startDiscoveryDelayed posts on the list view; both
     * startDiscoveryDelayed and stopDiscoveryInternal remove it before replacing or clearing it.
     */
    private Runnable pendingStopTask = null;

    /**
     * Fires 1 s after an automatic start. It decides what a later Cancelled leads to: a Cancelled
     * at 500 ms leaves pendingState at IDLE, so the next permission check can restart discovery,
     * while one after 1 s yields FINISHED and no automatic restart.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            pendingState = DISCOVERY_FINISHED;
        }
    };

    private final DelayedTask timeoutTimer = new DelayedTask(timeoutTask);

    /**
     * Lifecycle: IDLE, then RUNNING while a delayed start is pending, then PREPARE (automatic) or
     * DISCOVERING (forced), back to RUNNING on code 81, and FINISHED or pendingState after a stop;
     * only onPrevDestroy and onStop return it to IDLE from FINISHED.
     */
    private int discoveryState = 0;
    private static final int DISCOVERY_IDLE = 0;
    private static final int DISCOVERY_PREPARE = 1;
    private static final int DISCOVERY_DISCOVERING = 2;
    private static final int DISCOVERY_RUNNING = 3;
    private static final int DISCOVERY_FINISHED = 4;

    /**
     * Target state for a stop caused by Cancelled; reset to IDLE on each automatic start and set
     * to FINISHED by timeoutTask or by a finishing stop.
     */
    private int pendingState = 0;

    /**
     * Order matters: the views and menuAdapter must exist before rebuildPrinterList touches them,
     * and permissionChecker must exist before requestPermissionCheck dereferences it.
     */
    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);

        // 显示提示
        tabLayout = (LinearLayout) inflater.inflate(LayoutRes.tabbar_printer, null).findViewById(ViewIds.tabLayout);

        LinearLayout layout = (LinearLayout) this.activity.getTitleRoot().findViewById(ViewIds.listviewLayout);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.BOTTOM;
        // The bottom margin is 40 dp converted to pixels; for example, a density of 3.0 gives 120
        // px.
        p.setMargins(0, 0, 0, (int) (com.syrovia.common.ViewUtils.getDensity(this.activity) * 40.0F));
        layout.addView(tabLayout, p);

        // 切换蓝牙按钮
        RelativeLayout tabSwitch = (RelativeLayout) inflater.inflate(LayoutRes.option_bluetooth_switcher, null).findViewById(ViewIds.bluetooth_switcher_view);

        FrameLayout layout2 = (FrameLayout) this.activity.getTitleRoot().findViewById(ViewIds.title_main);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.gravity = Gravity.RIGHT;
        layout2.addView(tabSwitch, p2);

        switcherImage = (ImageView) tabSwitch.findViewById(ViewIds.img_switcher);
        updateSwitcherIcon();
        LinearLayout switchLayout = (LinearLayout) tabSwitch.findViewById(ViewIds.ll_switcher_layout);
        // Each tap releases the printer and toggles the preference. With connectPreferBle true,
        // type is 1, the file gets "1" and the preference becomes false; if saving fails,
        // preference and icon stay as they were, but the printer has already been released.
        switchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DzPrinterImpl.getInstance().release();

                rebuildPrinterList();

                int type = DzPrinterImpl.connectPreferBle ? 1 : 0;
                if (saveBluetoothType(type)) {
                    updateSwitcherIcon();
                }
            }
        });


        // Hidden at first; rebuildPrinterList shows it only when the resource flag parses as true
        // and no printer is listed.
        tipView = (TextView) tabLayout.findViewById(ViewIds.view_tip_content);
        tipView.setText(ResourceStrings.getString(StringIds.dzp_printer_genuine_no_printer));
        tipView.setVisibility(View.GONE);
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGenuineDialog1();
            }
        });

        operationView = (TextView) tabLayout.findViewById(ViewIds.operation);
        // Acts on the last permission result: with all permissions granted it toggles discovery;
        // for a missing permission it opens the app settings, for a disabled function the matching
        // system screen, and each returns to a fresh permission check.
        operationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (permissionState) {
                    case "HasPermission":
                        if (isDiscovering()) {
                            stopDiscovery(true);
                            String btnText = DzConfig.getString(StringIds.DzCommon_printer_btn_search_again);
                            operationView.setText(btnText);
                        } else {
                            startDiscovery(true);
                            String btnText = ResourceStrings.getString(StringIds.dzp_printer_stop_discovery);
                            operationView.setText(btnText);
                        }
                        break;
                    case "Permission_Bluetooth_Scan":
                    case "Permission_Bluetooth":
                        PermissionHelper.openAppSettings(activity, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                requestPermissionCheck();
                            }
                        });
                        break;
                    case "Permission_Location":
                        PermissionHelper.openAppSettings(activity, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                requestPermissionCheck();
                            }
                        });
                        break;

                    case "Function_Bluetooth":
                        //开启蓝牙
                        Intent intent2 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        activity.startActivityWithCallback(intent2, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                requestPermissionCheck();
                            }
                        });
                        break;
                    case "Function_Location":
                        //开启定位
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityWithCallback(intent, new CmActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                requestPermissionCheck();
                            }
                        });
                        break;
                    default:
                        break;

                }
            }
        });

        this.activity.setTitle("");

        listView.setOnItemClickListener(this);

        // The adapter has to be set before rebuildPrinterList, which calls menuAdapter.setItems.
        setAdapter(menuAdapter = new ItemsAdapter());

        rebuildPrinterList();

        // 设置打印状态监听
        DzPrinterManager.piPrinterChanged.register(printerStateHandler);
        DzPrinterManager.piDiscovery.register(discoveryHandler);
        DzPrinterManager.piConnect.register(reconnectHandler);

        if (permissionChecker == null) {
            permissionChecker = new PermissionChecker2();
        }
        //申请相关权限
        requestPermissionCheck();
    }

    public interface PermissionStateListener {
        void onPermissionState(String state, String msg);
    }

    /**
     * Runs the checks as a chain of asynchronous callbacks: each step starts the next only on
     * success, and the first failure reports its state code and ends the chain.
     */
    public class PermissionChecker2 {

        /**
         * 检查所有权限的入口方法
         * 这个方法封装所有权限检查的逻辑
         */
        void checkPermissions(PermissionStateListener listener) {
            // Adapts the chain's callbacks to the listener: success becomes "HasPermission" with a
            // null message, and a failure passes on the step's code and message.
            checkPermissionChain(new PermissionCallback() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onPermissionState("HasPermission", null);
                    }
                }

                @Override
                public void onPermissionFailed(String permission, String msg) {
                    if (listener != null) {
                        listener.onPermissionState(permission, msg);
                    }
                }
            });
        }

        /**
         * 链式权限检查
         * 按顺序检查所有需要的权限
         */
        void checkPermissionChain(PermissionCallback callback) {
            // 如果是 Android 12 及以上版本，需要先检查新的蓝牙权限
            if (Build.VERSION.SDK_INT >= 31) {
                // 1. 首先检查附近设备权限
                PermissionHelper2.requestNearbyDevicePermission(activity, new PermissionHelper2.PermissionCallback() {
                    // On API 31 and later the order is nearby-device permission, Bluetooth
                    // permission, Bluetooth switched on, then location service on; no location
                    // permission step is taken here.
                    @Override
                    public void onSuccess2() {
                        // 2. 检查旧的蓝牙权限
                        PermissionHelper2.requestBluetoothPermission(activity, new PermissionHelper2.PermissionCallback() {
                            @Override
                            public void onSuccess2() {
                                // 3. 检查蓝牙是否开启
                                PermissionHelper2.checkBluetoothEnabled(new PermissionHelper2.PermissionCallback() {
                                    @Override
                                    public void onSuccess2() {
                                        // 4. 检查定位服务是否开启
                                        PermissionHelper2.checkLocationEnabled(activity, new PermissionHelper2.PermissionCallback() {
                                            @Override
                                            public void onSuccess2() {
                                                callback.onSuccess();
                                            }

                                            @Override
                                            public void onFailed2(String msg) {
                                                if (callback != null) {
                                                    callback.onPermissionFailed("Function_Location", msg);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed2(String msg) {
                                        if (callback != null) {
                                            callback.onPermissionFailed("Function_Bluetooth", msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed2(String msg) {
                                if (callback != null) {
                                    callback.onPermissionFailed("Permission_Bluetooth", msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed2(String msg) {
                        if (callback != null) {
                            callback.onPermissionFailed("Permission_Bluetooth_Scan", msg);
                        }
                    }
                });
            } else {
                // Below API 31 the Bluetooth switch is checked first and location permission is an
                // extra last step; for example, on API 30 with Bluetooth off the result is
                // Function_Bluetooth even when permissions are also missing.
                PermissionHelper2.checkBluetoothEnabled(new PermissionHelper2.PermissionCallback() {
                    @Override
                    public void onSuccess2() {
                        // 检查旧的蓝牙权限
                        PermissionHelper2.requestBluetoothPermission(activity, new PermissionHelper2.PermissionCallback() {
                            @Override
                            public void onSuccess2() {
                                // 检查定位服务是否开启
                                PermissionHelper2.checkLocationEnabled(activity, new PermissionHelper2.PermissionCallback() {
                                    @Override
                                    public void onSuccess2() {
                                        // 检查定位权限
                                        PermissionHelper2.requestLocationPermission(activity, new PermissionHelper2.PermissionCallback() {
                                            @Override
                                            public void onSuccess2() {
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }

                                            @Override
                                            public void onFailed2(String msg) {
                                                if (callback != null) {
                                                    callback.onPermissionFailed("Permission_Location", msg);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed2(String msg) {
                                        if (callback != null) {
                                            callback.onPermissionFailed("Function_Location", msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed2(String msg) {
                                if (callback != null) {
                                    callback.onPermissionFailed("Permission_Bluetooth", msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed2(String msg) {
                        if (callback != null) {
                            callback.onPermissionFailed("Function_Bluetooth", msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 权限回调接口
     */
    public interface PermissionCallback {
        /**
         * Receives the chain's end result: onSuccess once all steps pass, or onPermissionFailed
         * with the code of the first failing step.
         */
        void onSuccess();
        void onPermissionFailed(String permission, String msg);
    }

    private void cancelRefresh() {
        refreshTimer.cancel();
    }

    private void refreshList() {
        rebuildPrinterList();
    }

    private void scheduleTimeout() {
        // 10 * 1000 ms is the connect timeout after which refreshTask runs.
        refreshTimer.schedule(10 * 1000);
    }

    /**
     * Closes only the shared waiting dialog; the list is not rebuilt here.
     */
    private void refreshStatus() {
        WaitDialogManager.getInstance().dismiss();
    }

    /**
     * Scans the stored printer infos in order and returns the connect time of the first one with
     * this address, or null for an empty address, a null list or no match.
     */
    private String getConnectTime(String address) {
        if (StringUtils.isEmpty(address)) return null;
        List<DzPrinterInfo> allPrinters = DzPrinterInfo.getAllPrinterInfos();
        if (allPrinters != null) {
            for (DzPrinterInfo info : allPrinters) {
                if (info != null && StringUtils.equalsNullSafe(address, info.mDeviceAddress)) {
                    return info.mConnectTime;
                }
            }
        }

        return null;
    }

    private Integer getSignal(String printerName) {
        // Looked up by normalized name, the same key addSearchedPrinter uses.
        PrinterAddressInfo printerAddressInfo = (PrinterAddressInfo) searchedPrinters.get(StringUtils.normalizedKey(printerName));
        return printerAddressInfo == null ? null : printerAddressInfo.rssi;
    }

    /**
     * Accepted only from IDLE, and the state is set to RUNNING at once, so repeated calls before
     * the start do nothing; the 1 s timer and any earlier posted start are cancelled, and a
     * negative delay starts discovery immediately.
     */
    private void startDiscoveryDelayed(long delayMillis) {
        if (!isIdle()) return;
        discoveryState = DISCOVERY_RUNNING;
        timeoutTimer.cancel();
        pendingState = DISCOVERY_IDLE;
        if (pendingStopTask != null && listView != null) {
            listView.removeCallbacks(pendingStopTask);
        }
        pendingStopTask = null;
        if (delayMillis >= 0) {
            pendingStopTask = new Runnable() {
                @Override
                public void run() {
                    // Drops the start if a stop or another transition moved the state off RUNNING
                    // during the delay.
                    if (discoveryState == DISCOVERY_RUNNING) {
                        startDiscovery(false);
                    }
                }
            };

            if (listView != null) {
                listView.postDelayed(pendingStopTask, delayMillis);
            }
        } else {
            startDiscovery(false);
        }
    }

    private boolean isIdle() {
        return discoveryState == DISCOVERY_IDLE;
    }

    private boolean isStarting() {
        // True only in PREPARE or DISCOVERING, the phases in which startDiscovery refuses a new
        // start.
        return discoveryState == DISCOVERY_PREPARE || discoveryState == DISCOVERY_DISCOVERING;
    }

    private boolean isDiscovering() {
        // Also true in RUNNING, so stopDiscoveryInternal and the operation button treat a pending
        // delayed start as an active discovery.
        return discoveryState == DISCOVERY_PREPARE || discoveryState == DISCOVERY_DISCOVERING || discoveryState == DISCOVERY_RUNNING;
    }

    private boolean isFinished() {
        // For the defined constants this is true only in FINISHED.
        return discoveryState != DISCOVERY_IDLE && discoveryState != DISCOVERY_PREPARE
                && discoveryState != DISCOVERY_DISCOVERING && discoveryState != DISCOVERY_RUNNING;
    }

    /**
     * Handles the new state first: Connected, Connected2 or Disconnected cancel the timeout and
     * close the dialog, and Connecting to Connected finishes the screen. The transitions
     * Connecting to Disconnected, Connecting to Connected and Disconnected to Connected then
     * request a discovery after 100 ms, which startDiscoveryDelayed ignores unless the state is
     * idle.
     */
    private void handleStateChange(IDzPrinter.PrinterState oldState, IDzPrinter.PrinterState state) {
        // States that fromIndex cannot map arrive as null and are ignored.
        if (oldState == null || state == null) {
            return;
        }

        switch (state) {
            case Connected:
            case Connected2:
                cancelRefresh();
                refreshStatus();
                if (oldState == IDzPrinter.PrinterState.Connecting) {
                    activity.finish();
                }
                break;
            case Disconnected:
                cancelRefresh();
                refreshStatus();
                break;

        }
        switch (oldState) {
            case Connecting:
                switch (state) {
                    case Disconnected:
                    case Connected:
                        startDiscoveryDelayed(100);
                        break;
                    default:
                        break;
                }
                break;
            case Disconnected:
                if (state == IDzPrinter.PrinterState.Connected) {
                    startDiscoveryDelayed(100);
                }
                break;
        }
    }

    /**
     * Orders by shown name ignoring case, then by MAC address, with null-safe comparisons.
     */
    private final Comparator printerComparator = (Comparator<PrinterAddressInfo>) (lhs, rhs) -> comparePrinters(lhs, rhs);

    private static int comparePrinters(PrinterAddressInfo lhs, PrinterAddressInfo rhs) {
        int result = StringUtils.compareNullSafeIgnoreCase(lhs.shownName, rhs.shownName);
        if (result == 0) {
            result = StringUtils.compareNullSafeIgnoreCase(lhs.macAddress, rhs.macAddress);
        }
        return result;
    }

    /**
     * Buckets entries by getSignalLevel and outputs levels 3, 2 and 1 in that order, each sorted
     * by printerComparator; other levels are left out. For example, {3:[B, a], 1:[c], 0:[d]} gives
     * a, B, c. An empty or null input gives an empty list.
     */
    private List sortPrinters(List list) {
        List result = new LinkedList<DzPrinterInfo>();
        if (DzArrays.isEmpty(list)) {
            return result;
        }
        Map listMap = new HashMap<Integer, List>();
        for (Object obj : list) {
            PrinterAddressInfo address = (PrinterAddressInfo) obj;

            Integer key = address.getSignalLevel();
            if (listMap.containsKey(key)) {
                List subList = (List) listMap.get(key);
                if (DzArrays.isEmpty(subList)) {
                    subList = new ArrayList();
                }
                subList.add(address);
            } else {
                List subList = new ArrayList();
                subList.add(address);
                listMap.put(key, subList);
            }
        }

        if (listMap.containsKey(3)) {
            List subList = (List) listMap.get(3);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                result.addAll(subList);
            }
        }

        if (listMap.containsKey(2)) {
            List subList = (List) listMap.get(2);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                result.addAll(subList);
            }
        }

        if (listMap.containsKey(1)) {
            List subList = (List) listMap.get(1);
            if (subList != null) {
                Collections.sort(subList, printerComparator);
                result.addAll(subList);
            }
        }

        return result;
    }

    /**
     * Ignored while PREPARE or DISCOVERING; from IDLE, RUNNING or FINISHED it clears the old
     * results and rebuilds the list before asking the printer layer for a DUAL search, and an
     * automatic start also arms the 1 s timer.
     */
    private void startDiscovery(boolean force) {
        if (isStarting()) {
            return;
        }

        discoveryMode = force ? 2 : 1;
        discoveryState = force ? DISCOVERY_DISCOVERING : DISCOVERY_PREPARE;

        if (force) {
            ActivityHelper.showToast(StringIds.dzp_toast_discovery_started);
        }

        searchedPrinters.clear();
        rebuildPrinterList();
        DzPrinterImpl.getInstance().startDiscovery(IDzPrinter.AddressType.DUAL);
        if (!force) {
            pendingState = DISCOVERY_IDLE;
            timeoutTimer.schedule(1000L);
        }
    }

    /**
     * With allAddressFound false, a stop always ends in FINISHED.
     */
    private void stopDiscovery(boolean force) {
        stopDiscoveryInternal(force, false);
    }

    /**
     * Does nothing unless a discovery is active. A forced stop also tells the printer layer to
     * stop, while a stop caused by a message leaves the layer alone. The closing permission check
     * may call startDiscoveryDelayed, which has an effect only if the state ended at IDLE.
     */
    private void stopDiscoveryInternal(boolean force, boolean allAddressFound) {
        if (!isDiscovering()) {
            return;
        }

        if (pendingStopTask != null && listView != null) {
            listView.removeCallbacks(pendingStopTask);
        }
        pendingStopTask = null;

        if (force) {
            DzPrinterImpl.getInstance().stopDiscovery(131072);
        }
        discoveryMode = 0;
        discoveryState = allAddressFound ? pendingState : DISCOVERY_FINISHED;
        if (discoveryState == DISCOVERY_FINISHED) {
            timeoutTimer.cancel();
            pendingState = DISCOVERY_FINISHED;
        }
        requestPermissionCheck();
    }

    /**
     * Used by the discovery handler to enter RUNNING on code 81.
     */
    private void setDiscoveryState(int state) {
        this.discoveryState = state;
    }

    /**
     * Called at creation, after every stop and after returning from a settings screen; the result
     * is applied on the callback.
     */
    private void requestPermissionCheck() {
        //检查权限状态，引导用户开启相关功能
        permissionChecker.checkPermissions(new PermissionStateListener() {
            @Override
            public void onPermissionState(String checkState, String msg) {
                applyPermissionState(checkState);
            }
        });
    }

    /**
     * On a failure while the discovery is starting, only the printer layer is stopped and
     * discoveryState stays as it is. For HasPermission the label is read after the start request,
     * so from IDLE it reads stop, since the state is already RUNNING. An unknown code leaves the
     * label empty and hides the tab bar.
     */
    private void applyPermissionState(String state) {
        permissionState = state;
        if (!StringUtils.equalsNullSafe(state, "HasPermission")) {
            // 无权限时停止搜索
            if (isStarting()) {
                DzPrinterImpl.getInstance().stopDiscovery(131072);
            }
        }
        String label = "";
        switch (state) {
            case "HasPermission":
                startDiscoveryDelayed(50);
                if (isDiscovering()) {
                    label = ResourceStrings.getString(StringIds.dzp_printer_stop_discovery);
                } else {
                    label = DzConfig.getString(StringIds.DzCommon_printer_btn_search_again);
                }
                break;
            case "Permission_Location":
                label = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_location_permission);
                break;
            case "Function_Location":
                label = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_location_function);
                break;
            case "Permission_Bluetooth":
                label = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_permission);
                break;
            case "Permission_Bluetooth_Scan":
                label = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_scan_permission);
                break;
            case "Function_Bluetooth":
                label = ResourceStrings.getString(StringIds.DzCommon_privacy_btn_open_bluetooth_function);
                break;
        }
        if (!StringUtils.isEmpty(label)) {
            tabLayout.setVisibility(View.VISIBLE);
            operationView.setText(label);
            rebuildPrinterList();
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void removePrinter(PrinterAddressInfo info) {
        // The list is rebuilt only when the normalized key was present; otherwise the message is
        // ignored.
        if (info == null) return;
        // The copy is iterated so entries can be removed from searchedPrinters inside the loop.
        // Only the first entry whose key equals the shown name (ignoring case) is removed.
        if (searchedPrinters.containsKey(StringUtils.normalizedKey(info.shownName))) {
            for (Iterator entryIt = new HashMap<>(searchedPrinters).entrySet().iterator(); entryIt.hasNext(); ) {
                Map.Entry entry = (Map.Entry) entryIt.next();
                String key = (String) entry.getKey();
                if (StringUtils.equalsLoose(key, info.shownName)) {
                    printerItems.remove(key);
                    searchedPrinters.remove(key);
                    break;
                }
            }

            rebuildPrinterList();
        }
    }

    private void onDisconnectRefresh() {
        rebuildPrinterList();
    }

    /**
     * WiFi reports are kept as they are, Bluetooth reports are typed from the shown name, and
     * names of no known type are dropped. A BLE report never replaces an entry whose addressType2
     * is not BLE; it only refreshes that entry's rssi, falling back to the stored rssi when the
     * report has none. Every accepted report rebuilds the list.
     */
    private void addSearchedPrinter(PrinterAddressInfo info) {
        if (info == null) {
            return;
        }

        String key = StringUtils.normalizedKey(info.shownName);
        PrinterAddressInfo newInfo = null;
        if (info.addressType == IDzPrinter.AddressType.WiFi) {
            newInfo = info;
        } else {
            switch (BluetoothUtils.getPrinterType(info.shownName)) {
                case LSPP:
                case SPP:
                    newInfo = new PrinterAddressInfo(info, IDzPrinter.AddressType.SPP);
                    break;
                case BLE:
                    newInfo = new PrinterAddressInfo(info, IDzPrinter.AddressType.BLE);
                    break;
                case Dual:
                    newInfo = new PrinterAddressInfo(info, IDzPrinter.AddressType.DUAL);
                    break;
                default:
                    return;
            }
        }

        if (searchedPrinters.containsKey(key)) {
            PrinterAddressInfo old = (PrinterAddressInfo) searchedPrinters.get(key);
            if (newInfo.addressType2 == IDzPrinter.AddressType.BLE) {
                if (old != null && old.addressType2 != IDzPrinter.AddressType.BLE) {
                    newInfo = new PrinterAddressInfo(old, info.rssi == null ? getSignal(newInfo.shownName) : info.rssi);
                }
            }
        }

        searchedPrinters.put(key, newInfo);
        rebuildPrinterList();
    }

    /**
     * Sends a GET to the cloud base URL plus "/api/pinfo" with sno as the only parameter, on a new
     * single-slot request queue that is stopped in onFinish.
     */
    private void queryPrinterGenuine(final String sno) {
        String url = LoginManager.sCloudURL + "/api/pinfo";
        Map<String, String> params = new HashMap<>();
        params.put("sno", sno);

        try {
            Request newRequest = NoHttp.createStringRequest(url, RequestMethod.GET);
            RequestHelper.configure(newRequest, true);
            if (params.size() > 0) {
                newRequest.add(params);
            }
            // Reads from the network only, never from a cache.
            newRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            final RequestQueue requestQueue = NoHttp.newRequestQueue(1);
            requestQueue.add(1, newRequest, new OnResponseListener() {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onFinish(int what) {
                    requestQueue.stop();
                }

                @Override
                public void onSucceed(int what, Response response) {
                    if (response != null && response.responseCode() == 200) {
                        try {
                            JSONObject resultObj = JSON.parseObject((String) response.get());
                            // Any 200 response whose body has "statusCode" closes the input dialog.
                            // Status 0 with the printer's info shows the right-printer message, any
                            // other reply the wrong-printer one. A parse error is printed and
                            // otherwise ignored.
                            if (resultObj != null && resultObj.containsKey("statusCode")) {
                                GenuinePrinterInfo printerInfo = resultObj.getIntValue("statusCode") == 0 ? resultObj.getObject("resultInfo", GenuinePrinterInfo.class) : null;
                                if (alertView != null && alertView.isShowing()) {
                                    alertView.removeFromParent();
                                }

                                new AlertView(null, ResourceStrings.getString(printerInfo != null ? StringIds.dzp_printer_genuine_right_printer : StringIds.dzp_printer_genuine_wrong_printer)
                                        , ResourceStrings.getString(StringIds.str_close), null, null, activity,
                                        AlertView.Style.Alert, null).show();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }

                // A failed request only closes the input dialog; no message is shown.
                @Override
                public void onFailed(int what, Response response) {
                    if (alertView != null && alertView.isShowing()) {
                        alertView.removeFromParent();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both inputs are required, and a toast names the first empty one. Otherwise they are joined
     * as xinghao + "-" + sno, so "A1" and "123" give "A1-123"; this is checked against two name
     * lists from resources, and a match is sent to the server, while no match closes the input
     * dialog and shows the unsupported message.
     */
    private void verifyGenuine(String xinghao, String sno) {
        if (StringUtils.isEmpty(xinghao)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.dzp_printer_genuine_input_xinghao_null));
            return;
        }
        if (StringUtils.isEmpty(sno)) {
            ActivityHelper.showToast(ResourceStrings.getString(StringIds.dzp_printer_genuine_input_sno_null));
            return;
        }
        //校验型号是否在支持的打印机型号列表里。如果在则通过网络请求去服务器验证是否正版打印机，不在则提示不支持此打印机。
        String legacyPrinterNames = ResourceStrings.getString(StringIds.DzPrinter_legacy_printer_names);
        String supportPrinterNames = ResourceStrings.getString(StringIds.DzPrinter_support_printer_names);
        String prefix = xinghao + "-" + sno;
        if (BluetoothUtils.matchesPrinterName(prefix, legacyPrinterNames)
                || BluetoothUtils.matchesPrinterName(prefix, supportPrinterNames)) {
            queryPrinterGenuine(prefix);
        } else {
            //关闭输入弹窗
            if (alertView.isShowing()) {
                alertView.removeFromParent();
            }
            AlertView fwAlertView_level1_error = new AlertView(null, ResourceStrings.getString(StringIds.dzp_printer_genuine_no_support_printer)
                    , ResourceStrings.getString(StringIds.str_close), null, null, activity,
                    AlertView.Style.Alert, null);
            fwAlertView_level1_error.show();
        }
    }

    /**
     * Rebuilds the whole list from current state: the connected printer, then the searched
     * printers in signal order, or, when none were found, a single empty-state row chosen by the
     * first missing permission or function. It also sets the tip view and the static display
     * flags.
     */
    private void rebuildPrinterList() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        switch (DzPrinterManager.getPrinterState()) {
            case Connecting:
            case Disconnected:
                connectedPrinter = null;
                break;
            default:
                connectedPrinter = DzPrinterManager.getCurrentPrinter();
                break;
        }

        printerItems.clear();

        ItemsBuilder items = new ItemsBuilder();

        String key = null;
        if (connectedPrinter != null) {
            key = StringUtils.normalizedKey(connectedPrinter.mDeviceName);
            new PrinterInfoItem(connectedPrinter);
            printerItems.put(key, new PrinterEntry(connectedPrinter, PrinterType.Connected));
            // Removing the connected printer's key keeps it from also appearing among the searched
            // entries.
            searchedPrinters.remove(key);
        }

        // Built in sortPrinters order; each entry gets the stored connect time of a known printer
        // with the same MAC address.
        List searchItems = new LinkedList<printeritems.Searched>();
        List printers = sortPrinters(new ArrayList(searchedPrinters.values()));
        for (Object obj : printers) {
            PrinterAddressInfo pa = (PrinterAddressInfo) obj;

            DzPrinterInfo info = new DzPrinterInfo(pa);
            String connectTime = getConnectTime(pa.macAddress);
            if (!StringUtils.isEmpty(connectTime)) {
                info.mConnectTime = connectTime;
            }

            key = StringUtils.normalizedKey(pa.shownName);
            new PrinterInfoItem(info);

            searchItems.add(new printeritems.Searched(info) {
                @Override
                public Integer getSignal(DzPrinterInfo info) {
                    return PrinterActivity.this.getSignal(info.mDeviceName);
                }
            });
            printerItems.put(key, new PrinterEntry(info, PrinterType.Searched));
        }

        // The connected printer gets its own group: disconnecting releases it and rebuilds the
        // list, and selecting it forwards to the listener passed to open().
        if (connectedPrinter != null) {
            items.beginGroup();
            printeritems.Action printerItem = new printeritems.Action(connectedPrinter, _genuineMode) {
                @Override
                public void onDisconnect() {
                    DzPrinterImpl.getInstance().release();
                    rebuildPrinterList();
                }

                @Override
                public void onSelect(DzPrinterInfo info) {
                    if (_selectListener != null) {
                        _selectListener.onPrinterSelected(info);
                    }
                }
            };
            items.add(printerItem, ItemMode.Customize);
            items.endGroup();
        }

        if (!DzArrays.isEmpty(searchItems)) {
            Iterator itr = searchItems.iterator();
            while (itr.hasNext()) {
                printeritems.Searched searchedItem = (printeritems.Searched) itr.next();
                items.add(searchedItem, ItemMode.Customize);
            }
        } else if (Build.VERSION.SDK_INT >= 31) {
            if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"})) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_nearby_device_permission_for_use_priter)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH"})) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!BluetoothUtils.isEnabled()) {
                if (BoolValue.parseBooleanDefaultFalse(ResourceStrings.getString(StringIds.DzPrinterView_fang_wei_ren_zheng))) {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_bluetooth_for_use_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (connectedPrinter == null) {
                if (BoolValue.parseBooleanDefaultFalse(ResourceStrings.getString(StringIds.DzPrinterView_fang_wei_ren_zheng))) {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_printer_empty_no_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            }
        } else {
            // Below API 31 the order is Bluetooth switched on, Bluetooth permissions, location
            // service, location permissions, then no connected printer.
            if (!BluetoothUtils.isEnabled()) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_bluetooth_for_use_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!LocationUtils.isLocationEnabled(activity)) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_enable_location_for_search_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (!PermissionHelper.hasPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_privacy_not_location_permission_for_search_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            } else if (connectedPrinter == null) {
                if (BoolValue.parseBooleanDefaultFalse(ResourceStrings.getString(StringIds.DzPrinterView_fang_wei_ren_zheng))) {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
                items.add(new EmptyItem(DrawableResources.list_null, ResourceStrings.getString(StringIds.DzCommon_printer_empty_no_printer)
                        , ResourceStrings.getColor(ColorResources.MY_GRAY_COLOR)));
            }
        }

        // The adapter gets the new items before the list view refreshes; the return value of
        // updateConnectTypes is not used here.
        menuAdapter.setItems(items);
        listView.refreshList();
        this.updateConnectTypes();
    }

    /**
     * Sets a bit for each of four address type codes found in printerItems and ignores other
     * codes; the address type is shown when at least two distinct bits are set. For example, one
     * entry with 16 and one with 31 give 0b101, two bits, so it becomes true.
     */
    private boolean updateConnectTypes() {
        // 统计列表中出现的连接类型
        byte types = 0;
        for (Object item : printerItems.values()) {
            int type = ((PrinterEntry) item).info.mDeviceAddrType;
            switch (type) {
                case 16:
                    types |= 1;
                    break;
                case 20:
                    types |= 2;
                    break;
                case 31:
                    types |= 4;
                    break;
                case 240:
                    types |= 64;
                    break;
            }
        }
        boolean changed = false;
        boolean bleEnabled = BitUtils.countBits(types) >= 2;
        if (items.PrinterInfoItem.sShowAddressType != bleEnabled) {
            changed = true;
            items.PrinterInfoItem.sShowAddressType = bleEnabled;
        }

        // Signal is shown when any listed printer's rssi maps to level 0 or above; the method
        // returns true if either static flag changed, and both flags are shared by every
        // PrinterInfoItem.
        boolean matchesDevice = false;
        for (Object item : printerItems.values()) {
            DzPrinterInfo device = ((PrinterEntry) item).info;
            Integer signalStrength = getSignal(device.mDeviceName);
            if (PrinterAddressInfo.rssiToLevel6(signalStrength) >= 0) {
                matchesDevice = true;
                break;
            }
        }
        if (items.PrinterInfoItem.sShowSignal != matchesDevice) {
            changed = true;
            items.PrinterInfoItem.sShowSignal = matchesDevice;
        }
        return changed;
    }

    /**
     * Builds the two-field dialog; on confirm both texts have whitespace removed and "——" in the
     * first one becomes "-" before verifyGenuine runs.
     */
    private void showGenuineDialog1() {
        final EditText editText1 = new EditText(activity);
        com.syrovia.common.ViewUtils.setupEditText(editText1, ResourceStrings.getString(StringIds.dzp_printer_genuine_input_xinghao), null, false);
        final EditText editText2 = new EditText(activity);
        com.syrovia.common.ViewUtils.setupEditText(editText2, ResourceStrings.getString(StringIds.dzp_printer_genuine_input_sno), null, false);

        this.alertView = new AlertView(ResourceStrings.getString(StringIds.dzp_printer_genuine_fang_wei_title),
                ResourceStrings.getString(StringIds.dzp_printer_genuine_fang_wei_message)
                , ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                null, activity, AlertView.Style.Alert,
                new listener.OnItemClickListener() {

                    @Override
                    public void onItemClick(Object o, int position) {
                        // -1 为取消按钮
                        if (position != -1) {
                            String xinghao = StringUtils.removeWhitespace(editText1.getText().toString());
                            if (!StringUtils.isEmpty(xinghao) && xinghao.contains("——")) {
                                xinghao = xinghao.replace("——", "-");
                            }
                            String sno = StringUtils.removeWhitespace(editText2.getText().toString());
                            verifyGenuine(xinghao, sno);
                        }
                    }
                }
        );
        alertView.addHeaderView(editText1);
        alertView.addHeaderView(editText2);
        alertView.show();
    }

    /**
     * Does nothing before onPostCreate has found the image view.
     */
    private void updateSwitcherIcon() {
        if (switcherImage == null) {
            return;
        }
        if (DzPrinterImpl.connectPreferBle) {
            switcherImage.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.icon_switcher_on));
        } else {
            switcherImage.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.icon_switcher_off));
        }
    }

    /**
     * Writes the type digit to BluetoothType/BluetoothConnectType.bin under the app's external
     * files directory, only if that folder already exists; it is never created here. A null
     * directory throws from requireNonNull. On success, type 0 sets connectPreferBle to true and
     * type 1 sets it to false.
     */
    private boolean saveBluetoothType(int type) {
        File externalFilesDir = activity.getExternalFilesDir(ResourceStrings.getString(StringIds.DzCommon_app_path));
        Objects.requireNonNull(externalFilesDir);
        String folderPath = FileUtils.withTrailingSlash(externalFilesDir.getAbsolutePath()) + "BluetoothType";
        boolean result = false;
        boolean isFolderExist = FileUtils.exists(folderPath);
        if (isFolderExist) {
            String filePath = FileUtils.withTrailingSlash(folderPath) + "BluetoothConnectType.bin";
            String typeString = String.valueOf(type);
            boolean success = FileUtils.writeText(filePath, typeString);
            if (success) {
                result = true;
            }
        }
        if (result) {
            DzPrinterImpl.connectPreferBle = type == 0;
        }

        return result;
    }

    /**
     * Stops any running discovery, stamps the printer's connect time, starts a manual connect and
     * shows the waiting dialog. The 10 s timeout is armed always for type 20, for type 16 only
     * when bonded, and for type 31 when bonded or when BLE is supported; otherwise the dialog
     * stays until a state or connect message closes it.
     */
    @Override
    public void onOk(Activity activity, Object info) {
        super.onOk(activity, info);

        if (discoveryMode != 0) {
            stopDiscovery(true);
        }

        if (info instanceof DzPrinterInfo) {
            DzPrinterInfo printerInfo = (DzPrinterInfo) info;
            // 更新连接时间
            printerInfo.setConnectTimeToNow();
            // 连接打印机
            DzPrinterManager.connect(printerInfo,
                    DzPrinterManager.DzConnectCause.Manual);
            WaitDialogManager.getInstance().showLoadingDialog(this.activity, ResourceStrings
                    .getString(StringIds.dzp_printer_state_connecting), false);

            switch (printerInfo.mConnectType) {
                case 20:
                    scheduleTimeout();
                    break;
                case 16:
                    if (BluetoothUtils.getBondState(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {
                        scheduleTimeout();
                    }
                    break;
                case 31:
                    if (BluetoothUtils.getBondState(printerInfo.mDeviceAddress) == BluetoothDevice.BOND_BONDED) {

                        scheduleTimeout();
                    } else if (DzPrinterImpl.isBleSupported()) {
                        scheduleTimeout();
                    }
                    break;
            }
        }
    }

    /**
     * The statics must be set before the screen starts, since the new instance reads them during
     * rebuilds.
     */
    public static void open(Context context, boolean genuineMode, PrinterSelectListener listener, DzActivity.Listener l) {
        _genuineMode = genuineMode;
        _selectListener = listener;
        DzListViewActivity.start(context, new PrinterActivity(l));
    }

    private PrinterActivity(DzActivity.Listener l) {
        super(l);
    }

    /**
     * Only searched entries react; the connected printer's row is handled by its own Action
     * callbacks. onOk is posted 50 ms later rather than run in the click.
     */
    @Override
    public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
        final ActionItem item = ActionItem.getData(v);
        if (item instanceof printeritems.Searched) {
            final DzPrinterInfo info = ((printeritems.Searched) item).info;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOk(activity, info);
                }
            }, 50);
        }
    }

    /**
     * Handlers are unregistered first, so no stop or state message reaches this instance during
     * teardown; both states are then reset to IDLE.
     */
    @Override
    public void onPrevDestroy(DzActivity activity) {
        DzPrinterManager.piPrinterChanged.unregister(printerStateHandler);
        DzPrinterManager.piDiscovery.unregister(discoveryHandler);
        DzPrinterManager.piConnect.unregister(reconnectHandler);
        timeoutTimer.cancel();

        if (discoveryMode != 0) {
            stopDiscovery(true);
        }
        pendingState = DISCOVERY_IDLE;
        discoveryState = DISCOVERY_IDLE;

        super.onPrevDestroy(activity);
    }

    /**
     * The forced stop does nothing unless a discovery is active; if the state then reads FINISHED
     * it is reset to IDLE, so a later permission check can start a new automatic discovery.
     */
    @Override
    protected void onStop() {
        stopDiscovery(true);

        if (isFinished()) {
            timeoutTimer.cancel();
            pendingState = DISCOVERY_IDLE;
            discoveryState = DISCOVERY_IDLE;
        }
        super.onStop();
    }
}
