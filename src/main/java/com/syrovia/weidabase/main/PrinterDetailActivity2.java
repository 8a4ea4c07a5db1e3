/*
 * Shows a read-only list of a printer's identity, usage lengths and counts, debug strings and
 * memory figures, in four rounded groups. start stores the printer info in a static field.
 * onPostCreate then asks the printer singleton to refresh, builds the list from the stored object
 * and registers a main-thread handler with the printer-changed notifier. After that, the list is
 * rebuilt only when a message with code 13 arrives. The refresh title option only sends another
 * refresh request, and the handler is unregistered in onPrevDestroy.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.common.ViewUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ListViewHandler;

import app.drawable.DrawableIds;

import app.resource2.StringIds;

public class PrinterDetailActivity2 extends ListViewHandler {

    /**
     * Set only by start and shared by every instance; buildItems does nothing while it is null.
     */
    private static DzPrinterInfo printerInfo;

    /**
     * Bound to the main looper so that rebuilding the list always runs on the UI thread, whatever
     * thread posts the change message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    buildItems();
                    break;
            }
        }
    };

    private PrinterDetailActivity2(DzActivity.Listener listener) {
        super(listener);
    }

    /** 将点行数按打印机 DPI 换算为米 */
    private double dotsToMm(int lines) {
        // Without printer info, or with a DPI of zero or below, the raw line count comes back
        // unconverted, which also avoids dividing by zero.
        if (printerInfo == null) return lines;
        int dpi = printerInfo.mPrinterDPI;
        if (dpi <= 0) return lines;
        // dpi / 25.4 gives dots per millimetre, and times 1000 gives dots per metre, so the result
        // is in metres; for example, 8000 lines at 203 DPI give 8000 / 7992.1, about 1.001.
        return FuzzyFloat.divide(lines, dpi / 25.4d * 1000, 3);
    }

    private void initTitleBar() {
        activity.showBackIconOnly(DrawableIds.icon_title_back);
        activity.setTitle(StringIds.dzp_printer_detail);
        activity.setOptionText(DzConfig.getString(StringIds.DzCommon_refresh));
    }

    private void refreshPrinterInfo() {
        DzPrinterImpl printer = DzPrinterImpl.getInstance();
        printer.refreshPrinterInfo();
    }

    public static void start(Context context, DzPrinterInfo mPrinterInfo, DzActivity.Listener listener) {
        printerInfo = mPrinterInfo;
        DzListViewActivity.start(context, new PrinterDetailActivity2(listener));
    }

    protected void buildItems() {
        if (printerInfo == null) return;

        // Padding values are in dp scaled by screen density, and the int cast drops fractions, so
        // density 2 gives 32 and 16 px and density 1.5 gives 24 and 12 px.
        float d = ViewUtils.getDensity(activity);
        int p1 = (int) (16 * d);
        int p2 = (int) (8 * d);
        setListPadding(p1, p2, p1, p2);
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        ib.beginGroup();
        // Every row overrides isEnabled to return false, so no row reacts to taps and the list is
        // display-only.
        ib.add(new ValueItem(null, "MCU ID", printerInfo.mMcuId, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "量产日期", printerInfo.mManuShipTime, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.endGroup();

        ib.beginGroup();
        // Only the three length rows go through dotsToMm and get an " m" suffix; the page count
        // and the MaxStack and HeapUnused figures are shown through nullSafeToString without
        // conversion.
        String workLines = dotsToMm(printerInfo.mWorkLines) + " m";
        ib.add(new ValueItem(null, "走纸长度", workLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        String printLines = dotsToMm(printerInfo.mPrintLines) + " m";
        ib.add(new ValueItem(null, "打印长度", printLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        String nullLines = dotsToMm(printerInfo.mNullLines) + " m";
        ib.add(new ValueItem(null, "空行长度", nullLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "打印页数", StringUtils.nullSafeToString(printerInfo.mPrintPages), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.endGroup();

        ib.beginGroup();
        ib.add(new ValueItem(null, "调试信息1", printerInfo.mDebug1, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "调试信息2", printerInfo.mDebug2, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "调试信息3", printerInfo.mDebug3, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "调试信息4", printerInfo.mDebug4, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.endGroup();

        ib.beginGroup();
        ib.add(new ValueItem(null, "StackHead", printerInfo.mStackHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "StackTail", printerInfo.mStackTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "HeapHead", printerInfo.mHeapHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "HeapTail", printerInfo.mHeapTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "MaxStack", StringUtils.nullSafeToString(printerInfo.mMaxStack), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "HeapUnused", StringUtils.nullSafeToString(printerInfo.mHeapUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.add(new ValueItem(null, "HeapMinUnused", StringUtils.nullSafeToString(printerInfo.mHeapMinUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        ib.endGroup();

        // Each call, including every rebuild from a change message, hands over a freshly built set
        // of groups.
        setItems(ib);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        // The request does not wait, so the rows built just after show the stored info as it is
        // now.
        refreshPrinterInfo();

        initTitleBar();
        buildItems();

        // Paired with the unregister in onPrevDestroy, using the same handler instance.
        DzPrinterManager.piPrinterChanged.register(handler);
        super.onPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);
        DzPrinterManager.piPrinterChanged.unregister(handler);
    }

    @Override
    protected void onTitleOptionClick(View v) {
        // Same request as on creation; the rows change only when the resulting printer-changed
        // message arrives.
        refreshPrinterInfo();
    }
}
