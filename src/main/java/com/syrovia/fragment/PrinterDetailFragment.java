/*
 * Shows one printer's details and adjustable settings as a grouped list that is rebuilt on demand.
 * refreshItems turns the current printerInfo into rows; each editable row shows a wait dialog and
 * hands the new value to the PrinterSettingsController, with a progress callback that calls the
 * matching controller refresh. The main-thread handler is registered on the printer-changed
 * broadcast in initViews and unregistered in onDestroy. On code 13 it adopts a new DzPrinterInfo,
 * closes the wait dialog and rebuilds the list. onCreateView creates the controller before the
 * views, and onResume asks the printer layer for fresh info each time.
 */
package com.syrovia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.dialog.WheelViewDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitcherItem;
import com.syrovia.view.menu.ValueItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.view.DialogResIds;

import settings.PrinterSettingsController;

public class PrinterDetailFragment extends DzBaseFragment {
    /**
     * Created on the first showWaitDialog call that finds a live activity and reused afterwards;
     * until then it is null, which dismissWaitDialog allows for.
     */
    private Dialog waitDialog;
    private PrinterSettingsController controller;
    private final boolean debugEnabled;
    private DzListView listView;
    /**
     * Top list position reported by the scroll listener, reapplied after each rebuild so that
     * replacing the adapter does not jump the list back to the start.
     */
    private int firstVisibleItem = 0;
    /**
     * Replaced whenever the handler receives a DzPrinterInfo; while it is null, refreshItems
     * builds nothing.
     */
    private DzPrinterInfo printerInfo;
    private final BackListener backListener;
    private final DebugInfoListener debugInfoListener;

    /**
     * Either listener may be null; onBackClick and the debug row check for that before calling
     * them.
     */
    public PrinterDetailFragment(DzPrinterInfo printerInfo, boolean debugEnabled, BackListener backListener, DebugInfoListener debugInfoListener) {
        this.debugEnabled = debugEnabled;
        this.printerInfo = printerInfo;
        this.backListener = backListener;
        this.debugInfoListener = debugInfoListener;
    }

    /**
     * Same pattern as the other set* helpers: show the wait dialog, then forward to the
     * controller, which reports back through the callback.
     */
    private void setHintVoiceOpen(boolean open, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setHintVoice(open, callback);
    }

    /**
     * Runs both from the handler after a printer update and from the 5-second timer posted in
     * showWaitDialog, so it does nothing when the dialog is absent or already closed.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Nine choices in ascending order, with the none entry last at index 8; minutesToLabel and
     * labelToMinutes depend on this exact order. The strings are formatted once, when the class
     * loads.
     */
    private static final List<String> autoPowerOffLabels = new ArrayList<String>() {
        {
            add(StringUtils.format(StringIds.DzCommon_minuteOffset, 5));
            add(StringUtils.format(StringIds.DzCommon_minuteOffset, 10));
            add(StringUtils.format(StringIds.DzCommon_minuteOffset, 15));
            add(StringUtils.format(StringIds.DzCommon_minuteOffset, 30));
            add(StringUtils.format(StringIds.DzCommon_hourOffset, 1));
            add(StringUtils.format(StringIds.DzCommon_hourOffset, 2));
            add(StringUtils.format(StringIds.DzCommon_hourOffset, 4));
            add(StringUtils.format(StringIds.DzCommon_hourOffset, 8));
            add(ResourceStrings.getString(StringIds.DzCommon_none));
        }
    };
    /**
     * Bound to the main looper so that rebuilding the list happens on the UI thread. Only code 13
     * is handled. Its payload replaces printerInfo only when it is a DzPrinterInfo, but the dialog
     * is closed and the list rebuilt either way.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13: {
                    if (msg.obj instanceof DzPrinterInfo) {
                        printerInfo = (DzPrinterInfo) msg.obj;
                    }
                    dismissWaitDialog();
                    refreshItems();
                    break;
                }
            }
        }
    };

    /**
     * Each constant's value equals its ordinal, so buildGapTypeNames can use ordinal() as the code
     * sent to the printer.
     */
    public enum GapType implements EnumUtils.ValueEnum {
        None(0), Hole(1), Gap(2), Black(3), Transparent(4);

        GapType(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }

        private final int value;
    }

