package com.syrovia.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.List;

import com.syrovia.printer.UsbDeviceMonitor;

/**
 * Printer interface definition.
 */
public interface IDzPrinter {

    enum GeneralProgress {
        Start, Success, Success2, Failed, Cancelled, Timeout, Info
    }

    public interface ProgressCallback {
        void onProgress(GeneralProgress progress, Object extra);
    }

    /**
     * Printer callback, this can receive all messages from printer.
     */
    public interface PrinterCallback {

        /**
         * The callback when progress information changed.
         *
         * @param progress The progress message, see {@link ProgressInfo}.
         * @param extra    The extra information, may be null.
         */
        void onProgressInfo2(ProgressInfo progress, Object extra);

        /**
         * The callback when printer's state changed.
         *
         * @param printer  The printer's address.
         * @param newState The printer's new state, see {@link PrinterState}.
         */
        void onStateChanged(PrinterAddress printer, PrinterState newState);

        /**
         * The callback when printing progress changed.
         *
         * @param printer   The printer's address.
         * @param printData The printing data, see {@link PrintData}.
         * @param progress  The progress message, see {@link PrintProgress}.
         * @param extra     The extra information, may be null.
         */
        void onPrintProgress2(PrinterAddress printer, PrintData printData, PrintProgress progress, Object extra);

        /**
         * The callback when a new device found.
         *
         * @param printer The printer info, see {@link PrinterAddress}.
         * @param extra   The extra information.
         */
        void onDeviceFound(PrinterAddress printer, Object extra);

    }

    /**
     * Printer address class, used to identify different printer.
     */
    public static class PrinterAddress implements Cloneable {

        public PrinterAddress(String macAddress, AddressType addressType) {
            this(null, macAddress, addressType);
        }

        /**
         * Shared template for USB printers. The UsbDevice constructor copies its shownName, so
         * every USB address shows this same name.
         */
        public static PrinterAddress USB_DEVICE = new PrinterAddress("USB Label Printer", "/dev/usb", AddressType.USB);

        public PrinterAddress(UsbDevice usbDevice) {
            // The MAC slot holds whatever UsbDeviceMonitor derives from the device, and the type
            // is always USB.
            this.macAddress = UsbDeviceMonitor.getDeviceAddress(usbDevice);
            this.addressType = AddressType.USB;
            this.shownName = USB_DEVICE.shownName;
        }

        public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
            this.shownName = shownName;
        }

        /**
         * The printer's name shown to the user
         */
        public final String shownName;

        /**
         * A hardware address that the device is connected
         */
        public final String macAddress;

        /**
         * The address type
         */
        public final AddressType addressType;

        /**
         * A null address counts as not USB.
         */
        public static boolean isUsb(PrinterAddress address) {
            if (address == null)
                return false;

            return AddressType.isUsb(address.addressType);
        }

