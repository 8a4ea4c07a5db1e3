/*
 * Holds one printer's listing data and, after a connect, the values the printer reported. Those
 * values arrive through applyValues from a PrinterParam and a key/value map. The printers
 * connected before are stored as one JSON array string in SharedPreferences. getAllPrinterInfos
 * rebuilds them with only name, address, address type, connect type and connect time; the other
 * fields start at their defaults. Each update of that list reads it, changes it and saves it
 * whole, under the lock on DzPrinterInfo.class, so two updates never interleave.
 */
package com.syrovia.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.printer.ExtendedPrinter;
import com.syrovia.printer.IDzPrinter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A printer as listed (found, bonded or connected before) and, once connected, as it reports
 * itself. The printers connected before are kept, most recent first, with their name, address,
 * address types and connect time.
 */
public class DzPrinterInfo implements Cloneable {

    /**
     * A null name sorts as an empty string, so unnamed printers come first, and case is ignored,
     * so "abc" and "ABC" compare equal.
     */
    public static final Comparator<DzPrinterInfo> sComparatorByName = new Comparator<DzPrinterInfo>() {
        @Override
        public int compare(DzPrinterInfo o1, DzPrinterInfo o2) {
            String n1 = o1.mDeviceName == null ? "" : o1.mDeviceName;
            String n2 = o2.mDeviceName == null ? "" : o2.mDeviceName;
            return n1.compareToIgnoreCase(n2);
        }
    };

    /**
     * Name of the preferences file; KEY_PRINTERS is the one key in it that holds the JSON array.
     */
    protected static final String PREFS_NAME = "DzPrinterInfo";
    protected static final String KEY_PRINTERS = "printers";

    public String mDeviceName;
    public String mDeviceAddress;
    /** {@link IDzPrinter.AddressType} value of the printer's address. */
    public int mDeviceAddrType;
    /** {@link IDzPrinter.AddressType} value to connect with. */
    public int mConnectType;
    /** "yyyy-MM-dd HH:mm:ss" of the last connect, or null. */
    public String mConnectTime;

    public int mDeviceType;
    public String manufacturer;
    public String mSoftwareVersion;
    public String mHardwareVersion;
    public int mPrinterDPI;
    /** Print width in dots. */
    public int mPrintWidth;
    /** Paper width in mm. */
    public int mPaperWidth;
    /** Sales region of the printer. */
    public String mPrinterLocateArea;

    /** 0-based darkness level. */
    public int mPrintDarkness;
    public int mDarknessCount;
    /** 0-based speed level. */
    public int mPrintSpeed;
    public int mSpeedCount;
    public int mGapType;
    /** Gap length in 0.01 mm. */
    public int mGapLength;
    /** The gap type values the printer supports, as digits. */
    public String mSupportedGapTypes;
    public int mAutoPowerOffMins;
    /** Null when the printer has no such switch. */
    public Boolean mAutoOutPage;
    /** Null when the printer has no such switch. */
    public Boolean mOpenHintVoice;

    /** 0 when the printer is ready. */
    public int mPrinterStatus;
    public double mPrinterHeadtemp;
    public double mBatteryVoltage;
    /** Battery charge, 0..100. */
    public int mPowerPercent;
    public boolean mCharging;

    public String mMcuId;
    public String mManuShipTime;
    /** Dot lines fed, printed and fed blank. */
    public int mWorkLines;
    public int mPrintLines;
    public int mNullLines;
    public Integer mPrintPages;
    public String mDebug1;
    public String mDebug2;
    public String mDebug3;
    public String mDebug4;
    public String mStackHead;
    public String mStackTail;
    public String mHeapHead;
    public String mHeapTail;
    public Integer mMaxStack;
    public Integer mHeapUnused;
    public Integer mHeapMinUnused;

    /**
     * The connect type starts equal to the address type; getAllPrinterInfos then overwrites it
     * with the saved "connectType".
     */
    public DzPrinterInfo(String name, String address, int addrType) {
        this.mDeviceName = name;
        this.mDeviceAddress = address;
        this.mDeviceAddrType = addrType;
        this.mConnectType = addrType;
    }

    public DzPrinterInfo(ExtendedPrinter.PrinterAddressInfo address) {
        this(address.shownName, address.macAddress, IDzPrinter.AddressType.toValue(address.addressType));
    }