    /**
     * Reverse lookup in gapTypeCodes for the printer's current code. The containsValue test
     * ensures the loop stops on a match rather than leaving res at the last entry visited. If no
     * name has the code, null is returned and the selector gets index -1. When several names share
     * a code, whichever the HashMap yields first wins.
     */
    private String findCurrentGapTypeName() {
        String res = null;
        int gapType = printerInfo.mGapType;
        if (gapTypeCodes.containsValue(gapType)) {
            for (Map.Entry<String, Integer> e : gapTypeCodes.entrySet()) {
                res = e.getKey();
                if (e.getValue() == gapType) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Maps shown name to GapType ordinal. It is overwritten on each rebuild, never cleared.
     */
    private final Map<String, Integer> gapTypeCodes = new HashMap<>();

    /**
     * Returns only the types listed in the shown-label string, in that order, recording their
     * codes. If that string yields no entries, the full resource list is returned, each name
     * recorded with the code at its own position.
     */
    private List buildGapTypeNames() {
        List<String> names = ResourceStrings.getStringList(DialogResIds.GapType, 1);
        String gapTypeShownLabels = ResourceStrings.getString(StringIds.DzCommon_shown_label_gap_type);
        // Each non-empty token must be the exact name of a GapType constant, or valueOf throws
        // IllegalArgumentException. Its ordinal then indexes the resource names, so that list
        // needs an entry at that position.
        String[] gapTypes = StringUtils.split(gapTypeShownLabels);
        List<String> gtNames = new ArrayList<>();
        if (gapTypes != null && gapTypes.length > 0) {
            for (String gt : gapTypes) {
                if (StringUtils.isEmpty(gt)) continue;

                GapType gapType = GapType.valueOf(gt);
                int code = gapType.ordinal();
                String name = names.get(code);
                gtNames.add(name);
                gapTypeCodes.put(name, code);
            }
            names = gtNames;
        } else {
            for (int i = 0; i < names.size(); i++) {
                gapTypeCodes.put(names.get(i), i);
            }
        }
        return names;
    }

    /**
     * Maps a minute count to its position in autoPowerOffLabels: 0 gives the last entry, and 60,
     * 120, 240 and 480 give the hour entries. Any value not listed, such as 45 or a negative
     * number, falls through the default to the 15-minute entry.
     */
    private static String minutesToLabel(int minutes) {
        switch (minutes) {
            case 0: {
                return autoPowerOffLabels.get(8);
            }
            case 5: {
                return autoPowerOffLabels.get(0);
            }
            case 10: {
                return autoPowerOffLabels.get(1);
            }
            case 30: {
                return autoPowerOffLabels.get(3);
            }
            case 60: {
                return autoPowerOffLabels.get(4);
            }
            case 120: {
                return autoPowerOffLabels.get(5);
            }
            case 240: {
                return autoPowerOffLabels.get(6);
            }
            case 480: {
                return autoPowerOffLabels.get(7);
            }
            default:
            case 15: {
                return autoPowerOffLabels.get(2);
            }
        }
    }

    /**
     * Inverse of minutesToLabel, used after a wheel choice. The minute word is tested before the
     * hour word. In both cases the first space-separated token must be the number, or
     * Integer.parseInt throws NumberFormatException; an hour label whose token is 2 gives 120. The
     * none label gives 0, and empty or unrecognised labels give 15.
     */
    private int labelToMinutes(String label) {
        if (StringUtils.isEmpty(label)) {
            // default 15 minutes
            return 15;
        }
        if (StringUtils.containsText(label, ResourceStrings.getString(StringIds.DzCommon_minute))) {
            // it like 25 minutes
            String[] ss = label.split(" ");
            return Integer.parseInt(ss[0]);
        }
        if (StringUtils.containsText(label, ResourceStrings.getString(StringIds.DzCommon_hour))) {
            // it like 25 hours
            String[] ss = label.split(" ");
            return Integer.parseInt(ss[0]) * 60;
        }
        if (StringUtils.equalsNullSafe(ResourceStrings.getString(StringIds.DzCommon_none), label)) {
            return 0;
        }
        // default 15 minutes
        return 15;
    }

    /**
     * listView must be assigned before refreshItems runs, because refreshItems sets its adapter;
     * the handler is registered only after this first build.
     */
    private void initViews(View container) {
        AutoScaleTextView titleTV = (AutoScaleTextView) container.findViewById(ViewIds.title_view);
        titleTV.setText(ResourceStrings.getString(StringIds.dzp_printer_detail));
        IOSImageView backIV = container.findViewById(ViewIds.icon_back);
        backIV.setOnClickListener(this::onBackClick);
        listView = container.findViewById(ViewIds.lv_listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                firstVisibleItem = i;
            }
        });
        refreshItems();
        DzPrinterManager.piPrinterChanged.register(messageHandler);
    }

    private void onBackClick(View view) {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    private void refreshAutoOutPage() {
        controller.refreshAutoOutPage();
    }

    private void refreshPowerOff() {
        controller.refreshAutoPowerOff();
    }

    /**
     * Package-visible because GapLengthCallback calls it for the gap-length row.
     */
    final void refreshGapLength() {
        controller.refreshGapLength();
    }

    private void refreshGapType() {
        controller.refreshGapType();
    }

    private void refreshDarkness() {
        controller.refreshDarkness();
    }

    private void refreshSpeed() {
        controller.refreshSpeed();
    }

    private void refreshHintVoice() {
        controller.refreshHintVoice();
    }

    /**
     * Asks the printer singleton to reload its info; called from onResume each time the fragment
     * becomes active.
     */
    private void requestPrinterState() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    private void setAutoPowerOff(int power, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setAutoPowerOff(power, callback);
    }

    /**
     * Package-visible so that GapLengthItem can send its rounded length in hundredths of a
     * millimetre.
     */
    final void setGapLength(int length, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setGapLength(length, callback);
    }

    private void setGapType(int type, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setGapType(type, callback);
    }

    private void setPrintDarkness(int darkness, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setPrintDarkness(darkness, callback);
    }

    private void setPrintSpeed(int speed, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setPrintSpeed(speed, callback);
    }

    /**
     * Does nothing when there is no top activity or when it is finishing. The dialog is created
     * against the first activity found and then reused. Each time it is actually shown, a
     * dismissal is posted 5000 ms later, so it closes even if no printer update arrives.
     */
    private void showWaitDialog() {
        Activity activity = DzApplication.getTopActivity();
        if (activity == null) return;
        if (activity.isFinishing()) return;

        if (waitDialog == null) {
            waitDialog = DialogUtils.createLoadingDialog(activity, "");
        }
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
            MessageHandlers.getMainHandler().postDelayed(this::dismissWaitDialog, 5 * 1000);
        }
    }

    private void setAutoFeedOut(boolean autoFeedOut, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        controller.setAutoOutPage(autoFeedOut, callback);
    }

    /**
     * Must run before any set* or refresh* helper, since all of them call through controller.
     */
    public void initController() {
        controller = new PrinterSettingsController();
    }

    /**
     * Rebuilds every row from the current printerInfo and installs a new adapter. Rows capture
     * values such as labels and default indexes at build time, so a change shows only after the
     * next rebuild.
     */
    protected void refreshItems() {
        if (printerInfo == null) return;
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        // The nickname is kept in configStore under the device name, falling back to the device
        // name itself when none is stored.
        String deviceName = (String) DzApplication.configStore.get(printerInfo.mDeviceName, printerInfo.mDeviceName);
        builder.add(new ValueItem(null, StringIds.DzCommon_nick_name, deviceName, true) {
            // Empty input is stored as an empty string. Posting code 13 on the printer-changed
            // broadcast makes registered handlers, this fragment's included, rebuild with the new
            // nickname. Any exception is printed and dropped.
            private void onNickNameInput(String inputText) {
                try {
                    if (StringUtils.isEmpty(inputText)) {
                        inputText = "";
                    }
                    setValue(inputText);
                    DzApplication.configStore.put(printerInfo.mDeviceName, inputText);
                    DzPrinterManager.piPrinterChanged.post(13);
                } catch (Throwable th) {
                     th.printStackTrace();
                }
            }

            @Override
            public void onClick(View view) {
                // The dialog starts with the row's current text, and the nickname field is the one
                // edited without the numeric flag the gap-length dialog passes.
                InputDialog dialog = new InputDialog(ResourceStrings.getString(StringIds.DzCommon_nick_name), null, (String) value, false,
                        inputText -> onNickNameInput(inputText));
                dialog.show(getChildFragmentManager(), "InputDialog");
            }
        });
        builder.endGroup();

        builder.beginGroup();
        String deviceName_ = printerInfo.mDeviceName;
        builder.add(new ValueItem(null, StringIds.dzp_printer_device_name, deviceName_, false));
        builder.add(new ValueItem(null, StringIds.dzp_printer_device_dpi, printerInfo.mPrinterDPI + " DPI", false));
        int printWidth = printerInfo.mPrintWidth;
        // Divides pixels by dots per millimetre: 384 px at 203 DPI is 384 / (203 / 25.4) = 48.05,
        // rounded to 48 mm.
        long printWidthMM = Math.round(printWidth / (printerInfo.mPrinterDPI / 25.4));
        builder.add(new ValueItem(null, StringIds.dzp_printer_print_width, printWidth + "px, " + printWidthMM + " mm", false));
        // These two rows appear only in VIP mode.
        if (DzApplication.isVipMode()) {
            builder.add(new ValueItem(null, "出纸宽度（vip）", printerInfo.mPaperWidth + " mm", false));
            builder.add(new ValueItem(null, "销售区域（vip）", printerInfo.getPrinterLocateArea(), false));
        }
        builder.endGroup();

        builder.beginGroup();
        // The stepper works on positions in darknessList, not on darkness values. The stored
        // darkness is zero-based, so 1 is added before searching the list, and a value that is not
        // found starts the stepper at position 0. Stepping is limited to positions 1 through size
        // − 1.
        List<Integer> darknessList = printerInfo.getSupportDarknessList();
        int darknessLevels = darknessList.size();
        int printDarkness = printerInfo.mPrintDarkness + 1;
        int minPrintDarkness = 1;
        int maxPrintDarkness = darknessLevels - 1;
        int defPrintDarkness = Integer.max(0, darknessList.indexOf(printDarkness));
        builder.add(new StepperItem(null, StringIds.dzp_print_printDarkness, defPrintDarkness, minPrintDarkness, maxPrintDarkness, false) {
            @Override
            protected Object getDisplayValue() {
                // The list entry at the current position indexes the PrintDarkness strings; an
                // entry outside that array shows element 1 instead.
                String[] darknessValues = ResourceStrings.getResources().getStringArray(DialogResIds.PrintDarkness);
                int darknessIndex = darknessList.get(value);
                return (darknessIndex >= 0 && darknessIndex < darknessValues.length) ? darknessValues[darknessIndex] : darknessValues[1];
            }

            @Override
            protected void onStep(View stepperView, int oldValue, int newValue) {
                // Clamps to the stepper range, then sends the entry at that position minus 1,
                // undoing the +1 applied when reading. Example: position 3 holding 4 sends
                // darkness 3.
                newValue = Integer.max(Integer.min(newValue, maxPrintDarkness), minPrintDarkness);
                PrinterDetailFragment.this.setPrintDarkness(darknessList.get(newValue) - 1, new IDzPrinter.ProgressCallback() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                        // Darkness, like speed, gap type and the other settings, refreshes on
                        // any progress.
                        refreshDarkness();
                    }
                });
            }
        });

