/*
 * Shows a settings list for one printer, built from a static DzPrinterInfo snapshot: a nickname,
 * read-only hardware and firmware fields, and editable darkness, speed, gap type, gap length, auto
 * feed-out, hint voice and auto power-off. open() stores the snapshot and starts the host list
 * activity. onPostCreate builds the items and registers messageHandler on the printer-changed
 * broadcast; on message 13 the handler swaps in the new snapshot and rebuilds the whole list. Each
 * edit shows a wait dialog and sends a command, either as raw bytes through PrinterUtils or
 * through PrinterSettingsController. The completion callbacks ask for a printer-info refresh or
 * re-read the setting instead of editing the list themselves; onResume and the title option also
 * ask for a refresh.
 */
package com.syrovia.weidabase.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PrinterCommand;
import com.syrovia.data.PrintValues;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitcherItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;

import app.builder.ViewBuilder;
import app.resource2.StringIds;
import com.syrovia.view.DialogResIds;
import app.drawable.DrawableIds;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.view.ViewHolder;

import settings.PrinterSettingsController;

/**
 * 弹出进打印机信息
 *
 * @see DzListViewActivity
 */
public class PrinterDetailActivity extends ListViewHandler {
    /**
     * Set by open() from the application debug mode; when true, buildSettingItems appends a group
     * that opens PrinterDetailActivity2.
     */
    private static boolean debugEnabled;
    /**
     * Static so that open() can hand the snapshot to the instance the host activity creates;
     * messageHandler replaces it, and the last open() call wins for every instance.
     */
    private static DzPrinterInfo printerInfo;

    /**
     * The order here is a contract: indexes 0 to 8 stand for 5, 10, 15 and 30 minutes, 1, 2, 4 and
     * 8 hours, then none. formatPowerOffMinutes indexes into it, and parseMinutes reads back the
     * number before the first space. The strings are formatted once, when the class is
     * initialised.
     */
    private static final List<String> powerOffOptions = new ArrayList<String>() {{
        add(StringUtils.format(StringIds.DzCommon_minuteOffset, 5));
        add(StringUtils.format(StringIds.DzCommon_minuteOffset, 10));
        add(StringUtils.format(StringIds.DzCommon_minuteOffset, 15));
        add(StringUtils.format(StringIds.DzCommon_minuteOffset, 30));
        add(StringUtils.format(StringIds.DzCommon_hourOffset, 1));
        add(StringUtils.format(StringIds.DzCommon_hourOffset, 2));
        add(StringUtils.format(StringIds.DzCommon_hourOffset, 4));
        add(StringUtils.format(StringIds.DzCommon_hourOffset, 8));
        add(ResourceStrings.getString(StringIds.DzCommon_none));
    }};

    /**
     * Runs on the main looper, so the rebuild touches views on the UI thread. A message 13 whose
     * obj is not a DzPrinterInfo, such as the one the nickname editor posts, rebuilds from the
     * current snapshot.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 13) {
                if (msg.obj instanceof DzPrinterInfo) {
                    printerInfo = (DzPrinterInfo) msg.obj;
                }
                // Closes the wait dialog opened by any pending edit as soon as fresh info arrives,
                // before the 5-second fallback.
                dismissWaitDialog();
                buildSettingItems();
            }
        }
    };

    private PrinterSettingsController printerController;

    /**
     * Updated by the scroll listener and restored after setItems, so a rebuild keeps the user's
     * place instead of jumping to the top.
     */
    private int listScrollPosition;

    /**
     * Created lazily once and reused by every showWaitDialog call.
     */
    private Dialog waitDialog;

    /**
     * Maps shown gap-type names to GapType ordinals. Only loadGapTypeNames fills it, and only when
     * a configured list exists; it is never cleared, so repeated rebuilds overwrite the same keys.
     */
    private final Map<String, Integer> gapTypeNames = new HashMap<>();

    /**
     * Private: instances are made only through open().
     */
    private PrinterDetailActivity(DzActivity.Listener listener) {
        super(listener);
    }

