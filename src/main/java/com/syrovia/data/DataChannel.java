package com.syrovia.data;

import com.syrovia.printer.ExtendedPrinter;
import com.syrovia.printer.IDzPrinter;

/**
 * A byte link to a printer (Bluetooth SPP socket, BLE GATT, ...).
 */
public interface DataChannel {

    /**
     * A channel whose writes complete later; {@link Callback#onWriteFinished} reports each.
     */
    interface ASYNC {
        enum WriteChannelStatus {
            /** Nothing is being written. */
            Empty,
            /** One write is in flight. */
            Pending,
            /** One write is in flight and another waits. */
            Full
        }

        WriteChannelStatus getWriteStatus();

        /** Starts or stops periodic signal strength reports ({@link Callback#onRssiChanged}). */
        boolean setRssiMonitoring(boolean enable);
    }

    /**
     * Events of a channel, for whoever drives it.
     */
    interface Callback {
        void onStateChanged(IDzPrinter.PrinterState state);

        void onRssiChanged(int rssi);

        void onWriteFinished(byte[] data, boolean success);

        /** A line of text received from the printer. */
        void onMessageReceived(String message);

        /** A packet received from the printer. */
        void onPackageReceived(DataPackage pkg);
    }

    void close();

    String getAddress();

    /**
     * Sends count bytes of data from offset. The flag asks for the slower, safer way the link
     * offers (SPP: 20-byte pieces with pauses; BLE: writes with response).
     */
    boolean write(byte[] data, int offset, int count, boolean split);

    /** The handler that gets what the printer sends. */
    void setDataHandler(DataParser.Handler handler);

    boolean isAttributeFlagSet(ExtendedPrinter.PrinterParam param);

    /** True for a printer whose firmware predates the current protocol. */
    boolean isLegacyFirmware(ExtendedPrinter.PrinterParam param);
}
