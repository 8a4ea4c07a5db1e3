/*
 * Formats dates with the fixed TimeFormat patterns and compares two date strings parsed with one
 * of them. Every call creates a new SimpleDateFormat, because instances of that class are not
 * thread-safe, so no formatter is shared between calls. TimeFormat patterns use the English
 * locale, while formatNow(String) uses the device's default locale.
 */
package com.syrovia.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的格式化与比较。
 */
public class DzTime {

    public enum TimeFormat {
        Year("yyyy"),
        Day("yyyy-MM-dd"),
        Second("yyyy-MM-dd HH:mm:ss"),
        MilliSecond("yyyy-MM-dd HH:mm:ss.SSS");

        public final String pattern;

        TimeFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String format(Date date, TimeFormat format) {
        // With a fixed English locale the output does not depend on the device's locale settings.
        return new SimpleDateFormat(format.pattern, Locale.ENGLISH).format(date);
    }

    /** 当前时间 */
    public static String format(TimeFormat format) {
        return format(new Date(), format);
    }

    /**
     * Behaves the same as format(TimeFormat) and now(TimeFormat).
     */
    public static String formatNow(TimeFormat format) {
        return format(new Date(), format);
    }

    /** 以 pattern（SimpleDateFormat 格式）格式化当前时间 */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String now(TimeFormat format) {
        return format(new Date(), format);
    }

    /**
     * 按 format 解析 a 与 b，a 不早于 b 时返回 true。a 为空或无法解析时返回 false；
     * 仅 b 为空或无法解析时返回 true。
     */
    public static boolean notBefore(String a, String b, TimeFormat format) {
        Date da = parse(a, format);
        if (da == null) {
            return false;
        }
        Date db = parse(b, format);
        // Equal instants give true because before() is false, and an unparseable b also gives
        // true. Only a failure to parse a gives false.
        return db == null || !da.before(db);
    }

    private static Date parse(String s, TimeFormat format) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        try {
            // Leading and trailing spaces are removed first. DateFormat.parse reads from the start
            // of the text and may ignore what follows, so parsing a Second-format string with Day
            // reads only its date part.
            return new SimpleDateFormat(format.pattern, Locale.ENGLISH).parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
