/*
 * Holds one or more packed ARGB colors in an int array and converts them to and from hex text.
 * parse accepts an Integer, another ColorValue, or a string whose pieces from StringUtils.split
 * are each read as hex with full alpha forced on. toString writes the low 24 bits of each value as
 * six hex digits joined by commas. equals, sameAs and hashCode all compare the arrays element by
 * element.
 */
package com.syrovia.common;

import android.graphics.Color;

import java.util.Arrays;

public class ColorValue {
    public int[] values;

    public ColorValue(int[] values) {
        this.values = values;
    }

    public ColorValue(int value) {
        this.values = new int[1];
        this.values[0] = value;
    }

    /**
     * Weights red, green and blue by 0.213, 0.715 and 0.072, which sum to 1.0, and ignores alpha;
     * for white each channel is 255, giving about 255, and the min keeps float rounding from
     * exceeding 0xFF.
     */
    public static int luminance(int color) {
        return Math.min((int)(Color.red(color) * 0.213f + Color.green(color) * 0.715f + Color.blue(color) * 0.072f), 0xFF);
    }

    /**
     * 将对象解析成 ColorValue；字符串为十六进制颜色值（可带 0x 前缀），可包含多个值
     */
    public static ColorValue parse(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Integer) {
            return new ColorValue(((Integer)value).intValue());
        }

        if (value instanceof ColorValue) {
            // The new object shares the same array rather than copying it, so a change to one
            // object's values is seen by the other.
            return new ColorValue(((ColorValue)value).values);
        }

        if (value instanceof String) {
            String[] items = StringUtils.split(((String)value).trim());
            if (items != null && items.length > 0) {
                int[] values = new int[items.length];

                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    // A single empty piece rejects the whole string with null rather than being
                    // skipped.
                    if (StringUtils.isEmpty(item)) {
                        return null;
                    }

                    // Only a lowercase 0x prefix is stripped; with "0X" the X reaches parseLong,
                    // which throws, so parse returns null.
                    if (item.startsWith("0x")) {
                        item = StringUtils.substringFrom(item, 2);
                    }

                    try {
                        // Parsing as long lets eight digits such as ffff0000 fit without overflow.
                        // OR-ing 0xFF000000 then forces full alpha, so "ff0000" and "00ff0000"
                        // both give 0xFFFF0000, and any alpha in the text is lost.
                        values[i] = (int) (0xFF000000 | Long.parseLong(item, 16));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return new ColorValue(values);
            }
        }

        return null;
    }

    /**
     * 判断两个颜色值是否相同
     */
    public boolean sameAs(ColorValue other) {
        if (other == null) {
            return false;
        }

        return arraysEqual(values, other.values);
    }

    /**
     * 判断2个 int 数组是否相等
     */
    public boolean arraysEqual(int[] a, int[] b) {
        if (a == null || b == null) {
            return false;
        }

        if (a.length != b.length) {
            return false;
        }

        try {
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof ColorValue) {
            return sameAs((ColorValue)obj);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode follows the same element comparison as arraysEqual, so values equal
        // under equals hash alike.
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // A null or empty values array yields an empty string.
        String res = "";

        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                // Alpha is dropped by the mask and the result is left-padded to six digits:
                // 0xFF00FF00 masks to 0x00FF00, which toHexString gives as "ff00" and padding
                // turns into "00ff00".
                String hex = String.format("%6s", Integer.toHexString(values[i] & 0xFFFFFF)).replace(' ', '0');
                if (i == 0) {
                    res += hex;
                }
                else {
                    res += ("," + hex);
                }
            }
        }

        return res;
    }

}
