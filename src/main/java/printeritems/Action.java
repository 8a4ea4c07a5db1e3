package printeritems;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.data.DzPrinterInfo;

import app.resource2.ViewIds;
import items.PrinterInfoItem;

/**
 * The connected printer: a tap on the row selects it, its button disconnects it (no button unless
 * the list may change the printer: canChange).
 */
public class Action extends PrinterInfoItem {

    public Action(DzPrinterInfo info, boolean canChange) {
        super(info, !canChange);
    }

    public void onDisconnect() {
    }

    public void onSelect(DzPrinterInfo info) {
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View view = super.initView(convertView, parent);
        View button = view.findViewById(ViewIds.btn_disconnect_view);
        button.setVisibility(fixed ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisconnect();
            }
        });
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        onSelect(printerInfo);
    }
}
