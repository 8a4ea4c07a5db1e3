package printeritems;

import com.syrovia.data.DzPrinterInfo;

import items.PrinterInfoItem;

/**
 * A printer found by the search; the list connects it when the row is tapped.
 */
public class Searched extends PrinterInfoItem {

    public final DzPrinterInfo info;

    public Searched(DzPrinterInfo info) {
        super(info, false);
        this.info = info;
    }

    /** The printer's signal strength (rssi), or null when not known. */
    public Integer getSignal(DzPrinterInfo info) {
        return null;
    }

    @Override
    protected Integer getSignalStrength() {
        return getSignal(info);
    }
}
