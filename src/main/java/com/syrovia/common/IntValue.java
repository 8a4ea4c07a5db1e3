/*
 * A mutable int holder plus static helpers for turning values into ints and ints into text or
 * bytes. parseValue is the central converter: parseIntOrDefault and toIntOrDefault both rely on it
 * for strings. It accepts decimal, 0x hex and 0b binary text and yields null or a default on
 * failure. The combine helpers join bytes low byte first, formatHex picks a width of 2, 4 or 8
 * digits from the value's range, and equals lets an instance match an Integer, another IntValue or
 * its own decimal text.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class IntValue {
    /**
     * Public and mutable, and hashCode returns it, so changing it while the object sits in a
     * hash-based collection leaves it filed under the old hash.
     */
    public int value;

    public IntValue() {
    }

    /**
     * The long is narrowed to its low 32 bits, e.g. 0x1_0000_0005L becomes 5 and 0xFFFFFFFFL
     * becomes -1; the hex and binary parsing below relies on this.
     */
    public IntValue(long val) {
        this.value = (int) val;
    }

    public IntValue(int val) {
        this.value = val;
    }

    // 将一个 int 以十进制形式转成字符串
    public static String toDecimalString(int val) {
        // A length of 0 never pads, since every decimal string has at least one character.
        return toPaddedString(val, 0);
    }

    // 将一个 int 以十进制形式转成字符串，并左补 0 到 expectedLength 构成长度的字符串（如果原来的整数字符串已超过该长度则返回原来的字符串）
    public static String toPaddedString(int val, int expectedLength) {
        String res = Integer.toString(val);
        // Example: toPaddedString(7, 3) gives "007", while toPaddedString(1234, 3) returns "1234"
        // unchanged.
        if (res.length() >= expectedLength) {
            return res;
        }
        return StringUtils.repeatChar('0', expectedLength - res.length()) + res;
    }

    // 获取指定 int 值的第 8~15 位，亦即第 1 个字节（从 0 开始数起，亦即从后往前数第 2 个字节）。
    public static byte getUpperByte(int val_32) {
        // Unsigned shift then mask, e.g. 0x1234 gives 0x12; bits above 15 are discarded.
        return (byte) ((val_32 >>> 8) & 0xFF);
    }

    public static byte getUpperByte(short val) {
        // The short is sign-extended to int before the shift, but the mask keeps only bits 8 to
        // 15, e.g. (short) 0xFF80 gives (byte) 0xFF.
        return (byte) (((int) val >>> 8) & 0xFF);
    }

    // 获取指定 int 值的低 8 位，亦即第 0 个字节（从 0 开始数起，亦即从后往前数第 1 个字节）。
    public static byte getLowerByte(int val_32) {
        // Keeps bits 0 to 7, e.g. 0x1234 gives 0x34; a low byte of 0x80 or more becomes a negative
        // byte.
        return (byte) (val_32 & 0xFF);
    }

    public static byte getLowerByte(short val) {
        return (byte) ((int) val & 0xFF);
    }

    // 将一个整数对象转换成 int 基本类型，并支持字符串解析成数值（返回失败时给出默认值）
    public static int toIntOrDefault(Object value, int defValue) {
        if (value == null) {
            // 空值，返回默认值
            return defValue;
        }
        // Only Integer, IntValue and String are converted; a Long, Short or any other type returns
        // defValue even when it holds a small number.
        if (value instanceof Integer) {
            // 直接获取值
            return (Integer) value;
        }
        if (value instanceof IntValue) {
            // 直接获取值
            return ((IntValue) value).value;
        }
        if (value instanceof String) {
            // 字符串

            // 解析成数值，支持 0x 开头的十六进制数和 0b 开头的二进制数
            return parseIntOrDefault((String) value, defValue);
        }
        return defValue;
    }

    public static int parseIntOrDefault(String text, int defValue) {
        // A null from parseValue, meaning blank or unparsable text, becomes defValue, e.g. "0x1F"
        // with default -1 gives 31 and "abc" gives -1.
        IntValue value = parseValue(text);
        return value != null ? value.value : defValue;
    }

    // 将一个整数对象转换成 IntValue 对象，并支持字符串解析成数值（返回失败时给出空值）
    public static IntValue parseValue(Object value) {
        if (value == null) {
            // 空值，返回空值
            return null;
        }
        // The Integer and IntValue branches each return a new object, so the caller can change the
        // result's value without affecting an IntValue argument.
        if (value instanceof Integer) {
            // 构造一个对象
            return new IntValue((Integer) value);
        }
        if (value instanceof IntValue) {
            // 构造一个对象
            return new IntValue(((IntValue) value).value);
        }
        if (value instanceof String) {
            // 字符串
            String text = ((String) value).trim();
            // Text is trimmed first, so " 42 " parses as 42; text that is empty after trimming
            // returns null.
            if (!TextUtils.isEmpty(text)) {
                try {
                    // 解析成数值，支持 0x 开头的十六进制数和 0b 开头的二进制数
                    if (text.length() > 2) {
                        // Prefixes are checked only on text longer than two characters, so "0x"
                        // alone reaches Integer.parseInt, throws and yields null.
                        String prefix = text.substring(0, 2);
                        // The prefix match ignores case, so "0X1f" works. Hex and binary are read
                        // as a long and then narrowed, so "0xFFFFFFFF" gives -1 and "0b101" gives
                        // 5. Longer hex keeps only its low 32 bits, and text beyond a long's range
                        // throws and yields null.
                        if (prefix.compareToIgnoreCase("0x") == 0) {
                            // 以 0x 开头的字符串这样解析：
                            return new IntValue(Long.parseLong(text.substring(2), 16));
                        } else if (prefix.compareToIgnoreCase("0b") == 0) {
                            // 以 0b 开头的字符串这样解析：
                            return new IntValue(Long.parseLong(text.substring(2), 2));
                        }
                    }
                    // Decimal text goes through Integer.parseInt and must fit in an int:
                    // "2147483648" yields null, even though the same amount written as 0x80000000
                    // is accepted.
                    return new IntValue(Integer.parseInt(text));
                } catch (Exception e) {
                    // 转换出错
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    // 将一个字节值转成不带分隔符的小写十六进制字符串
    public static String toHexString(byte val) {
        return toHexString(val, false, DzArrays.HexSeperator.None);
    }

    // 将一个字节值转成不带分隔符的十六进制字符串
    public static String toHexString(byte val, boolean upCase) {
        return toHexString(val, upCase, DzArrays.HexSeperator.None);
    }

    // 将一个字节值转成十六进制字符串
    public static String toHexString(byte val, boolean upCase, DzArrays.HexSeperator seperator) {
        // Masking with 0xFF makes the byte non-negative before formatting, so (byte) -1 prints as
        // ff, never ffffffff.
        return formatHex(val & 0xFF, upCase, seperator);
    }

    public static String toHexString(int val_32) {
        return formatHex(val_32, false, DzArrays.HexSeperator.None);
    }

    // 将一个 int 值转成十六进制字符串，可指定大小写及前缀（空格或 0x）：0~0xFF 占 2 位，0x100~0xFFFF 占 4 位，其余占 8 位
    public static String formatHex(int val_32, boolean upCase, DzArrays.HexSeperator seperator) {
        // With HexSeperator.None no case matches, and the prefix stays empty.
        String preString = "";
        switch (seperator) {
            case Space:
                preString += " ";
                break;

            case WithOx:
                preString += "0x";
                break;
        }

        String format;
        // Width follows the value: 0x5 prints as 05, 0x1A3 as 01a3 and 0x12345 as 00012345; a
        // negative number takes the 8-digit branch, so -1 prints as ffffffff.
        if (val_32 < 0x10000 && val_32 >= 0) {
            if (val_32 >= 0x100) {
                format = preString + "%04" + (upCase ? "X" : "x");
            } else {
                format = preString + "%02" + (upCase ? "X" : "x");
            }
        } else {
            format = preString + "%08" + (upCase ? "X" : "x");
        }
        return String.format(format, val_32);
    }

    // 将 byte 值无符号化：比如输入 -1 会返回 255
    public static int unsignedByte(byte val) {
        return val & 0xFF;
    }

    // 将 short 值无符号化：比如输入 -1 会返回 65535
    public static int unsignedShort(short val) {
        return ((int) val) & 0xFFFF;
    }

    // 使用两个字节合成为一个整数（低字节在前）
    public static int combineBytes(byte low, byte high) {
        // low supplies bits 0 to 7 and high bits 8 to 15, e.g. 0x34 and 0x12 give 0x1234;
        // unsignedByte stops a negative byte from spreading sign bits into the upper half.
        return (unsignedByte(high) << 8) | unsignedByte(low);
    }

    // 使用四个字节合成为一个整数（最低字节在前）
    public static int combineBytes4(byte byte0, byte byte1, byte byte2, byte byte3) {
        // byte0 is least significant, e.g. 0x78, 0x56, 0x34, 0x12 give 0x12345678; a byte3 of 0x80
        // or more makes the result negative.
        return (unsignedByte(byte3) << 24) | (unsignedByte(byte2) << 16) | (unsignedByte(byte1) << 8) | unsignedByte(byte0);
    }

    public static int combineByteWithInt(byte low, int high) {
        // Only the low 8 bits of high are used, e.g. a high of 0x1FF contributes 0xFF.
        return combineBytes(low, (byte) high);
    }

    // 使用两个字节合成为一个 short（低字节在前）
    public static short combineBytesToShort(byte low, byte high) {
        // Narrowing keeps all 16 bits, so combined values of 0x8000 and above become negative
        // shorts.
        return (short) combineBytes(low, high);
    }

    public static short combineByteWithIntToShort(byte low, int high) {
        return (short) combineBytes(low, (byte) high);
    }

    // 将至多 4 个字节右对齐后合成为一个整数，isBig 为 true 时按大端序，否则按小端序
    public static int bytesToInt(byte[] bArr, boolean isBig) {
        // A null array returns 0, the same result as all-zero input.
        if (bArr == null) {
            return 0;
        }

        byte[] bytes = new byte[4];
        DzArrays.arrayCopy(bytes, 4 - bArr.length, bArr, 0, bArr.length);
        // bytes[3] is least significant when isBig is true and bytes[0] otherwise; a buffer of 0,
        // 0, 0x12, 0x34 gives 0x1234 in big-endian mode and 0x34120000 in little-endian mode.
        if (isBig) {
            return combineBytes4(bytes[3], bytes[2], bytes[1], bytes[0]);
        } else {
            return combineBytes4(bytes[0], bytes[1], bytes[2], bytes[3]);
        }
    }

    // 将 byte 值无符号化为 short 值：比如输入 -1 会返回 255
    public static short unsignedByteToShort(byte val) {
        // The result is always in 0 to 255, e.g. (byte) 0x80 gives 128.
        return (short) (val & 0xFF);
    }

    public short getHighShort() {
        // Upper 16 bits of value, e.g. 0x12345678 gives 0x1234.
        return (short) ((value >>> 16) & 0xFFFF);
    }

    public byte getByteAt(int index) {
        // Index 0 is the most significant byte, unlike the low-byte-first combine helpers: for
        // 0x12345678, index 0 gives 0x12 and index 3 gives 0x78.
        return (byte) ((value >>> ((3 - index) * 8)) & 0xFF);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An Integer or IntValue matches by number and a String only by exact decimal text, so 7
        // equals "7" but not "07" or "0x7"; any other type falls back to identity.
        if (obj instanceof Integer) {
            return integerEquals((Integer) obj);
        }
        if (obj instanceof IntValue) {
            return valueEquals((IntValue) obj);
        }
        if (obj instanceof String) {
            return stringEquals((String) obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returning value gives equal IntValue instances equal hash codes.
        return value;
    }

    public boolean valueEquals(IntValue val) {
        return val != null && value == val.value;
    }

    public boolean integerEquals(Integer val) {
        return val != null && value == val;
    }

    public boolean stringEquals(String val) {
        // Null or empty text is never equal.
        return !TextUtils.isEmpty(val) && toString().equals(val);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
