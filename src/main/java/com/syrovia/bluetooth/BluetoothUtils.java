package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.DzConfig;
import com.syrovia.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.resource2.StringIds;

/**
 * Helpers around the local Bluetooth adapter, and the classification of printer names.
 */
public abstract class BluetoothUtils {

    /** How a printer with a given Bluetooth name is connected; None: not a printer. */
    public enum PrinterType {
        None,
        /** Classic Bluetooth (SPP). */
        SPP,
        /** An older model on classic Bluetooth. */
        LSPP,
        BLE,
        /** Classic Bluetooth and BLE. */
        Dual;

        /** The address type to connect with; null for None. */
        public IDzPrinter.AddressType toAddressType() {
            switch (this) {
                case SPP:
                case LSPP:
                    return IDzPrinter.AddressType.SPP;
                case BLE:
                    return IDzPrinter.AddressType.BLE;
                case Dual:
                    return IDzPrinter.AddressType.DUAL;
                default:
                    return null;
            }
        }
    }

    public enum BluetoothState {
        Unsupported, Disabled, Enabled
    }

    /** The model, paper width (mm) and resolution of a connected printer. */
    public static class DeviceInfo {
        public short model;
        public int paperWidth;
        public int dpi;
    }

    public static BluetoothAdapter getAdapter() {
        try {
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (Throwable e) {
            return false;
        }
    }

    public static BluetoothState getState() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) return BluetoothState.Unsupported;
        return isEnabled() ? BluetoothState.Enabled : BluetoothState.Disabled;
    }

    /**
     * A name whose model is in the legacy list is an older classic-Bluetooth printer; one in the
     * supported list is a dual-mode printer; any other name is not a printer.
     */
    public static PrinterType getPrinterType(String name) {
        if (TextUtils.isEmpty(name)) return PrinterType.None;
        if (matchesPrinterName(name, DzConfig.getString(StringIds.DzPrinter_legacy_printer_names, "")))
            return PrinterType.LSPP;
        if (matchesPrinterName(name, DzConfig.getString(StringIds.DzPrinter_support_printer_names, "")))
            return PrinterType.Dual;
        return PrinterType.None;
    }

    /**
     * True when the model part of "MODEL-SERIAL" (the whole name without a hyphen) matches an
     * entry of the ',' or ';' separated list. "*" matches every model, "AB*" every model starting
     * with "AB"; case is ignored.
     */
    public static boolean matchesPrinterName(String name, String names) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(names)) return false;
        int dash = name.lastIndexOf('-');
        String model = (dash > 0 ? name.substring(0, dash) : name).trim().toUpperCase();
        for (String entry : names.split("[,;]")) {
            String e = entry.trim().toUpperCase();
            if (e.isEmpty()) continue;
            if (e.endsWith("*") ? model.startsWith(e.substring(0, e.length() - 1)) : model.equals(e))
                return true;
        }
        return false;
    }

    /** {@link BluetoothDevice#BOND_NONE} when the address or the adapter is not usable. */
    public static int getBondState(String address) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return BluetoothDevice.BOND_NONE;
        try {
            return adapter.getRemoteDevice(address).getBondState();
        } catch (Throwable e) {
            return BluetoothDevice.BOND_NONE;
        }
    }

    public static Collection<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = getAdapter();
        try {
            if (adapter != null && adapter.getBondedDevices() != null) return adapter.getBondedDevices();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /** Bonded printers whose name matches filter (null: any printer name). */
    public static List<BluetoothDevice> getDevices(String filter, int maxCount) {
        List<BluetoothDevice> list = new ArrayList<>();
        for (BluetoothDevice device : getBondedDevices()) {
            String name = getName(device);
            if (getPrinterType(name) == PrinterType.None) continue;
            if (filter != null && (name == null || !name.toUpperCase().contains(filter.toUpperCase()))) continue;
            list.add(device);
            if (maxCount > 0 && list.size() >= maxCount) break;
        }
        return list;
    }

    /** The device's hidden removeBond(), as the Settings app uses it. */
    public static boolean removeBond(BluetoothDevice device) {
        if (device == null) return false;
        try {
            Object result = device.getClass().getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(result);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getAddress(BluetoothDevice device) {
        return device == null ? null : device.getAddress();
    }

    public static String getName(BluetoothDevice device) {
        try {
            return device == null ? null : device.getName();
        } catch (Throwable e) {
            return null;
        }
    }

    public static void closeSocket(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** A valid Bluetooth address, and when name is given, one of a bonded device with that name. */
    public static boolean checkAddress(String address, String name) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return false;
        if (name == null) return true;
        for (BluetoothDevice device : getBondedDevices()) {
            if (address.equalsIgnoreCase(device.getAddress())) return name.equals(getName(device));
        }
        return false;
    }
}
