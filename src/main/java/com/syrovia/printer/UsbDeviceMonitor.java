package com.syrovia.printer;

import android.hardware.usb.UsbDevice;

/**
 * USB printers as seen by the host.
 */
public abstract class UsbDeviceMonitor {

    /** The device's name (its /dev/bus/usb path), which stays the same while it is plugged in. */
    public static String getDeviceAddress(UsbDevice device) {
        return device == null ? null : device.getDeviceName();
    }
}
