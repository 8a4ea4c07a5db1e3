/*
 * Identifies the device's ROM family and reads system properties. isRom probes vendor properties
 * one by one through getprop shell commands and caches the first match in romName, with its
 * version in romVersion. Later calls only compare against the cache, and isMiui, isOppo and isVivo
 * are fixed-name shortcuts. getSystemProperty reads through android.os.SystemProperties by
 * reflection; getMarketingName and isHuaweiMate build on it, while isHarmonyOs probes a vendor
 * class.
 */
package com.syrovia.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public abstract class RomUtils {
    private static String romName;
    private static String romVersion;

    /**
     * 检查当前手机是否为指定的 ROM
     *
     * @param name ROM 名称，取值范围：MIUI、EMUI、OPPO、VIVO、SMARTISAN、FLYME 或大写的厂商名
     * @return true：是
     */
    public static boolean isRom(String name) {
        // After the first call the cached name answers directly, and no more shell commands are
        // run.
        if (romName != null) {
            return romName.equals(name);
        }
        // The order matters: MIUI is checked first, so a device with both the MIUI and EMUI
        // properties is named MIUI.
        if (!TextUtils.isEmpty(romVersion = getProp("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            // Without any vendor property, Build.DISPLAY is searched for FLYME. Failing that,
            // romVersion becomes "unknown" and the name is the upper-cased manufacturer, so isRom
            // expects upper-case input.
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(name);
    }

    /**
     * 获取手机的营销名字（例如 Mate50）
     *
     * @return 营销名字
     */
    public static String getMarketingName() {
        return getSystemProperty("ro.config.marketing_name", null);
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs one getprop process and keeps only the first output line. An IOException gives
            // null, which isRom treats like an empty value.
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The process is destroyed on every path, including after an exception.
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }


    /**
     * 获取手机系统属性值
     *
     * @param key          属性的名称
     * @param defaultValue 找不到时默认值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored. An empty result or any
            // throwable gives defaultValue.
            String value = (String) method.invoke(spClz, key);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 是否是鸿蒙
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // The class or method is missing on other systems, and the resulting throwable leads
            // to false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            // 非华为系统时取不到，视为不是鸿蒙
        }
        return false;
    }

    /**
     * 是否是华为Mate系列
     */
    public static boolean isHuaweiMate() {
        String marketingName = getMarketingName();
        if (TextUtils.isEmpty(marketingName)) {
            return false;
        }
        // Mate must begin the text or follow whitespace and be followed by a space or digit.
        // "Mate50 Pro" matches, "Ultimate5" does not, and case is ignored.
        Pattern mPattern = Pattern.compile("(?:^|\\s)Mate[\\s0-9]", Pattern.CASE_INSENSITIVE);
        return mPattern.matcher(marketingName).find();
    }

    /**
     * 检查当前手机是否为 MIUI
     *
     * @return true：是
     */
    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * 检查当前手机是否为 OPPO
     *
     * @return true：是
     */
    public static boolean isOppo() {
        return isRom("OPPO");
    }

    /**
     * 检查当前手机是否为 VIVO
     *
     * @return true：是
     */
    public static boolean isVivo() {
        return isRom("VIVO");
    }
}
