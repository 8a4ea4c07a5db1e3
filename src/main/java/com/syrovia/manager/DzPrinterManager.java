/*
 * Keeps the app's current printer as static state and turns the events of the single DzPrinterImpl
 * into numbered posts on four HandlerRegistry channels. init must run first: it installs sListener
 * on the printer, and without it no state, discovery or print events reach this class. connect
 * records the chosen printer in sCurrent before asking the printer to connect, and the listener
 * then keeps sCurrent and sState up to date from what the printer reports, including connections
 * started elsewhere. fini releases the printer and detaches the listener.
 */
package com.syrovia.manager;

import com.syrovia.common.HandlerRegistry;
import com.syrovia.data.DataPackage;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.ExtendedPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.CmActivity;

/**
 * The current printer of the app and the messages about it.
 * <ul>
 * <li>{@link #piPrinterChanged}: 11 current printer changed; 12 state changed (arg1 old, arg2 new
 * {@link IDzPrinter.PrinterState} ordinal, obj the printer); 13 printer info changed (obj); 15 the
 * printer is ready (a connect succeeded, or found it connected already).</li>
 * <li>{@link #piPrintProgress}: 21 + {@link IDzPrinter.PrintProgress} ordinal, obj the
 * {@link IDzPrinter.PrintFailReason} of a failure.</li>
 * <li>{@link #piDiscovery}: 81 started, 82 printer found (obj
 * {@link ExtendedPrinter.PrinterAddressInfo}), 83 finished, 84 ended otherwise (obj
 * {@link IDzPrinter.GeneralProgress}); 85 printer lost (obj its PrinterAddressInfo).</li>
 * <li>{@link #piConnect}: 92 a connect started, 93 the attempt is over.</li>
 * </ul>
 */
public abstract class DzPrinterManager {

    public enum DzConnectCause {
        Manual, Refresh
    }

    public static final HandlerRegistry piPrinterChanged = new HandlerRegistry();
    public static final HandlerRegistry piDiscovery = new HandlerRegistry();
    public static final HandlerRegistry piConnect = new HandlerRegistry();
    public static final HandlerRegistry piPrintProgress = new HandlerRegistry();

    protected static DzPrinterInfo sCurrent;
    protected static IDzPrinter.PrinterState sState = IDzPrinter.PrinterState.Disconnected;
    protected static String sPrivatePath;

    public static void init(CmActivity activity, String privatePath) {
        sPrivatePath = privatePath;
        DzPrinterImpl.getInstance().setListener(sListener);
    }

    public static void fini() {
        DzPrinterImpl.getInstance().release();
        DzPrinterImpl.getInstance().setListener(null);
    }

    /** Disconnected when there is no current printer. */
    public static IDzPrinter.PrinterState getPrinterState() {
        // Reports Disconnected whenever no printer is current, whatever the last state event was.
        return sCurrent == null ? IDzPrinter.PrinterState.Disconnected : sState;
    }

    public static DzPrinterInfo getCurrentPrinter() {
        return sCurrent;
    }

    public static DzPrinterInfo getPrinterInfo() {
        return sCurrent;
    }

    public static boolean isDisconnected() {
        // Asks the printer itself rather than sState, so Printing and Working also count as
        // connected.
        return sCurrent == null || !DzPrinterImpl.getInstance().isConnected();
    }

    /** Makes the printer the current one and connects it. */
    public static boolean connect(DzPrinterInfo info, DzConnectCause cause) {
        if (info == null) return false;
        // fromValue turns the stored connect type number back into an AddressType.
        IDzPrinter.PrinterAddress address = new IDzPrinter.PrinterAddress(info.mDeviceName, info.mDeviceAddress,
                IDzPrinter.AddressType.fromValue(info.mConnectType));
        // Only a printer with a different MAC replaces sCurrent and posts 11; connecting the same
        // printer again keeps the stored object and posts nothing. It stores info.clone() rather
        // than the caller's object.
        if (sCurrent == null || !address.matchesAddress(sCurrent.mDeviceAddress)) {
            sCurrent = info.clone();
            piPrinterChanged.post(11, sCurrent);
        }
        // Posted before the connect call, which reports the Connecting state synchronously, so
        // handlers see 92 first.
        piConnect.post(92, cause);
        boolean started = DzPrinterImpl.getInstance().connect(address);
        // Posts 93 at once when the attempt did not start, or when the printer was already
        // connected and connectWithParam returned without a new attempt. Otherwise the listener
        // posts 93 when the state leaves Connecting or Connected2; that post carries no cause.
        if (!started || DzPrinterImpl.getInstance().isConnected()) piConnect.post(93, cause);
        return started;
    }

