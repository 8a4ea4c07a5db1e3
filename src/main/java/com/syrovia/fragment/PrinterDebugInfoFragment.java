/*
 * Shows a read-only page of printer debug figures taken from a DzPrinterInfo and rebuilds it when
 * the printer manager signals. onCreateView inflates the layout, hooks the back icon to the
 * BackListener, asks DzPrinterImpl to query debug info, draws the list at once from the current
 * printerInfo, and registers a main-looper Handler with DzPrinterManager.piPrinterChanged. A
 * message whose what is 13 makes the handler rebuild the list, and onDestroy unregisters the same
 * handler.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * 打印机调试信息对话框
 */
public class PrinterDebugInfoFragment extends DzBaseFragment {
    /**
     * Called when the back icon is tapped; the fragment takes no other action on back.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Source of every figure shown and of the DPI used for lengths; when null the list is not
     * built and lengths stay unconverted.
     */
    private final DzPrinterInfo printerInfo;
    private final BackListener listener;

    /**
     * Bound to the main looper, so showDebugInfo runs on the UI thread even when the message is
     * posted from another thread.
     */
    private final Handler handler;
    private DzListView listView;

    /**
     * 构造对话框
     *
     * @param printerInfo 信息
     * @param listener    返回接口
     */
    public PrinterDebugInfoFragment(DzPrinterInfo printerInfo, BackListener listener) {
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Only what 13 is handled; any other message is ignored.
                    case 13:
                        showDebugInfo();
                        break;
                }
            }
        };

        this.printerInfo = printerInfo;
        this.listener = listener;
    }

    private void initViews(@NonNull View parentView) {
        listView = parentView.findViewById(ViewIds.lv_listview);
        IOSImageView backButton = parentView.findViewById(ViewIds.icon_back);
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * Converts a length counted in dots to metres using the printer DPI, and returns the count
     * unconverted when there is no printer info or the DPI is 0 or less. Example: at 254 DPI a
     * millimetre holds 10 dots, so a metre holds 10000 and 25000 dots become 2.5.
     */
    private double toLength(int length) {
        if (printerInfo == null) {
            return length;
        }

        int printDpi = printerInfo.mPrinterDPI;
        if (printDpi <= 0) {
            return length;
        }

        // dots per metre, result with 3 digits
        return FuzzyFloat.divide(length, printDpi / 25.4 * 1000.0, 3);
    }

    /**
     * Only sends the query; no result is read here, and showDebugInfo draws whatever printerInfo
     * holds when it runs.
     */
    private void requestDebugInfo() {
        DzPrinterImpl.getInstance().queryDebugInfo();
    }

    /**
     * Rebuilds the whole adapter from printerInfo in four groups: identity, lengths and page
     * count, four debug values, and memory figures. Each row overrides isEnabled to return false,
     * so every row is display only. Returns with no change when printerInfo is null.
     */
    protected void showDebugInfo() {
        if (printerInfo == null) {
            return;
        }

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        builder.add(new ValueItem(null, "MCU ID", printerInfo.mMcuId, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "量产日期", printerInfo.mManuShipTime, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        // Lengths go through toLength and gain a metre suffix; unconverted numeric fields go
        // through StringUtils.nullSafeToString instead.
        String workLines = toLength(printerInfo.mWorkLines) + " m";
        builder.add(new ValueItem(null, "走纸长度", workLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        String printLines = toLength(printerInfo.mPrintLines) + " m";
        builder.add(new ValueItem(null, "打印长度", printLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        String nullLines = toLength(printerInfo.mNullLines) + " m";
        builder.add(new ValueItem(null, "空行长度", nullLines, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "打印页数", StringUtils.nullSafeToString(printerInfo.mPrintPages), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        builder.add(new ValueItem(null, "调试信息1", printerInfo.mDebug1, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "调试信息2", printerInfo.mDebug2, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "调试信息3", printerInfo.mDebug3, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "调试信息4", printerInfo.mDebug4, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        builder.beginGroup();
        builder.add(new ValueItem(null, "StackHead", printerInfo.mStackHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "StackTail", printerInfo.mStackTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "HeapHead", printerInfo.mHeapHead, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "HeapTail", printerInfo.mHeapTail, false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "MaxStack", StringUtils.nullSafeToString(printerInfo.mMaxStack), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "HeapUnused", StringUtils.nullSafeToString(printerInfo.mHeapUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.add(new ValueItem(null, "HeapMinUnused", StringUtils.nullSafeToString(printerInfo.mHeapMinUnused), false) {
            @Override
            protected boolean isEnabled() {
                return false;
            }
        });
        builder.endGroup();

        // A new adapter is set on each call, so a refresh redraws every row rather than updating
        // single values.
        listView.setAdapter(builder.build());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layout_printer_details_dialog, container, false);
        initViews(view);
        requestDebugInfo();
        // The list is drawn immediately here and again each time the handler gets message 13.
        showDebugInfo();
        // Registration comes after initViews has set listView, so any message handled from here on
        // finds the list view assigned.
        DzPrinterManager.piPrinterChanged.register(handler);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in onCreateView, pairing the two calls over the
        // fragment's life.
        DzPrinterManager.piPrinterChanged.unregister(handler);
    }
}
