/*
 * Offers static string helpers for the app: null-tolerant tests and comparisons, splitting of
 * delimited lists, clamped substrings, version and natural-order comparison, and checks for names,
 * e-mail and web addresses. The natural-order comparator and compareVersions both cut text into
 * runs and pass digit runs to compareDigits, which compares by value without parsing, so numbers
 * of any length work. The page address fields are read from string resources through appString
 * when the class first loads, and stay null if no application context exists then.
 */
package com.syrovia.common;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * 字符串辅助函数。除特别说明外，null 按空字符串处理。
 */
public class StringUtils {

    /** 文件名过滤器（FileUtils.listFiles 使用） */
    public interface Filter {
        boolean isNeeded(String name);
    }

    // 用户协议、隐私政策等网页地址，取自字符串资源
    public static String agreementPageUrl = appString(StringResourceIds.agreement_web_page_url);
    public static String agreementPageUrlEn = appString(StringResourceIds.agreement_web_page_url_en);
    public static String agreementPrivacyPageUrl = appString(StringResourceIds.agreement_web_privacy_page_url);
    public static String agreementRegisterPageUrl = appString(StringResourceIds.agreement_register_web_page_url);
    // 关于页面中另行配置的网址；未配置时关于页面使用内置的 WebView 页面
    public static String userAgreementUrl;
    public static String privacyPolicyUrl;

    /** 忽略大小写的排序，null 排在最前 */
    public static final Comparator<String> ignoreCaseOrder = StringUtils::compareNullSafeIgnoreCase;

    /** 自然排序：数字部分按数值比较，其余部分按当前语言的排序规则比较 */
    public static final Comparator<String> naturalOrder = new Comparator<String>() {
        // The collator takes the default locale once, when this comparator is created, so a later
        // locale change does not alter the ordering.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(String a, String b) {
            a = nullToEmpty(a);
            b = nullToEmpty(b);
            // Separate indexes are needed because matching runs in a and b can differ in length,
            // as with "007" and "7".
            int i = 0, j = 0;
            while (i < a.length() && j < b.length()) {
                boolean digitA = Character.isDigit(a.charAt(i));
                boolean digitB = Character.isDigit(b.charAt(j));
                // A run is the longest stretch that is all digits or all non-digits. For "file10b"
                // against "file9a", the first runs "file" are equal, then 10 beats 9, so "file9a"
                // sorts first.
                int endA = runEnd(a, i, digitA);
                int endB = runEnd(b, j, digitB);
                String partA = a.substring(i, endA);
                String partB = b.substring(j, endB);
                int ret;
                if (digitA && digitB) {
                    ret = compareDigits(partA, partB);
                } else {
                    // A run of text is also compared by the collator against a run of digits.
                    ret = collator.compare(partA, partB);
                }
                if (ret != 0) {
                    return ret;
                }
                i = endA;
                j = endB;
            }
            // One string is used up here, and the one with characters left sorts later: "abc"
            // comes before "abc1". "07" and "7" compare equal.
            return Integer.compare(a.length() - i, b.length() - j);
        }

