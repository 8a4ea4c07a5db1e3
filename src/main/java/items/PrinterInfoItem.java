package items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.ExtendedPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.menu.ActionItem;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.ViewIds;

/**
 * A printer row of the printer lists: name, address, address type (when
 * {@link #sShowAddressType}), signal level icon (when {@link #sShowSignal}) and last connect time.
 */
public class PrinterInfoItem extends ActionItem {

    /** Set by the list when printers of two or more address types are listed. */
    public static boolean sShowAddressType;
    /** Set by the list when any printer listed has a signal level. */
    public static boolean sShowSignal;

    public final DzPrinterInfo printerInfo;
    /** The row has no disconnect button (see {@code printeritems.Action}). */
    protected final boolean fixed;

    public PrinterInfoItem(DzPrinterInfo info, boolean fixed) {
        super(null, info.getShownDeviceName());
        this.printerInfo = info;
        this.fixed = fixed;
    }

    /** The printer's signal strength (rssi), or null when not known. */
    protected Integer getSignalStrength() {
        return null;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_printer, null);

        ((TextView) convertView.findViewById(ViewIds.txt_item_printer_name)).setText(printerInfo.getShownDeviceName());
        ((TextView) convertView.findViewById(ViewIds.txt_item_printer_address)).setText(printerInfo.mDeviceAddress);

        TextView typeView = convertView.findViewById(ViewIds.txt_item_printer_bttype);
        typeView.setVisibility(sShowAddressType ? View.VISIBLE : View.GONE);
        IDzPrinter.AddressType type = printerInfo.getAddressType();
        typeView.setText(type == null ? "" : type.name());

        ImageView rssiView = convertView.findViewById(ViewIds.img_item_printer_rssi);
        int level = ExtendedPrinter.PrinterAddressInfo.rssiToLevel6(getSignalStrength());
        if (sShowSignal && level >= 0) {
            rssiView.setVisibility(View.VISIBLE);
            rssiView.setImageResource(DrawableResources.printer_rssi_0 + level);
        } else {
            rssiView.setVisibility(sShowSignal ? View.INVISIBLE : View.GONE);
        }

        TextView timeView = convertView.findViewById(ViewIds.connect_time_view);
        timeView.setText(printerInfo.mConnectTime);
        timeView.setVisibility(StringUtils.isEmpty(printerInfo.mConnectTime) ? View.GONE : View.VISIBLE);

        convertView.findViewById(ViewIds.btn_disconnect_view).setVisibility(View.GONE);
        return convertView;
    }
}