    /**
     * Info and Start progress are ignored; every other progress, success or failure, triggers a
     * refresh so the list is redrawn from what the printer reports.
     */
    private static void onAutoFeedResult(IDzPrinter.GeneralProgress progress, Object obj) {
        if (progress != IDzPrinter.GeneralProgress.Info && progress != IDzPrinter.GeneralProgress.Start) DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    private static void onOpenVoiceResult(IDzPrinter.GeneralProgress progress, Object obj) {
        if (progress != IDzPrinter.GeneralProgress.Info && progress != IDzPrinter.GeneralProgress.Start) DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    /**
     * Sends a fixed 9-byte command in which only the fourth byte varies (1 on, 0 off); it matches
     * setOpenHintVoice's command except in the seventh byte.
     */
    private void setAutoFeedOut(boolean isAutoFeedOut) {
        showWaitDialog();
        byte m1 = 0x1F;
        byte m2 = 0x4D;
        byte m3 = 0x05;
        byte m4 = (byte) (isAutoFeedOut ? 1 : 0);
        byte m5 = 0x00;
        byte m6 = 0x00;
        byte m7 = 0x04;
        byte m8 = 0x00;
        byte m9 = (byte) 0x88;
        byte[] bytes = {m1, m2, m3, m4, m5, m6, m7, m8, m9};
        IDzPrinter.PrinterUtils.getInstance().printData(bytes, (progress, extra) -> {
            onAutoFeedResult(progress, extra);
        });
    }

    private void setOpenHintVoice(boolean isVoice) {
        showWaitDialog();
        byte m1 = 0x1F;
        byte m2 = 0x4D;
        byte m3 = 0x05;
        byte m4 = (byte) (isVoice ? 1 : 0);
        byte m5 = 0x00;
        byte m6 = 0x00;
        byte m7 = 0x08;
        byte m8 = 0x00;
        byte m9 = (byte) 0x88;
        byte[] bytes = {m1, m2, m3, m4, m5, m6, m7, m8, m9};
        IDzPrinter.PrinterUtils.getInstance().printData(bytes, (progress, extra) -> {
            onOpenVoiceResult(progress, extra);
        });
    }

    /**
     * Callable when the dialog was never created or is already closed; both messageHandler and the
     * 5-second timeout use it.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Reverse lookup from the printer's current gap code to a shown name. It returns null when the
     * map lacks that code, as it does after loadGapTypeNames falls back to the full list, so the
     * selector then starts with index -1. Requires printerInfo to be non-null.
     */
    private String currentGapTypeName() {
        // 根据当前纸张类型查找对应的显示名称
        int gapType = printerInfo.mGapType;
        if (gapTypeNames.containsValue(gapType)) {
            for (Map.Entry<String, Integer> entry : gapTypeNames.entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue();
                if (value == gapType) {
                    return key;
                }
            }
        }
        return null;
    }

    private List<String> loadGapTypeNames() {
        // 这里动态的读取纸张类型
        List<String> gapTypes = ResourceStrings.getStringList(DialogResIds.GapType, 1);
        // The configured string lists GapType constant names; when it yields nothing, the full
        // resource list is shown unchanged and gapTypeNames stays empty.
        String[] gapValues = StringUtils.split(ResourceStrings.getString(StringIds.DzCommon_shown_label_gap_type));
        if (gapValues == null || gapValues.length <= 0) {
            return gapTypes;
        }

        List<String> list = new ArrayList<>();
        for (String gap : gapValues) {
            if (StringUtils.isEmpty(gap)) {
                continue;
            }

            // valueOf throws IllegalArgumentException for a name that is not a GapType constant,
            // and get throws if the ordinal is past the end of the full list. If the names resolve
            // to ordinals 0 and 2, the result holds entries 0 and 2 of the full list, mapped to 0
            // and 2.
            LabelControl.GapType gapType = LabelControl.GapType.valueOf(gap);
            int ordinal = gapType.ordinal();
            String gapTypeName = gapTypes.get(ordinal);
            list.add(gapTypeName);
            gapTypeNames.put(gapTypeName, ordinal);
        }
        return list;
    }

    /**
     * Matches exact minute counts only; 0 gives the none entry, and any other count, e.g. 20, is
     * shown as the 15-minute entry.
     */
    private static String formatPowerOffMinutes(int powerOffMinutes) {
        switch (powerOffMinutes) {
            case 5:
                return (String) powerOffOptions.get(0);
            case 10:
                return (String) powerOffOptions.get(1);
            case 15:
                return (String) powerOffOptions.get(2);
            case 30:
                return (String) powerOffOptions.get(3);
            case 60:
                return (String) powerOffOptions.get(4);
            case 120:
                return (String) powerOffOptions.get(5);
            case 240:
                return (String) powerOffOptions.get(6);
            case 480:
                return (String) powerOffOptions.get(7);
            case 0:
                return (String) powerOffOptions.get(8);
            default:
                return (String) powerOffOptions.get(2);
        }
    }

    /**
     * Inverse of formatPowerOffMinutes. An hour entry is multiplied by 60 (a 2-hour entry gives
     * 120), the none entry gives 0, and empty or unrecognised text keeps 15. The count must be the
     * text before the first space, or parseInt throws NumberFormatException.
     */
    private int parseMinutes(String optionValue) {
        // 将选项文本解析为分钟数
        int minutes = 15;
        if (StringUtils.isEmpty(optionValue)) {
            // 为空时使用默认值
        } else if (StringUtils.containsText(optionValue, ResourceStrings.getString(StringIds.DzCommon_minute))) {
            // XX分钟
            String[] values = optionValue.split(" ");
            minutes = Integer.parseInt(values[0]);
        } else if (StringUtils.containsText(optionValue, ResourceStrings.getString(StringIds.DzCommon_hour))) {
            // XX小时
            String[] values = optionValue.split(" ");
            minutes = 60 * Integer.parseInt(values[0]);
        } else if (StringUtils.equalsNullSafe(ResourceStrings.getString(StringIds.DzCommon_none), optionValue)) {
            // 从不
            minutes = 0;
        }
        return minutes;
    }

    /**
     * 按步长向变化方向取整, 并限制在 [minValue, maxValue] 范围内
     */
    private int snapValue(int oldValue, int newValue, int minValue, int maxValue, int step) {
        // Moving up adds one step; moving down from a positive value subtracts 1. The result is
        // then cut to a multiple of step and clamped. With step 1000: 2000 to 2001 gives 3000,
        // 3000 to 2500 gives 2999 and then 2000, 0 downward gives -1000 and then minValue, and an
        // unchanged value gives 0 before clamping.
        int target;
        if (oldValue < newValue) {
            target = oldValue + step;
        } else if (oldValue > newValue) {
            target = oldValue > 0 ? oldValue - 1 : oldValue - step;
        } else {
            target = 0;
        }
        // Integer division truncates toward zero, so 2999 becomes 2000 and -1000 stays -1000.
        target = target / step * step;
        if (target < minValue) {
            target = minValue;
        }
        return target <= maxValue ? target : maxValue;
    }

    private static void onPowerOffResult(IDzPrinter.GeneralProgress progress, Object obj) {
        if (progress != IDzPrinter.GeneralProgress.Info && progress != IDzPrinter.GeneralProgress.Start) DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    /**
     * The wait dialog opens even for a negative count, though nothing is sent then; the 5-second
     * timeout closes it. The count is sent as a short inside a 0x48 PrinterCommand.
     */
    private void sendPowerOffMinutes(int minutes) {
        showWaitDialog();
        if (minutes >= 0) {
            // 获取Tag数据并发送
            PrinterCommand customTag = new PrinterCommand((byte) 0x48, (short) minutes, true);
            byte[] tagData = customTag.toBytes();
            IDzPrinter.PrinterUtils.getInstance().printData(tagData, (progress, extra) -> onPowerOffResult(progress, extra));
        }
    }

    private static void onGapLengthResult(IDzPrinter.GeneralProgress progress, Object obj) {
        if (progress != IDzPrinter.GeneralProgress.Info && progress != IDzPrinter.GeneralProgress.Start) DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    private void flushPrinter() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    /**
     * The value is in hundredths of a millimetre (2.5 mm arrives as 250). Up to 0x3FFF it goes as
     * a short; above that it is capped at 0x3FFFFF and packed big-endian into 3 bytes with the top
     * two bits of the first byte set. For example, 20000 (0x4E20) becomes C0 4E 20.
     */
    private void sendGapLength(int value) {
        showWaitDialog();
        byte[] tagData;
        if (value > 0x3FFF) {
            value = Math.min(value, 0x3FFFFF);
            byte[] blob = new byte[3];
            blob[0] = (byte) ((value >>> 16) | 0xC0);
            blob[1] = (byte) ((value >>> 8) & 0xFF);
            blob[2] = (byte) (value & 0xFF);

            PrinterCommand tag = new PrinterCommand((byte) 0x45, blob);
            tagData = tag.toBytes();
        } else {
            PrinterCommand customTag = new PrinterCommand((byte) 0x45, (short) value, true);
            tagData = customTag.toBytes();
        }
        IDzPrinter.PrinterUtils.getInstance().printData(tagData, (progress, extra) -> onGapLengthResult(progress, extra));
    }

    /**
     * The apply methods run only from a success callback, after the printer accepts a change, and
     * have the controller re-read that setting.
     */
    private void applyGapType() {
        printerController.refreshGapType();
    }

    private void applyDarkness() {
        printerController.refreshDarkness();
    }

    private void applyPrintSpeed() {
        printerController.refreshSpeed();
    }

    /**
     * The set methods need printerController, which onPostCreate creates; the controller calls
     * back with progress, and the callers react only to Success.
     */
    private void setGapType(int gapType, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        printerController.setGapType(gapType, callback);
    }

    private void setDarkness(int darkness, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        printerController.setPrintDarkness(darkness, callback);
    }

    private void setPrintSpeed(int printSpeed, IDzPrinter.ProgressCallback callback) {
        showWaitDialog();
        printerController.setPrintSpeed(printSpeed, callback);
    }

    /**
     * The static fields are written before the activity starts, so the instance finds them when
     * onPostCreate first builds the list.
     */
    public static void open(Context context, DzPrinterInfo info, DzActivity.Listener listener) {
        debugEnabled = DzApplication.isDebugMode();
        printerInfo = info;
        DzListViewActivity.start(context, new PrinterDetailActivity(listener));
    }

    /**
     * Does nothing while the activity is finishing. Each time the dialog newly appears, a dismiss
     * is posted for 5 seconds later, so it closes even when the printer never answers; a call
     * while it is showing posts no extra timeout.
     */
    private void showWaitDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = DialogUtils.createLoadingDialog(activity, "");
        }
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
            PrinterDetailActivity activity = this;
            MessageHandlers.getMainHandler().postDelayed(() -> activity.dismissWaitDialog(), 5000L);
        }
    }

    /**
     * Must run before any set or apply method; onPostCreate calls it before the first build.
     */
    public void createPrinterController() {
        printerController = new PrinterSettingsController();
    }

    private AlertView alertView;
    private ViewHolder optionPicker;

    /**
     * Rebuilds every item from printerInfo, with no diffing; with no snapshot the current list is
     * left as it is.
     */
    protected void buildSettingItems() {
        if (printerInfo == null)
            return;

        activity.setTitle(StringIds.dzp_printer_detail);
        activity.setOptionText(DzConfig.getString(StringIds.DzCommon_refresh));

        // 16 and 8 are dp values converted to pixels with the screen density.
        float density = com.syrovia.common.ViewUtils.getDensity(activity);
        int paddingHS = (int) (16 * density);
        int paddingVS = (int) (8 * density);
        setListPadding(paddingHS, paddingVS, paddingHS, paddingVS);

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        {
            // The nickname is stored in configStore under the device name as key, with "" when
            // none is saved.
            String shownDeviceName = (String) DzApplication.configStore.get(printerInfo.mDeviceName, "");
            builder.add(new ValueItem(null, StringIds.DzCommon_nick_name, shownDeviceName, true) {
                @Override
                public void onClick(View view) {
                    new InputDialog(ResourceStrings.getString(StringIds.DzCommon_nick_name), null, (String) value, false,
                            inputText -> saveNickName(inputText))
                            .show(activity.getSupportFragmentManager(), "InputDialog");
                }

                // Null or empty input is stored as "". Posting 13 sends this screen's own
                // messageHandler a rebuild, along with any other listeners on the broadcast, and
                // any exception is only printed.
                private void saveNickName(String text) {
                    try {
                        if (StringUtils.isEmpty(text)) {
                            text = "";
                        }

                        setValue(text);
                        DzApplication.configStore.put(printerInfo.mDeviceName, text);
                        DzPrinterManager.piPrinterChanged.post(13);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
        builder.endGroup();

        builder.beginGroup();
        {
            String shownDeviceName = printerInfo.mDeviceName;
            // 设备名称
            builder.add(new ValueItem(null, StringIds.dzp_printer_device_name, shownDeviceName, false));

            // 分辨率
            String dpi = printerInfo.mPrinterDPI + " DPI";
            builder.add(new ValueItem(null, StringIds.dzp_printer_device_dpi, dpi, false));

            // 打印宽度
            int printWidth = printerInfo.mPrintWidth;
            // Pixels divided by pixels per millimetre: 384 px at 203 DPI is 384 / 7.992, about
            // 48.05, shown as 48 mm.
            long mm = Math.round(printWidth / (printerInfo.mPrinterDPI / 25.4));
            String printHeadWidth = printWidth + "px, " + mm + " mm";
            builder.add(new ValueItem(null, StringIds.dzp_printer_print_width, printHeadWidth, false));
        }
        builder.endGroup();

        // 打印浓度, 打印速度
        builder.beginGroup();
        {
            // The stepper works in thousandths: level L is held as L*1000, in the range 0 to
            // (count-1)*1000. getDisplayValue and onStep divide by 1000 to get back the level.
            int maxDarkness = DzPrinterImpl.getInstance().getPrinterParam().darknessCount;
            builder.add(new StepperItem(null, StringIds.dzp_print_printDarkness,
                    Math.round(PrinterDetailActivity.printerInfo.mPrintDarkness * 1000), 0, Math.round((maxDarkness - 1) * 1000), false) {
                @Override
                protected Object getDisplayValue() {
                    return PrintValues.darknessValue(value / 1000);
                }

                @Override
                protected void onStep(View view, int oldValue, int newValue) {
                    // Snaps to the next whole level in the direction of the tap; at 2000, tapping
                    // up sends level 3.
                    newValue = snapValue(oldValue, newValue, 0, (maxDarkness - 1) * 1000, 1000);
                    newValue /= 1000;
                    if (newValue <= 0) {
                        newValue = 0;
                    }
                    setDarkness(newValue, (progress, extra) -> onSetResult(progress, extra));
                }

                private void onSetResult(IDzPrinter.GeneralProgress progress, Object obj) {
                    if (progress == IDzPrinter.GeneralProgress.Success) {
                        applyDarkness();
                    }
                }
            });

            // Same thousandths scheme and snapping as the darkness stepper, bounded by the
            // printer's speed count.
            int maxSpeed = DzPrinterImpl.getInstance().getPrinterParam().speedCount;
            builder.add(new StepperItem(null, StringIds.dzp_print_print_speed,
                    Math.round(PrinterDetailActivity.printerInfo.mPrintSpeed * 1000), 0, Math.round((maxSpeed - 1) * 1000), false) {
                @Override
                protected Object getDisplayValue() {
                    return PrintValues.speedValue(value / 1000);
                }

                @Override
                protected void onStep(View view, int oldValue, int newValue) {
                    newValue = snapValue(oldValue, newValue, 0, (maxSpeed - 1) * 1000, 1000);
                    newValue /= 1000;
                    if (newValue <= 0) {
                        newValue = 0;
                    }
                    setPrintSpeed(newValue, (progress, extra) -> onSetResult(progress, extra));
                }

                private void onSetResult(IDzPrinter.GeneralProgress progress, Object obj) {
                    if (progress == IDzPrinter.GeneralProgress.Success) {
                        applyPrintSpeed();
                    }
                }
            });

            // selectedIndex is -1 when the current gap code has no shown name.
            List<String> shownGapTypes = loadGapTypeNames();
            String selectedGap = currentGapTypeName();
            int selectedIndex = shownGapTypes.indexOf(selectedGap);

            // Holds the positions of shown names whose code is not found in mSupportedGapTypes;
            // names missing from gapTypeNames are never marked.
            List<Integer> unsupports = new ArrayList<>();

            // 使用配置表中的内容进行校验
            String suppportGaps = PrinterDetailActivity.printerInfo.mSupportedGapTypes;
            for (int i = 0; i < shownGapTypes.size(); i++) {
                String gapName = shownGapTypes.get(i);
                // 配置表中没有设置key值, 不处理
                if (!StringUtils.isEmpty(gapName) && gapTypeNames.containsKey(gapName)) {
                    Integer integer = gapTypeNames.get(gapName);
                    if (integer != null && !StringUtils.containsText(suppportGaps, integer + "")) {
                        unsupports.add(i);
                    }
                }
            }

            // 纸张类型
            builder.add(new SeparateValueItem(StringIds.dzp_label_gaptype, selectedIndex, shownGapTypes, unsupports) {
                @Override
                protected void onChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
                    // Re-selecting the current entry sends nothing to the printer.
                    if (oldIndex == newIndex) return;   // 相同就不执行

                    // A shown name from the configured list sends its GapType code; otherwise
                    // the index is turned into the gap type by skipping value 1: index 0 sends 0,
                    // index 1 sends 2, index 2 sends 3.
                    int gapType = newIndex;
                    gapType = gapType > 0 ? gapType + 1 : gapType;
                    Integer code = gapTypeNames.get(shownGapTypes.get(newIndex));
                    if (code != null) gapType = code;
                    setGapType(gapType, (progress, extra) -> onGapTypeResult(progress, extra));
                    // The selection moves at once, before the printer answers; applyGapType then
                    // re-reads the setting on success.
                    setSelectedIndex(newIndex);
                }

                private void onGapTypeResult(IDzPrinter.GeneralProgress progress, Object obj) {
                    if (progress == IDzPrinter.GeneralProgress.Success) {
                        applyGapType();
                    }
                }
            });

            // The gap-length row appears only for a gap type other than 0.
            int gapType = printerInfo.mGapType;
            if (gapType != 0) {
                // 间隙长度
                double v = (printerInfo.mGapLength + 25) / 50 * 50 * 0.01;
                String shownGapLength = FuzzyFloat.formatDouble(v, 2) + ResourceStrings.getString(StringIds.str_mm);
                builder.add(new ValueItem(null, StringIds.dzp_label_gaplength, shownGapLength, true) {

                    @Override
                    public void onClick(View view) {
                        // The edit box is prefilled with the current length in millimetres and
                        // takes numeric input; the alert shows the unit and the 0~30 range.
                        final EditText editText = new EditText(activity);
                        String gapLength = FuzzyFloat.formatDouble(v, 2);
                        com.syrovia.common.ViewUtils.setupEditText(editText, "", gapLength, true);
                        com.syrovia.common.ViewUtils.setNumberInput(editText, true);
                        String message = ResourceStrings.getString(StringIds.dzp_unit) + ResourceStrings.getString(StringIds.str_mm) + "\n"
                                + ResourceStrings.getString(StringIds.dzp_range) + "0~30";
                        alertView = new AlertView(ResourceStrings.getString(StringIds.dzp_label_gaplength), message,
                                ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)}, null,
                                activity, AlertView.Style.Alert, (object, position) -> onGapLengthInput(editText, object, position));
                        alertView.addHeaderView(editText);
                        alertView.show();
                    }

                    private void onGapLengthInput(EditText edEdit, Object object, int position) {
                        // Any position other than -1 counts as confirm. Empty text leaves the
                        // alert open, because removeFromParent is reached only after a send.
                        if (position != -1) {
                            String value = edEdit.getText().toString();
                            if (!StringUtils.isEmpty(value)) {
                                // Unparseable text becomes 0, then the value is clamped to 0..30
                                // mm.
                                float length = FuzzyFloat.parseFloatOrDefault(value, 0f);
                                if (length < 0) {
                                    length = 0;
                                } else if (length > 30) {
                                    length = 30;
                                }

                                // 按 0.5mm 取整
                                int gapLength = (int) (length * 100);
                                gapLength = (gapLength + 25) / 50 * 50;
                                sendGapLength(gapLength);
                                // The row shows the rounded value right away, before the printer
                                // confirms it.
                                setValue(FuzzyFloat.formatDouble(gapLength / 100.0, 2) + ResourceStrings.getString(StringIds.str_mm));
                                alertView.removeFromParent();
                            }
                        }
                    }
                });
            }

            // Set auto feed out
            if (PrinterDetailActivity.printerInfo.shownAutoOutPage()) {
                // Shown only when the printer info says it supports the setting; the switch starts
                // from mAutoOutPage.
                builder.add(new SwitcherItem(null, StringIds.dzp_printer_auto_feed_out, PrinterDetailActivity.printerInfo.mAutoOutPage) {
                    @Override
                    protected void onChanged(View view, boolean checked, IOSStyleView.OnChangeType changeType) {
                        setAutoFeedOut(checked);
                    }
                });
            }

            // Open voice prompt
            if (PrinterDetailActivity.printerInfo.shownOpenHintVoice()) {
                builder.add(new SwitcherItem(null, StringIds.dzp_printer_open_voice, PrinterDetailActivity.printerInfo.mOpenHintVoice) {
                    @Override
                    protected void onChanged(View view, boolean checked, IOSStyleView.OnChangeType changeType) {
                        setOpenHintVoice(!checked);
                    }
                });
            }

            // 自动关机时长
            String shownPowerOffMinutes = formatPowerOffMinutes(printerInfo.mAutoPowerOffMins);
            // shownPowerOffMinutes is fixed when the list is built; the picker below uses it to
            // preselect.
            builder.add(new ValueItem(null, StringIds.dzp_printer_auto_power_off, shownPowerOffMinutes, true) {

                // The picker preselects the option captured at build time, so after a pick and
                // before a rebuild it still starts on the old entry. A text not in the list gives
                // index -1.
                @Override
                public void onClick(View view) {
                    // 选中的
                    int optionIndex = powerOffOptions.indexOf(shownPowerOffMinutes);

                    // 进行选择
                    optionPicker = new ViewBuilder(activity, (option1, option2, option3, v) -> {
                        // option1 is the picked index into powerOffOptions. The text becomes
                        // minutes, is sent, and is shown at once.
                        String optionValue = powerOffOptions.get((int) option1);

                        int minutes = parseMinutes(optionValue);
                        sendPowerOffMinutes(minutes);
                        setValue(optionValue);
                    })
                            .setDepth(-65536)
                            .setFlags(optionIndex)
                            .setContainer((ViewGroup) ViewUtils.getContentRoot(activity))
                            .build();
                    optionPicker.setItems(powerOffOptions, null, null);
                    optionPicker.show();
                }

            });
        }
        builder.endGroup();

        // 固件信息
        builder.beginGroup();
        {
            // Stays "" for an empty manufacturer. Chinese (zh or tc) shows the first split part;
            // other languages show the second if present, else the first.
            String shownManufacturer = "";
            String manufacturer = printerInfo.manufacturer;
            // 生产厂商
            if (!StringUtils.isEmpty(manufacturer)) {
                String[] strings = StringUtils.split(manufacturer);
                if (strings != null) {
                    DzApplication.Language language = DzApplication.getLanguage();
                    if (StringUtils.equalsNullSafe("zh", language.code)
                            || StringUtils.equalsNullSafe("tc", language.code)) {
                        // 显示语言为中文
                        if (strings.length > 0) {
                            // 显示第一个
                            shownManufacturer = strings[0];
                        }
                    } else {
                        // 显示语言不为中文
                        if (strings.length > 1) {
                            // 显示第二个
                            shownManufacturer = strings[1];
                        } else if (strings.length > 0) {
                            // 显示第一个
                            shownManufacturer = strings[0];
                        }
                    }
                }
            }
            builder.add(new ValueItem(null, StringIds.dzp_printer_manufacturer, shownManufacturer, false));

            // 固件型号
            builder.add(new ValueItem(null, StringIds.dzp_printer_device_type, printerInfo.getShownDeviceType(), false));

            // 设备地址
            String mac = printerInfo.mDeviceAddress;
            builder.add(new ValueItem(null, StringIds.dzp_printer_device_address, mac, false));

            // 固件软件版本
            String softwareVersion = printerInfo.mSoftwareVersion;
            builder.add(new ValueItem(null, StringIds.dzp_printer_software_version, softwareVersion, false));

            // 固件硬件版本
            String versionName = printerInfo.mHardwareVersion;
            builder.add(new ValueItem(null, StringIds.dzp_printer_hardware_version, versionName, false));

            // 打印头温度
            DecimalFormat df = new DecimalFormat("0.0");
            // One decimal place: 36.57 is shown as 36.6 °C.
            String temperature = df.format(printerInfo.mPrinterHeadtemp) + " °C";
            builder.add(new ValueItem(null, StringIds.dzp_printer_temperature, temperature, false));

            // 电池电量
            int percentValue = printerInfo.getPowerPercentValue();
            String batteryVoltage = percentValue + "%";
            builder.add(new ValueItem(null, StringIds.dzp_printer_battery_voltage, batteryVoltage, false));
        }
        builder.endGroup();

        // Extra group present only when debug mode was on at open().
        if (debugEnabled) {
            builder.beginGroup();
            {
                builder.add(new ValueItem(null, "调试信息（1级作弊）", null, false) {
                    @Override
                    public void onClick(View view) {
                        PrinterDetailActivity2.start(activity, printerInfo, null);
                    }
                });
            }
            builder.endGroup();
        }

        setItems(builder);
        // Restores the first visible row recorded by the scroll listener.
        listView.setSelection(listScrollPosition);
    }

    /**
     * Order matters: the controller exists before items whose callbacks use it, the scroll
     * listener is in place before setSelection runs, and messageHandler is registered only after
     * the first build.
     */
    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        this.activity.showBackIconOnly(DrawableIds.icon_title_back);
        createPrinterController();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listScrollPosition = firstVisibleItem;
            }
        });
        buildSettingItems();
        DzPrinterManager.piPrinterChanged.register(messageHandler);
        super.onPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onPrevDestroy(DzActivity activity) {
        // Unregistering stops broadcasts from rebuilding views of a destroyed activity.
        super.onPrevDestroy(activity);
        DzPrinterManager.piPrinterChanged.unregister(messageHandler);
    }

    @Override
    public void onResume(DzActivity activity) {
        // Runs on every resume, including the first one after onPostCreate, so the list is
        // reloaded from the printer each time the screen returns.
        super.onResume(activity);
        flushPrinter();
    }

    @Override
    protected void onTitleOptionClick(View view) {
        flushPrinter();
    }

}