    protected static boolean isConnecting(IDzPrinter.PrinterState state) {
        // Connected2 is a link that is open while the printer info is still awaited, so it counts
        // as an attempt in progress.
        return state == IDzPrinter.PrinterState.Connecting || state == IDzPrinter.PrinterState.Connected2;
    }

    protected static final ExtendedPrinter.PrinterListener sListener = new ExtendedPrinter.PrinterListener() {
        @Override
        public void onStateChanged(IDzPrinter.PrinterAddress printer, IDzPrinter.PrinterState newState) {
            // The previous state is kept so that the 12 post can carry both old and new ordinals.
            IDzPrinter.PrinterState oldState = sState;
            sState = newState;
            // A state event for an address other than the current printer's replaces sCurrent with
            // info built from that address alone.
            if (printer != null && (sCurrent == null || !printer.matchesAddress(sCurrent.mDeviceAddress))) {
                // connected from elsewhere (scanned code, NFC tag)
                sCurrent = new DzPrinterInfo(new ExtendedPrinter.PrinterAddressInfo(printer));
                piPrinterChanged.post(11, sCurrent);
            }
            if (newState == IDzPrinter.PrinterState.Connected && sCurrent != null) {
                DzPrinterImpl impl = DzPrinterImpl.getInstance();
                // On Connected the printer's param and reported values are copied into sCurrent.
                // The connect time is stamped only when the state comes from an attempt, not when
                // it returns to Connected after Printing.
                sCurrent.applyValues(impl.getPrinterParam(), impl.getPrinterValues());
                if (isConnecting(oldState)) {
                    sCurrent.setConnectTimeToNow();
                }
            }
            // Posts 93 once per attempt, when it ends, whether it succeeded or failed.
            if (isConnecting(oldState) && !isConnecting(newState)) {
                piConnect.post(93);
            }
            piPrinterChanged.post(12, oldState.ordinal(), newState.ordinal(), sCurrent);
        }

        @Override
        public void onParamChanged(IDzPrinter.PrinterAddress address, ExtendedPrinter.PrinterParam oldParam, ExtendedPrinter.PrinterParam newParam) {
            // Parameter changes that arrive while no printer is current are dropped.
            if (sCurrent == null) return;
            sCurrent.applyValues(newParam, DzPrinterImpl.getInstance().getPrinterValues());
            piPrinterChanged.post(13, sCurrent);
        }

        @Override
        public void onPrintProgress2(IDzPrinter.PrinterAddress printer, IDzPrinter.PrintData printData, IDzPrinter.PrintProgress progress, Object extra) {
            // The ordinal is offset by 21, so the first PrintProgress constant posts 21, the
            // second 22, and so on.
            piPrintProgress.post(21 + progress.ordinal(), 0, 0, extra);
        }

        @Override
        public void onDeviceFound(IDzPrinter.PrinterAddress printer, Object extra) {
            // Wraps a plain address so that handlers of 82 always get a PrinterAddressInfo.
            piDiscovery.post(82, printer instanceof ExtendedPrinter.PrinterAddressInfo ? printer
                    : new ExtendedPrinter.PrinterAddressInfo(printer));
        }

        @Override
        public void onProgressUpdate(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
            // The printer passes an address here only for a found device whose signal fell below
            // the minimum RSSI, so a non-null address means that printer is lost.
            if (address != null) {
                // a found printer is no longer usable
                piDiscovery.post(85, address);
                return;
            }
            // Start posts 81, Success posts 83, and every other outcome, such as Failed or
            // Cancelled, posts 84 with the progress.
            switch (progress) {
                case Start:
                    piDiscovery.post(81);
                    break;
                case Success:
                    piDiscovery.post(83);
                    break;
                default:
                    piDiscovery.post(84, progress);
                    break;
            }
        }

        @Override
        public void onDataReceived(IDzPrinter.PrinterAddress address, DataPackage packet) {
        }

        @Override
        public void onAddressProgress(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
            // Success comes both when a new connection gets its info and when connect is called
            // for the printer that is already connected.
            if (progress == IDzPrinter.GeneralProgress.Success) piPrinterChanged.post(15, sCurrent);
        }

        @Override
        public void onVerifyProgress(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
        }

        @Override
        public void onProgressInfo2(IDzPrinter.ProgressInfo progress, Object extra) {
        }
    };
}