        // Returns the index just past the last character whose digit-ness matches the flag.
        private int runEnd(String s, int start, boolean digits) {
            int k = start;
            while (k < s.length() && Character.isDigit(s.charAt(k)) == digits) {
                k++;
            }
            return k;
        }
    };

    private static String appString(int resId) {
        // 在应用对象创建之前加载本类时，应用上下文尚不可用
        Context context = DzApplication.getContext();
        return context != null ? context.getString(resId) : null;
    }

    // 比较两个数字串的数值大小（不受长度限制）
    private static int compareDigits(String a, String b) {
        // With leading zeros gone, a longer string is the larger number: "007" against "12"
        // becomes "7" against "12" and returns -1.
        a = stripLeadingZeros(a);
        b = stripLeadingZeros(b);
        if (a.length() != b.length()) {
            return a.length() < b.length() ? -1 : 1;
        }
        // The lengths are equal here, so comparing characters orders the numbers by value.
        return a.compareTo(b);
    }

    private static String stripLeadingZeros(String s) {
        int k = 0;
        // The loop stops one character short, so "000" becomes "0" rather than an empty string.
        while (k < s.length() - 1 && s.charAt(k) == '0') {
            k++;
        }
        return s.substring(k);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        // trim removes every character up to U+0020, so control characters also count as blank.
        return s == null || s.toString().trim().isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String nullSafeToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean equalsNullSafe(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            // Two nulls are equal; one null never equals a non-null value.
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    /** 忽略大小写比较是否相同 */
    public static boolean equalsLoose(String a, String b) {
        return nullToEmpty(a).equalsIgnoreCase(nullToEmpty(b));
    }

    public static int compareNullSafeIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    /** 用作忽略大小写的映射表的键 */
    public static String normalizedKey(String s) {
        // A fixed locale keeps the key the same on every device language, since some locales
        // lowercase letters differently.
        return nullToEmpty(s).toLowerCase(Locale.ENGLISH);
    }

    public static boolean containsText(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean containsIgnoreCase(String s, String part) {
        return s != null && part != null && s.toLowerCase(Locale.ENGLISH).contains(part.toLowerCase(Locale.ENGLISH));
    }

    public static boolean startsWithText(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        // regionMatches returns false when the prefix is longer than s, so no bounds check is
        // needed.
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithText(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static String removeSuffix(String s, String suffix) {
        s = nullToEmpty(s);
        // A null suffix makes endsWithText false, so s comes back unchanged.
        return endsWithText(s, suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static String removeWhitespace(String s) {
        s = nullToEmpty(s);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 从 start 开始的子串；超出范围时返回空字符串 */
    public static String substringFrom(String s, int start) {
        s = nullToEmpty(s);
        // A negative start is treated as 0; a start at or past the end gives "".
        return start >= s.length() ? "" : s.substring(Math.max(start, 0));
    }

    /** [start, end) 的子串，范围超出时截取到字符串边界 */
    public static String substringRange(String s, int start, int end) {
        s = nullToEmpty(s);
        start = Math.max(start, 0);
        end = Math.min(end, s.length());
        // For "hello" with 3 and 10, end is clamped to 5 and the result is "lo".
        return start >= end ? "" : s.substring(start, end);
    }

    public static String toUpperSafe(String s) {
        return nullToEmpty(s).toUpperCase(Locale.ENGLISH);
    }

    public static String capitalize(String s) {
        s = nullToEmpty(s);
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String repeatChar(char c, int count) {
        // A zero or negative count gives an empty string.
        StringBuilder sb = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String joinStrings(String separator, String[] items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    // The separator goes only between items, and null items become empty: {"a",
                    // null, "b"} joined with "," gives "a,,b".
                    sb.append(nullToEmpty(separator));
                }
                sb.append(nullToEmpty(items[i]));
            }
        }
        return sb.toString();
    }

    /** 以分号或逗号分隔的列表，各项去掉首尾空白，空项略去 */
    public static String[] split(String s) {
        ArrayList<String> list = new ArrayList<>();
        // "a; ;b," splits into "a", " ", "b", and the blank item is dropped, giving {"a", "b"}.
        for (String item : nullToEmpty(s).split("[;,]")) {
            item = item.trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list.toArray(new String[0]);
    }

    /** 以 delims 中的任一字符分隔，连续的分隔符视为一个，不产生空项 */
    public static String[] splitByChars(String s, String delims) {
        s = nullToEmpty(s);
        delims = nullToEmpty(delims);
        ArrayList<String> list = new ArrayList<>();
        // start is -1 while the scan is between items, and otherwise the index where the current
        // item began.
        int start = -1;
        for (int i = 0; i < s.length(); i++) {
            if (delims.indexOf(s.charAt(i)) >= 0) {
                if (start >= 0) {
                    list.add(s.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        // Adds the last item when the text does not end with a delimiter.
        if (start >= 0) {
            list.add(s.substring(start));
        }
        return list.toArray(new String[0]);
    }

    /** 以分号或逗号分隔的名称列表，去掉首尾空白，略去空项和（忽略大小写）重复项 */
    public static ArrayList<String> uniqueTrimmedList(String s) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : splitByChars(s, ";,")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            // The earlier spelling wins: "Foo;foo; FOO" gives just "Foo". The search is linear, so
            // cost grows with the square of the item count.
            boolean found = false;
            for (String existing : list) {
                if (equalsLoose(existing, item)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(item);
            }
        }
        return list;
    }

    /** 最后一个 '.' 起的后缀（含 '.'）；没有 '.' 时返回空字符串 */
    public static String lastSegmentWithDot(String s) {
        s = nullToEmpty(s);
        int index = s.lastIndexOf('.');
        // "a.b.txt" gives ".txt".
        return index < 0 ? "" : s.substring(index);
    }

    /** 去掉开头的路径分隔符，以便拼接在网址之后 */
    public static String cleanPath(String s) {
        s = nullToEmpty(s).trim();
        int k = 0;
        // Any mix of slashes and backslashes is removed after trimming: " /\img" gives "img".
        while (k < s.length() && (s.charAt(k) == '/' || s.charAt(k) == '\\')) {
            k++;
        }
        return s.substring(k);
    }

    public static String normalize(String s) {
        return nullToEmpty(s).trim();
    }

    /** 以 UTF-8 解码 bytes 中 [start, end) 的内容 */
    public static String fromBytesRange(byte[] bytes, int start, int end) {
        if (bytes == null) {
            return "";
        }
        start = Math.max(start, 0);
        end = Math.min(end, bytes.length);
        // The range is clamped to the array, so an out-of-range end reads only to the last byte;
        // malformed UTF-8 becomes replacement characters.
        return start >= end ? "" : new String(bytes, start, end - start, StandardCharsets.UTF_8);
    }

    /**
     * 比较两个版本号（如 "1.3"、"20230704"）：按非数字字符分段，逐段按数值比较。a 较旧时返回负数。
     */
    public static int compareVersions(String a, String b) {
        // Every non-digit becomes a separator, so "1.3" against "1.10" compares 3 with 10 and
        // returns a negative value. A missing segment counts as "0", so "1" equals "1.0".
        String[] pa = splitByChars(nonDigitsToDots(a), ".");
        String[] pb = splitByChars(nonDigitsToDots(b), ".");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int ret = compareDigits(sa, sb);
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }

    private static String nonDigitsToDots(String s) {
        s = nullToEmpty(s);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII digits survive; letters such as those in "2b" split the segment.
            sb.append(c >= '0' && c <= '9' ? c : '.');
        }
        return sb.toString();
    }

    public static boolean isEmail(String s) {
        return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    public static boolean isWebUrl(String s) {
        s = nullToEmpty(s).trim();
        // Only the scheme is checked, case-insensitively; the rest of the address is not examined.
        return startsWithIgnoreCase(s, "http://") || startsWithIgnoreCase(s, "https://");
    }

    /** 文本是否为带主机名的网址 */
    public static boolean hasHost(String s) {
        if (isEmpty(s)) {
            return false;
        }
        // Text without a scheme parses as a relative Uri, which has no host, so it returns false.
        return !isEmpty(Uri.parse(s).getHost());
    }

    /** 名称非空白，且不含文件名中不允许的字符 */
    public static boolean isValidName(String name) {
        if (isBlank(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters and the characters that file names may not contain are both
            // rejected.
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** 是否为中日韩文字或标点符号 */
    public static boolean isCjkOrPunctuation(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Characters in these blocks pass whatever their category; all other characters pass only
        // if their category is punctuation, which includes ASCII marks such as '!' and '_'.
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
            return true;
        }
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }

    /** 发送到云端的密码摘要；空密码保持为空 */
    public static String encodePassword(String password) {
        // Null or empty input gives "" instead of a digest of the empty string.
        return isEmpty(password) ? "" : Md5Utils.md5(password);
    }

    /** 配置中的文本原样返回 */
    public static String unscrambleText(String s) {
        return s;
    }

    /** 以字符串资源为格式串格式化 */
    public static String format(int resId, Object... args) {
        return getFormattedStringWithContext(DzApplication.getContext(), resId, args);
    }

    public static String getFormattedStringWithContext(Context context, int resId, Object... args) {
        // String.format uses the default locale, so number formatting follows the device language.
        return String.format(context.getString(resId), args);
    }
}