    /**
     * Object.clone copies field by field, so the String, Boolean and Integer fields are shared,
     * which is harmless as they are immutable; the catch is not reached because the class
     * implements Cloneable.
     */
    @Override
    public DzPrinterInfo clone() {
        try {
            return (DzPrinterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A copy that differs from this one only in its address.
     */
    public DzPrinterInfo clone(String address) {
        DzPrinterInfo info = clone();
        info.mDeviceAddress = address;
        return info;
    }

    public void setDeviceName(String name) {
        this.mDeviceName = name;
    }

    public IDzPrinter.AddressType getAddressType() {
        return IDzPrinter.AddressType.fromValue(mDeviceAddrType);
    }

    /** The nickname given to the printer, or its name. */
    public String getShownDeviceName() {
        // The nickname store is keyed by the device name, and the cast expects a String value
        // there.
        String nickName = (String) DzApplication.configStore.get(mDeviceName, "");
        return TextUtils.isEmpty(nickName) ? mDeviceName : nickName;
    }

    /** The model: the device name up to its last hyphen ("MODEL-SERIAL"). */
    public String getShownDeviceType() {
        // "AB12-CD-0042" gives "AB12-CD", and a name with no hyphen is returned whole.
        if (mDeviceName == null || mDeviceName.lastIndexOf('-') < 0) {
            return mDeviceName;
        }
        return mDeviceName.substring(0, mDeviceName.lastIndexOf('-'));
    }

    public String getPrinterLocateArea() {
        return mPrinterLocateArea;
    }

    /** The status code the printer reported. */
    public String getPrinterStatus() {
        return String.valueOf(mPrinterStatus);
    }

    public int getPowerPercentValue() {
        return mPowerPercent;
    }

    /** Battery bars, 0..4: one for each started quarter of charge. */
    public int getPowerPercentCount() {
        // Worked values: 1..25 gives 1 bar, 26..50 gives 2, 51..75 gives 3 and 76..100 gives 4;
        // anything above 100 is capped at 4.
        if (mPowerPercent <= 0) return 0;
        return Math.min((mPowerPercent + 24) / 25, 4);
    }

    public boolean isCharging() {
        return mCharging;
    }

    /** Entry 0 stands for the printer's default; entries 1..n are the 1-based levels. */
    public List<Integer> getSupportDarknessList() {
        return levelList(mDarknessCount);
    }

    /** Entry 0 stands for the printer's default; entries 1..n are the 1-based levels. */
    public List<Integer> getSupportSpeedList() {
        return levelList(mSpeedCount);
    }

    /**
     * levelList(3) gives [0, 1, 2, 3], which is count + 1 entries; a negative count gives an empty
     * list.
     */
    protected static List<Integer> levelList(int count) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i <= count; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * The switch is shown only when the printer's reply contained its key, as applyValues sets the
     * field only then.
     */
    public boolean shownAutoOutPage() {
        return mAutoOutPage != null;
    }

    public boolean shownOpenHintVoice() {
        return mOpenHintVoice != null;
    }

    /**
     * Takes what the connected printer reported: its parameters and the key=value pairs of its
     * info and debug replies.
     */
    public void applyValues(ExtendedPrinter.PrinterParam param, Map<String, String> values) {
        // A null param skips this block, and a name already set from the listing is kept over the
        // printer's own name.
        if (param != null) {
            if (mDeviceName == null) mDeviceName = param.deviceName;
            mDeviceType = param.deviceType;
            manufacturer = param.manufacturer;
            mSoftwareVersion = param.softwareVersion;
            mHardwareVersion = param.deviceVersion;
            mPrinterDPI = param.printerDpi;
            mPrintWidth = param.printerWidth;
            // Dots * 25.4 / dpi, rounded: 384 dots at 203 dpi is 48.04, so 48 mm; Math.max keeps a
            // dpi of 0 from dividing by zero.
            mPaperWidth = Math.round(param.printerWidth * 25.4f / Math.max(param.printerDpi, 1));
            mPrintDarkness = param.printDarkness;
            mDarknessCount = param.darknessCount;
            mPrintSpeed = param.printSpeed;
            mSpeedCount = param.speedCount;
            mGapType = param.gapType;
            mGapLength = param.gapLength;
            mAutoPowerOffMins = param.autoPowerOffMins;
            StringBuilder gapTypes = new StringBuilder();
            // Each supported type is appended as its decimal digits, so {0, 1, 3} becomes "013".
            for (int type : param.supportedGapTypes) gapTypes.append(type);
            mSupportedGapTypes = gapTypes.toString();
        }
        if (values == null) return;
        // A readable "paperWidth" value overrides the width worked out above.
        mPaperWidth = intOf(values.get("paperWidth"), mPaperWidth);
        mPrinterLocateArea = values.get("locateArea");
        // A key that is present with any value other than "1" gives false, and an absent key
        // leaves the field as it was.
        if (values.containsKey("autoOutPage")) mAutoOutPage = "1".equals(values.get("autoOutPage"));
        if (values.containsKey("hintVoice")) mOpenHintVoice = "1".equals(values.get("hintVoice"));
        // A missing or unreadable status resets to 0 (ready), while battery, temperature and line
        // counts keep their previous values; the plain string fields become null when their key is
        // absent.
        mPrinterStatus = intOf(values.get("status"), 0);
        mPowerPercent = intOf(values.get("battery"), mPowerPercent);
        mCharging = "1".equals(values.get("charging"));
        mPrinterHeadtemp = doubleOf(values.get("headTemp"), mPrinterHeadtemp);
        mBatteryVoltage = doubleOf(values.get("voltage"), mBatteryVoltage);
        mMcuId = values.get("mcuId");
        mManuShipTime = values.get("shipTime");
        mWorkLines = intOf(values.get("workLines"), mWorkLines);
        mPrintLines = intOf(values.get("printLines"), mPrintLines);
        mNullLines = intOf(values.get("nullLines"), mNullLines);
        mPrintPages = integerOf(values.get("printPages"));
        mDebug1 = values.get("debug1");
        mDebug2 = values.get("debug2");
        mDebug3 = values.get("debug3");
        mDebug4 = values.get("debug4");
        mStackHead = values.get("stackHead");
        mStackTail = values.get("stackTail");
        mHeapHead = values.get("heapHead");
        mHeapTail = values.get("heapTail");
        mMaxStack = integerOf(values.get("maxStack"));
        mHeapUnused = integerOf(values.get("heapUnused"));
        mHeapMinUnused = integerOf(values.get("heapMinUnused"));
    }

    protected static Integer integerOf(String text) {
        try {
            // Integer.decode also reads "0x1F" and "#1F" as hex and a leading 0 as octal ("010" is
            // 8); surrounding whitespace is trimmed first.
            return text == null ? null : Integer.decode(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static int intOf(String text, int def) {
        Integer value = integerOf(text);
        return value == null ? def : value;
    }

    protected static double doubleOf(String text, double def) {
        try {
            return text == null ? def : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Records the connect time and puts this printer first among those connected before. */
    public void setConnectTimeToNow() {
        // Locale.US keeps the digits ASCII whatever the device's locale is.
        mConnectTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // This is the same lock the static synchronized methods hold, so no other list change can
        // run between this read and the save.
        synchronized (DzPrinterInfo.class) {
            List<DzPrinterInfo> list = getAllPrinterInfos();
            // Dropping every entry with this address, with case ignored, keeps one entry per
            // printer before this one is put first.
            removeAddress(list, mDeviceAddress);
            list.add(0, this);
            saveAll(list);
        }
    }

    /** The printers connected before, most recent first. */
    public static synchronized List<DzPrinterInfo> getAllPrinterInfos() {
        List<DzPrinterInfo> list = new ArrayList<DzPrinterInfo>();
        // A missing or empty string gives an empty list.
        String text = getPrefs().getString(KEY_PRINTERS, null);
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing name or address is read as null, and a missing addrType as 0.
                DzPrinterInfo info = new DzPrinterInfo(o.optString("name", null), o.optString("address", null), o.optInt("addrType"));
                info.mConnectType = o.optInt("connectType", info.mDeviceAddrType);
                info.mConnectTime = o.optString("connectTime", null);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static synchronized void deletePrinterInfo(String address) {
        List<DzPrinterInfo> list = getAllPrinterInfos();
        // The list is written back only when an entry was actually removed.
        if (removeAddress(list, address)) {
            saveAll(list);
        }
    }

    /** Keeps the count most recent printers. */
    public static synchronized void keepPrinterInfoCount(int count) {
        List<DzPrinterInfo> list = getAllPrinterInfos();
        // subList is a view, so it is copied before saving; with 5 saved and count 3 the first 3
        // are kept, and a negative count saves an empty list.
        if (list.size() > count) {
            saveAll(new ArrayList<DzPrinterInfo>(list.subList(0, Math.max(count, 0))));
        }
    }

    protected static boolean removeAddress(List<DzPrinterInfo> list, String address) {
        boolean removed = false;
        // Walking backwards means a removal never shifts an index still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            String a = list.get(i).mDeviceAddress;
            // A null address matches only entries whose address is also null.
            if (a == null ? address == null : a.equalsIgnoreCase(address)) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    protected static void saveAll(List<DzPrinterInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (DzPrinterInfo info : list) {
                JSONObject o = new JSONObject();
                // put with a null value leaves the key out, and reading it back with
                // optString(key, null) gives null again.
                o.put("name", info.mDeviceName);
                o.put("address", info.mDeviceAddress);
                o.put("addrType", info.mDeviceAddrType);
                o.put("connectType", info.mConnectType);
                o.put("connectTime", info.mConnectTime);
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getAllPrinterInfos already sees the change.
        getPrefs().edit().putString(KEY_PRINTERS, array.toString()).apply();
    }

    protected static SharedPreferences getPrefs() {
        // MODE_PRIVATE limits the file to this app.
        return DzApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