        @Override
        public PrinterAddress clone() {
            try {
                return (PrinterAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The comparison ignores case, so "aa:bb" matches "AA:BB". A null or empty argument never
         * matches, not even an address whose own MAC is empty.
         */
        public boolean matchesAddress(String mac) {
            if (TextUtils.isEmpty(mac))
                return false;

            return mac.equalsIgnoreCase(macAddress);
        }

        public boolean hasAddress() {
            return !TextUtils.isEmpty(macAddress);
        }

        public String getDisplayName() {
            return StringUtils.normalizedKey(shownName);
        }

        /**
         * Identity is the address type plus a case-insensitive MAC; shownName is ignored. A String
         * argument is compared as a bare MAC, with no type check.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }

            // Any exception while comparing is logged and the result is false.
            try {
                if (o instanceof PrinterAddress) {
                    PrinterAddress other = (PrinterAddress) o;
                    if (this.addressType != other.addressType)
                        return false;
                    return matchesAddress(other.macAddress);
                } else if (o instanceof String) {
                    return matchesAddress((String) o);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public int hashCode() {
            int h = addressType == null ? 0 : addressType.hashCode();
            if (macAddress != null) {
                for (int i = 0; i < macAddress.length(); i++)
                    h = 31 * h + Character.toLowerCase(Character.toUpperCase(macAddress.charAt(i)));
            }
            return h;
        }

        @Override
        public String toString() {
            return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType=" + addressType + "]";
        }

    }

    /**
     * Printer details read from an NFC tag. parse() fills only type, name, address, address type,
     * DPI and width. The other strings stay null and the flags stay 0.
     */
    public static class PrinterNfcInfo implements Cloneable {

        // 设备类型
        public final int deviceType;

        // 设备名称
        public final String deviceName;

        // 设备版本号
        public final String deviceVersion;

        // 软件版本号
        public final String softwareVersion;

        // 设备地址
        public final String deviceAddress;

        // 设备地址类型：0-SPP地址，4-BLE地址，f(15)-Dual，240-WIFI，248-USB
        public final int deviceAddrType;

        // 打印机的DPI
        public final int deviceDPI;

        // 打印机宽度
        public final int deviceWidth;

        // 制造厂家
        public final String manufacturer;

        // 系列名称
        public final String seriesName;

        // 内部编号
        public final String devIntName;

        // 外围指标
        public final int peripheralFlags;

        // 硬件指标
        public final int hardwareFlags;

        // 软件指标
        public final int softwareFlags;

        public final String extraInfo;

        protected PrinterNfcInfo(int deviceType, String deviceName, String deviceVersion, String softwareVersion, String deviceAddress, int deviceAddrType, int deviceDPI, int deviceWidth, String manufacturer, String seriesName, String devIntName, int peripheralFlags, int hardwareFlags, int softwareFlags, String extraInfo) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;
            this.deviceAddrType = deviceAddrType;
            this.deviceDPI = deviceDPI;
            this.deviceWidth = deviceWidth;
            this.manufacturer = manufacturer;
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
            this.extraInfo = extraInfo;
        }

        /**
         * Reads only the first record of the first NDEF message. Returns null for a null intent,
         * an intent without NDEF messages, a null message, a bad frame or a length mismatch.
         */
        public static PrinterNfcInfo parse(Intent intent) {
            if (intent == null)
                return null;

            PrinterNfcInfo info = null;
            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Process the messages array.
            if (rawMessages != null && rawMessages.length >= 1) {
                NdefMessage message = (NdefMessage) rawMessages[0];
                if (message != null) {
                    byte[] array = message.getRecords()[0].getPayload();
                    // Payload is framed by 0xAA ... 0xBB, byte 1 holds the body length
                    if (array != null && array.length >= 9 && (array[0] & 0xFF) == 0xAA && (array[array.length - 1] & 0xFF) == 0xBB) {
                        // Byte 1 must equal the total length minus 3, and the payload must be
                        // longer than 25 bytes. For example, a 30-byte payload needs byte 1 = 27.
                        int length = IntValue.unsignedByte(array[1]);
                        if (length == array.length - 3 && array.length > 25) {
                            // The name is read from offset 24, with array.length - 1 as the end
                            // bound.
                            String deviceName = StringUtils.fromBytesRange(array, 24, array.length - 1);
                            // The MAC is stored least significant byte first at offsets 2..7, so
                            // it is printed from array[7] down to array[2].
                            String macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", IntValue.unsignedByte(array[7]), IntValue.unsignedByte(array[6]), IntValue.unsignedByte(array[5]), IntValue.unsignedByte(array[4]), IntValue.unsignedByte(array[3]), IntValue.unsignedByte(array[2]));
                            // Device type is byte 10, DPI is bytes 11-12, width is bytes 13-14 and
                            // address type is byte 15.
                            info = new PrinterNfcInfo(IntValue.unsignedByte(array[10]), deviceName, null, null, macAddress, IntValue.unsignedByte(array[15]), IntValue.combineBytes(array[11], array[12]), IntValue.combineBytes(array[13], array[14]), null, null, null, 0, 0, 0, null);
                        }
                    }
                }
            }
            return info;
        }

        @Override
        public PrinterNfcInfo clone() {
            try {
                return (PrinterNfcInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public PrinterAddress toPrinterAddress() {
            // The raw address type goes through AddressType.fromValue. For example, 4 gives BLE,
            // 15 gives DUAL, 0 gives SPP and 248 gives USB.
            return new PrinterAddress(deviceName, deviceAddress, AddressType.fromValue(deviceAddrType));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }

            try {
                PrinterNfcInfo other = (PrinterNfcInfo) o;
                if (deviceAddrType != other.deviceAddrType)
                    return false;

                if (!StringUtils.equalsLoose(deviceName, other.deviceName))
                    return false;

                if (!StringUtils.equalsLoose(deviceVersion, other.deviceVersion))
                    return false;

                if (!StringUtils.equalsLoose(softwareVersion, other.softwareVersion))
                    return false;

                if (!StringUtils.equalsLoose(deviceAddress, other.deviceAddress))
                    return false;

                if (deviceDPI != other.deviceDPI)
                    return false;

                if (deviceType != other.deviceType)
                    return false;

                if (deviceWidth != other.deviceWidth)
                    return false;

                if (!StringUtils.equalsLoose(manufacturer, other.manufacturer))
                    return false;

                if (!StringUtils.equalsLoose(seriesName, other.seriesName))
                    return false;

                if (!StringUtils.equalsLoose(devIntName, other.devIntName))
                    return false;

                if (peripheralFlags != other.peripheralFlags)
                    return false;

                if (hardwareFlags != other.hardwareFlags)
                    return false;

                if (softwareFlags != other.softwareFlags)
                    return false;

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public String toString() {
            return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" + deviceVersion + ", softwareVersion=" + softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI + ", deviceWidth=" + deviceWidth + ", manufacturer=" + manufacturer + ", seriesName=" + seriesName + ", devIntName=" + devIntName + ", peripheralFlags=" + peripheralFlags + ", hardwareFlags=" + hardwareFlags + ", softwareFlags=" + softwareFlags + "]";
        }


    }

    /**
     * Immutable print job description. The two-argument constructor sets printCopy and pageKey to
     * 0.
     */
    class PrintData {

        /**
         * The object that will be printed.
         */
        public final Object printObj;

        /**
         * Additional data associated to the printing object.
         */
        public final Bundle extras;

        /**
         * The page key.
         */
        public final int pageKey;
        /***
         * how many copies should print
         */
        public final int printCopy;

        public PrintData(Object printObj, Bundle extras) {
            this.printObj = printObj;
            this.extras = extras;
            this.printCopy = 0;
            this.pageKey = 0;
        }

        /**
         * Returns a new instance that shares the same printObj and extras references; this one is
         * left unchanged.
         */
        public PrintData withCopyAndPage(int printCopy, int pageKey) {

            return new PrintData(printObj, extras, printCopy, pageKey);
        }

        public PrintData(Object printObj, Bundle extras, int printCopy, int pageKey) {
            this.printObj = printObj;
            this.extras = extras;
            this.printCopy = printCopy;
            this.pageKey = pageKey;
        }

        @Override
        public String toString() {
            return "PrintData [printObj=" + printObj + ", printCopy=" + printCopy + ", pageKey=" + pageKey + "]";
        }

    }

    /**
     * The current printer's state.
     */
    enum PrinterState {

        /**
         * printer is connecting
         */
        Connecting(1),

        /**
         * printer has been connected
         */
        Connected(2),

        /**
         * printer is connected
         */
        Connected2(2),

        /**
         * printer is printing
         */
        Printing(2),

        /**
         * printer is working
         */
        Working(2),

        /**
         * printer has been disconnected
         */
        Disconnected(0),

        ;

        /**
         * Looks up by declaration order, not by code, so reordering the constants changes the
         * results. For example, index 5 gives Disconnected. Negative or out-of-range indexes give
         * null.
         */
        public static PrinterState fromIndex(int index) {
            if (index < 0)
                return null;

            PrinterState[] values = PrinterState.values();
            if (values == null || index >= values.length)
                return null;

            return values[index];
        }

        private final int code;

        PrinterState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The current progress information.
     */
    enum ProgressInfo {

        /**
         * The local adapter is being enabled
         */
        AdapterEnabling,

        /**
         * The local adapter has been enabled.
         */
        AdapterEnabled,

        /**
         * The local adapter has been disabled.
         */
        AdapterDisabled,

        /**
         * The device is bonding
         */
        DeviceBonding,

        /**
         * The device has been bonded
         */
        DeviceBonded,

        /**
         * The device has been unbonded
         */
        DeviceUnbonded,

        /**
         * The device location is wrong
         */
        DeviceLocateWrong,

        ;
    }

    /**
     * The progress message, see {@link PrintData}.
     */
    enum PrintProgress {

        /**
         * The device has been connected.
         */
        Connected,

        /**
         * Start print one copy.
         */
        StartCopy,

        /**
         * Print data ended.
         */
        DataEnded,

        /**
         * The printing has been finished.
         */
        Success,

        /**
         * Printing failed.
         */
        Failed,

        ;
    }

    /**
     * The reason for printing failure.
     */
    enum PrintFailReason {

        /**
         * Success
         */

        OK,

        /**
         * Is printing, can not print repeatedly
         */
        IsPrinting,

        /**
         * is rotating label
         */
        IsRotating,

        /**
         * print progress cancelled
         */
        Cancelled,

        /**
         * Print environment not ready
         */
        EnvNotReady,

        /**
         * voltage too low
         */
        VolTooLow,

        /**
         * voltage too high
         */
        VolTooHigh,

        /**
         * No TPH Found
         */
        TphNotFound,

        /**
         * Print Head Temperature is too high
         */
        TphTooHot,

        /**
         * Cover opened
         */
        CoverOpened,

        /**
         * No paper
         */
        No_Paper,

        /**
         * Print Head Opened
         */
        TphOpened,

        /**
         * No Ribbon
         */
        No_Ribbon,

        /**
         * Unmatched Ribbon
         */
        Unmatched_Ribbon,

        /**
         * Print Head Temperature too low
         */
        TphTooCold,

        /**
         * Ribbon to the end
         */
        Usedup_Ribbon,

        /**
         * Ribbon to the end2
         */
        Usedup_Ribbon2,

        /**
         * No Label
         */
        No_Label,

        /**
         * Unmatched Label
         */
        Unmatched_Label,

        /**
         * Label to the end
         */
        Usedup_Label,

        /**
         * No Ribbon2
         */
        No_Ribbon2,

        /**
         * Unmatched Ribbon2
         */
        Unmatched_Ribbon2,

        /**
         * The cover of label can be opened
         */
        LabelCanOpend,

        /**
         * The connection was lost.
         */
        Disconnected,

        /**
         * Print timeout.
         */
        Timeout,

        /**
         * Other reason.
         */
        Other,

        ;
    }

    /**
     * Search for printers.
     *
     * @param context  The context
     * @param callback The printer callback.
     */
    boolean searchDevices(Context context, PrinterCallback callback);

    /**
     * try to Connect a specified printer.
     *
     * @param printerAddress The specified printer's address.
     */
    boolean connect(PrinterAddress printerAddress);

    /**
     * disconnect current printer.
     */
    void quit();

    /**
     * Get the printer's current state.
     *
     * @return the current state, see {@link PrinterState}.
     */
    PrinterState getState();

    /**
     * Send text to the printer
     *
     * @param content    The text
     * @param callback   The progress callback
     */
    boolean sendText(String content, ProgressCallback callback);

    /**
     * Send bytes to the printer
     *
     * @param content    The bytes
     */
    boolean sendBytes(byte[] content);

    /**
     * Send bitmap to the printer
     *
     * @param bitmap     The bitmap to print
     * @param extra      The extra information
     */
    boolean printBitmap(Bitmap bitmap, Bundle extra);

    /**
     * Send data to the printer
     *
     * @param data       The data to print.
     * @param callback   The progress callback.
     */
    boolean printData(final byte[] data, ProgressCallback callback);

    /**
     * release devices;
     */
    void release();

    /**
     * Set the print density.
     *
     * @param density the density
     */
    void setDensity(int density);

    /**
     * Each constant's value maps back to itself through fromValue. SPP 16 has low nibble 0, BLE 20
     * has low nibble 4, and DUAL 31 has low nibble 15. Keep new values consistent with that
     * mapping.
     */
    enum AddressType implements EnumUtils.ValueEnum {
        SPP(16),
        BLE(20),
        DUAL(31),
        WiFi(240),
        USB(248);

        private final int value;

        AddressType(int value) {
            this.value = value;
        }

        /**
         * Only SPP, BLE and DUAL count as Bluetooth; null does not.
         */
        public static boolean isBluetooth(AddressType type) {
            if (type == null)
                return false;

            switch (type) {
                case SPP:
                case BLE:
                case DUAL:
                    return true;
                default:
                    return false;
            }
        }

        public static boolean isUsb(AddressType type) {
            if (type == null)
                return false;

            return type == USB;
        }

        /**
         * A null type becomes 0, which fromValue reads back as SPP.
         */
        public static int toValue(AddressType type) {
            if (type == null)
                return 0;

            return type.value();
        }

        // 240-247 is WiFi, 248 is USB; otherwise the low nibble selects BLE (4), DUAL (15) or SPP
        public static AddressType fromValue(int value) {
            // Values 249 and above are not WiFi or USB and fall through to the nibble check. For
            // example, 255 gives DUAL and 249 gives SPP. Negative values also fall through.
            if (value >= 240) {
                if (value < 248)
                    return WiFi;
                if (value == 248)
                    return USB;
            }
            int lowNibble = value & 0xf;
            if (lowNibble == 4)
                return BLE;
            if (lowNibble == 15)
                return DUAL;
            return SPP;
        }

        @Override
        public int value() {
            return value;
        }
    }

    /**
     * Static helpers around the shared printer instance. The class is abstract only so it is never
     * instantiated.
     */
    abstract class PrinterUtils {
        public static List getDevices() {
            // A null filter is passed on unchanged.
            return getDevices(null);
        }

        public static List getDevices(String filter) {
            return BluetoothUtils.getDevices(filter, 2);
        }

        public static IDzPrinter getInstance() {
            return DzPrinterImpl.getInstance();
        }

        public static boolean hasPrinter() {
            return hasPrinter(null);
        }

        public static boolean hasPrinter(String filter) {
            // Returns false before the device manager is touched if the application is not
            // available.
            if (!DzApplication.isAvailable())
                return false;

            return DzPrinterImpl.getDeviceManager().findDevice(filter, true) != null;
        }

        public static boolean checkAddress(String address) {
            return BluetoothUtils.checkAddress(address, null);
        }
    }

}
