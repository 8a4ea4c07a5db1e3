/*
 * Adapts PermissionHelper's runtime permission requests, and two device-state checks, to one
 * PermissionCallback with onFailed2(message) and onSuccess2(). Each request method passes a fixed
 * permission set to PermissionHelper and turns its failure into a localized message from
 * ResourceStrings. Each request has an overload that defaults interrupt to true. The checks for
 * Bluetooth being on and location being enabled only test state and ask the user for nothing.
 * Every callback may be null, in which case the outcome is not reported.
 */
package com.syrovia.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;

/**
 * 权限辅助类，拓展 {@link PermissionHelper} 的接口
 */
public abstract class PermissionHelper2 {

    /**
     * A device with no Bluetooth adapter is treated the same as one with Bluetooth switched off.
     */
    public static void checkBluetoothEnabled(PermissionCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            if (callback != null) {
                callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_enable_bluetooth_for_use_printer));
            }

            return;
        }

        if (callback != null) {
            callback.onSuccess2();
        }
    }

    public static void requestBluetoothPermission(final CmActivity activity, PermissionCallback callback) {
        requestBluetoothPermission(activity, true, callback);
    }

    public static void requestBluetoothPermission(final CmActivity activity, boolean interrupt, final PermissionCallback callback) {
        // BLUETOOTH and BLUETOOTH_ADMIN are requested together in one call; the null argument and
        // interrupt are handed to requestPermissionsInternal unchanged.
        PermissionHelper.requestPermissionsInternal(
            activity,

            new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN },

            null,
            interrupt,

            new PermissionHelper.PermissionCallback() {
                @Override
                public void onFailed(String[] denies, int message) {
                    // The base onFailed runs first, so whatever handling
                    // PermissionHelper.PermissionCallback does by default still happens before the
                    // caller is told.
                    super.onFailed(denies, message);

                    if (callback != null) {
                        callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_bluetooth_permission_for_use_priter));
                    }
                }

                // The list of granted permissions is ignored; success is reported without detail.
                @Override
                public void onSuccess(String[] permissions) {
                    if (callback != null) {
                        callback.onSuccess2();
                    }
                }
            }
        );
    }

    public static void requestNearbyDevicePermission(final CmActivity activity, PermissionCallback callback) {
        requestNearbyDevicePermission(activity, true, callback);
    }

    /**
     * 申请蓝牙权限 for android 12(S, api31) or higher
     */
    public static void requestNearbyDevicePermission(final CmActivity activity, boolean interrupt, final PermissionCallback callback) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT only exist from Android 12, so on older releases
        // this fails at once with a null message and never asks the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (callback != null) {
                callback.onFailed2(null);
            }

            return;
        }

        PermissionHelper.requestPermissionsInternal(
            activity,

            new String[] {
                Manifest.permission.BLUETOOTH_SCAN, // 搜索蓝牙设备
                Manifest.permission.BLUETOOTH_CONNECT // 连接蓝牙设备
            },

            null,
            interrupt,

            new PermissionHelper.PermissionCallback() {
                @Override
                public void onFailed(String[] denies, int message) {
                    super.onFailed(denies, message);

                    if (callback != null) {
                        callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_nearby_device_permission_for_use_priter));
                    }
                }

                @Override
                public void onSuccess(String[] permissions) {
                    if (callback != null) {
                        callback.onSuccess2();
                    }
                }
            }
        );
    }

    public static void requestCameraPermission(final CmActivity activity, PermissionCallback callback) {
        requestCameraPermission(activity, true, callback);
    }

    public static void requestCameraPermission(final CmActivity activity, boolean interrupt, final PermissionCallback callback) {
        // Unlike the other requests, which pass arrays to requestPermissionsInternal, camera uses
        // the single-permission PermissionHelper.requestPermission.
        PermissionHelper.requestPermission(
            activity,

            Manifest.permission.CAMERA,

            interrupt,

            new PermissionHelper.PermissionCallback() {
                @Override
                public void onFailed(String[] denies, int message) {
                    super.onFailed(denies, message);

                    if (callback != null) {
                        callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_camera_permission_for_scan_code));
                    }
                }

                @Override
                public void onSuccess(String[] permissions) {
                    if (callback != null) {
                        callback.onSuccess2();
                    }
                }
            }
        );
    }

    public static void requestStoragePermission(final CmActivity activity, PermissionCallback callback) {
        requestStoragePermission(activity, true, callback);
    }

    public static void requestStoragePermission(final CmActivity activity, boolean interrupt, final PermissionCallback callback) {
        // From Android 13 (TIRAMISU) only READ_MEDIA_IMAGES is requested; earlier releases request
        // both external storage read and write.
        PermissionHelper.requestPermissionsInternal(
            activity,

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[] { Manifest.permission.READ_MEDIA_IMAGES }
            : new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }
        ,

            null,
            interrupt,

            new PermissionHelper.PermissionCallback() {
                @Override
                public void onFailed(String[] denies, int message) {
                    super.onFailed(denies, message);

                    if (callback != null) {
                        callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_message_no_permission_write_read));
                    }
                }

                @Override
                public void onSuccess(String[] permissions) {
                    if (callback != null) {
                        callback.onSuccess2();
                    }
                }
            }
        );
    }

    /**
     * Only tests whether location services are on via LocationUtils; the location permission is
     * requested separately by requestLocationPermission.
     */
    public static void checkLocationEnabled(Context context, PermissionCallback callback) {
        if (!LocationUtils.isLocationEnabled(context)) {
            if (callback != null) {
                callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_enable_location_for_search_printer));
            }

            return;
        }

        if (callback != null) {
            callback.onSuccess2();
        }
    }

    public static void requestLocationPermission(final CmActivity activity, PermissionCallback callback) {
        requestLocationPermission(activity, true, callback);
    }

    /**
     * 申请定位权限，用于搜索打印机
     */
    public static void requestLocationPermission(final CmActivity activity, boolean interrupt, final PermissionCallback callback) {
        // Fine and coarse location are requested together in one call.
        PermissionHelper.requestPermissionsInternal(
            activity,

            new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },

            null,
            interrupt,

            new PermissionHelper.PermissionCallback() {
                @Override
                public void onFailed(String[] denies, int message) {
                    super.onFailed(denies, message);

                    if (callback != null) {
                        callback.onFailed2(ResourceStrings.getString(StringResourceIds.DzCommon_privacy_not_location_permission_for_search_printer));
                    }
                }

                @Override
                public void onSuccess(String[] permissions) {
                    if (callback != null) {
                        callback.onSuccess2();
                    }
                }
            }
        );
    }

    /**
     * Result type for callers of this class; onFailed2 receives a localized message, or null when
     * the Android release is too old for the nearby-device request.
     */
    public static abstract class PermissionCallback {
        public abstract void onFailed2(String message);

        public abstract void onSuccess2();
    }
}