        // Uses the same position-based scheme as darkness, with the speed list and the PrintSpeed
        // strings.
        List<Integer> speedList = printerInfo.getSupportSpeedList();
        int speedLevels = speedList.size();
        int printSpeed = printerInfo.mPrintSpeed + 1;
        int minPrintSpeed = 1;
        int maxPrintSpeed = speedLevels - 1;
        int defPrintSpeed = Integer.max(0, speedList.indexOf(printSpeed));
        builder.add(new StepperItem(null, StringIds.dzp_print_print_speed, defPrintSpeed, minPrintSpeed, maxPrintSpeed, false) {
            @Override
            protected Object getDisplayValue() {
                String[] speedValues = ResourceStrings.getResources().getStringArray(DialogResIds.PrintSpeed);
                int speedIndex = speedList.get(value);
                return (speedIndex >= 0 && speedIndex < speedValues.length) ? speedValues[speedIndex] : speedValues[1];
            }

            @Override
            protected void onStep(View stepperView, int oldValue, int newValue) {
                newValue = Integer.max(Integer.min(newValue, maxPrintSpeed), minPrintSpeed);
                PrinterDetailFragment.this.setPrintSpeed(speedList.get(newValue) - 1, new IDzPrinter.ProgressCallback() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                        refreshSpeed();
                    }
                });
            }
        });

        // buildGapTypeNames also fills gapTypeCodes, which the current-name lookup and the disable
        // loop below rely on, so it has to run first.
        List<String> gapTypeNames = buildGapTypeNames();
        int defGapTypeIndex = gapTypeNames.indexOf(findCurrentGapTypeName());
        List<Integer> gapTypeDisableIndexes = new ArrayList<>();
        String supportedGapTypes = printerInfo.mSupportedGapTypes;
        // A name is disabled when the decimal text of its code does not occur anywhere in
        // mSupportedGapTypes. This is a substring test: with supported text 1,2, code 3 is
        // disabled while codes 1 and 2 stay enabled.
        for (int idx = 0; idx < gapTypeNames.size(); ++idx) {
            String gapTypeName = gapTypeNames.get(idx);
            if (StringUtils.isEmpty(gapTypeName)) {
                continue;
            }
            if (!gapTypeCodes.containsKey(gapTypeName)) {
                continue;
            }
            Integer gapTypeCode = gapTypeCodes.get(gapTypeName);
            if (gapTypeCode == null) {
                continue;
            }
            String supportGapTypeCodesStr = "" + gapTypeCode;
            if (!StringUtils.containsText(supportedGapTypes, supportGapTypeCodesStr)) {
                gapTypeDisableIndexes.add(idx);
            }
        }

        builder.add(new SeparateValueItem(StringIds.dzp_label_gaptype, defGapTypeIndex, gapTypeNames, gapTypeDisableIndexes) {
            @Override
            protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType reason) {
                // Choosing the entry that is already selected sends nothing.
                if (oldIndex == newIndex) return;

                // A shown name from the configured list sends its code; otherwise index to code:
                // 0 stays 0, 1 becomes 2, 2 becomes 3.
                int gapTypeCode = newIndex;
                if (gapTypeCode > 0) {
                    gapTypeCode++;
                }
                Integer code = gapTypeCodes.get(gapTypeNames.get(newIndex));
                if (code != null) gapTypeCode = code;
                PrinterDetailFragment.this.setGapType(gapTypeCode, new IDzPrinter.ProgressCallback() {
                    @Override
                    public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                        refreshGapType();
                    }
                });
                // The selector index is updated right after the request is handed to setGapType.
                setSelectedIndex(newIndex);
            }
        });

        // The gap-length row is omitted when the gap type is 0. The stored length goes through the
        // same +25, /50, *50 rounding that GapLengthItem uses, then is scaled by 0.01 to
        // millimetres.
        if (printerInfo.mGapType != 0) {
            double gapLength = 0.01 * ((printerInfo.mGapLength + 25) / 50 * 50);
            String gapLengthText = FuzzyFloat.formatDouble(gapLength, 2) + ResourceStrings.getString(StringIds.str_mm);
            builder.add(new GapLengthItem(this, null, StringIds.dzp_label_gaplength, gapLengthText, true, gapLength));
        }

        // Shown only when printerInfo.shownAutoOutPage() is true, and likewise for the hint-voice
        // switch below.
        if (printerInfo.shownAutoOutPage()) {
            builder.add(new SwitcherItem(null, StringIds.dzp_printer_auto_feed_out, printerInfo.mAutoOutPage) {
                @Override
                protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType reason) {
                    PrinterDetailFragment.this.setAutoFeedOut(isOn, new IDzPrinter.ProgressCallback() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                            refreshAutoOutPage();
                        }
                    });
                }
            });
        }

        if (printerInfo.shownOpenHintVoice()) {
            builder.add(new SwitcherItem(null, StringIds.dzp_printer_open_voice, printerInfo.mOpenHintVoice) {
                @Override
                protected void onChanged(View view, boolean isOn, IOSStyleView.OnChangeType reason) {
                    PrinterDetailFragment.this.setHintVoiceOpen(!isOn, new IDzPrinter.ProgressCallback() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                            refreshHintVoice();
                        }
                    });
                }
            });
        }

        // powerOffLabel always comes from autoPowerOffLabels, so the wheel's starting index is a
        // valid position in that list.
        String powerOffLabel = minutesToLabel(printerInfo.mAutoPowerOffMins);
        builder.add(new ValueItem(null, StringIds.dzp_printer_auto_power_off, powerOffLabel, true) {
            @Override
            public void onClick(View view) {
                int defIndex = autoPowerOffLabels.indexOf(powerOffLabel);
                WheelViewDialog dlg = new WheelViewDialog(ResourceStrings.getString(StringIds.dzp_printer_auto_power_off), defIndex, autoPowerOffLabels, new WheelViewDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // The chosen label is turned back into minutes before sending.
                        // refreshPowerOff also runs straight after the request is issued, in
                        // addition to running on each progress report.
                        setAutoPowerOff(labelToMinutes(autoPowerOffLabels.get(index)), new IDzPrinter.ProgressCallback() {
                            @Override
                            public void onProgress(IDzPrinter.GeneralProgress status, Object obj) {
                                refreshPowerOff();
                            }
                        });
                        refreshPowerOff();
                    }
                });
                dlg.show(getChildFragmentManager(), "WheelViewDialog");

            }
        });

        builder.endGroup();

        builder.beginGroup();
        // The manufacturer text is split into parts. Chinese UI languages (codes zh and tc) show
        // the first part; others show the second when there are at least two parts, else the
        // first. An empty or unsplittable value shows as empty.
        String manufacturer = printerInfo.manufacturer;
        if (StringUtils.isEmpty(manufacturer)) {
            manufacturer = "";
        } else {
            String[] manufacturers = StringUtils.split(manufacturer);
            if (manufacturers != null) {
                DzApplication.Language lang = DzApplication.getLanguage();
                if (StringUtils.equalsNullSafe("zh", lang.code) || StringUtils.equalsNullSafe("tc", lang.code)) {
                    // Chinese
                    manufacturer = manufacturers.length > 0 ? manufacturers[0] : "";
                } else {
                    // other
                    manufacturer = manufacturers.length > 1 ? manufacturers[1] : (manufacturers.length > 0 ? manufacturers[0] : "");
                }
            } else {
                manufacturer = "";
            }
        }
        builder.add(new ValueItem(null, StringIds.dzp_printer_manufacturer, manufacturer, false));
        builder.add(new ValueItem(null, StringIds.dzp_printer_device_type, printerInfo.getShownDeviceType(), false));
        builder.add(new ValueItem(null, StringIds.dzp_printer_device_address, printerInfo.mDeviceAddress, false));
        builder.add(new ValueItem(null, StringIds.dzp_printer_software_version, printerInfo.mSoftwareVersion, false));
        builder.add(new ValueItem(null, StringIds.dzp_printer_hardware_version, printerInfo.mHardwareVersion, false));
        // Head temperature is shown with one decimal and battery voltage with two.
        DecimalFormat df = new DecimalFormat("0.0");
        builder.add(new ValueItem(null, StringIds.dzp_printer_temperature, df.format(printerInfo.mPrinterHeadtemp) + " °C", false));
        String vol = FuzzyFloat.formatDouble(printerInfo.mBatteryVoltage, 2);
        builder.add(new ValueItem(null, StringIds.dzp_printer_battery_voltage, vol + " V", false));
        builder.endGroup();

        // This extra group is shown only when the fragment was created with debugging enabled;
        // tapping its row calls debugInfoListener.
        if (debugEnabled) {
            builder.beginGroup();
            builder.add(new ValueItem(null, "调试信息（1级作弊）", null, false) {
                @Override
                public void onClick(View view) {
                    if (debugInfoListener != null) {
                        debugInfoListener.onDebugInfo();
                    }
                }
            });
            builder.endGroup();
        }
        // A fresh adapter replaces the old one, so the saved scroll position is reapplied right
        // after.
        listView.setAdapter(builder.build());
        listView.setSelection(firstVisibleItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.layout_printer_details_dialog, container, false);
        // Creates the controller before the list is built, because the rows call into it once they
        // are changed.
        initController();
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so the broadcast stops reaching this
        // fragment's handler.
        DzPrinterManager.piPrinterChanged.unregister(messageHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh printer info every time the fragment resumes.
        requestPrinterState();
    }

    public interface BackListener {
        void onBack();
    }

    public interface DebugInfoListener {
        void onDebugInfo();
    }
}
