/*
 * Static array helpers with no shared state. The byte copy helpers wrap System.arraycopy with
 * different argument conventions: an end index, a count, or the whole source. The other helpers
 * compare a byte range, test string membership, check emptiness, return the first element, and
 * build hex text by passing each byte to IntValue.toHexString. Most helpers treat a null argument
 * as empty or false. The copy helpers pass their arguments straight to System.arraycopy, which
 * throws on null or out-of-range arguments.
 */
package com.syrovia.common;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * 数组辅助函数。
 */
public class DzArrays {

    /** 十六进制字符串中每个值前的分隔：无、空格、"0x" */
    public enum HexSeperator {
        None,
        Space,
        WithOx
    }

    /** 将 src 中 [srcFrom, srcTo) 的内容复制到 dst 的 dstPos 处（srcTo 为结束下标，不是个数） */
    public static void copy(byte[] dst, int dstPos, byte[] src, int srcFrom, int srcTo) {
        // The length is srcTo - srcFrom; srcFrom=2, srcTo=6 copies 4 bytes. If srcTo is less than
        // srcFrom the length is negative and System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(src, srcFrom, dst, dstPos, srcTo - srcFrom);
    }

    /** 将 src 中从 srcPos 起的 count 个字节复制到 dst 的 dstPos 处 */
    public static void arrayCopy(byte[] dst, int dstPos, byte[] src, int srcPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }

    /** 用 src 的全部内容覆盖 dst 中从 pos 起的部分 */
    public static void overwrite(byte[] dst, int pos, byte[] src) {
        // dst must have room for src.length bytes from pos, or System.arraycopy throws.
        System.arraycopy(src, 0, dst, pos, src.length);
    }

    /** 将 src 的全部元素复制到 dst 的 pos 处；src 为 null 时不做任何事 */
    public static void copyInto(String[] dst, int pos, String[] src) {
        if (src != null) {
            System.arraycopy(src, 0, dst, pos, src.length);
        }
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to);
    }

    /** a 与 b 在 [from, to) 范围内的内容是否相同 */
    public static boolean equalsRange(byte[] a, byte[] b, int from, int to) {
        // An array shorter than to gives false instead of an exception. from is not checked: if
        // from >= to the loop does not run, so from=to=0 returns true for any two non-null arrays.
        if (a == null || b == null || a.length < to || b.length < to) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String[] items, String s) {
        if (items != null) {
            for (String item : items) {
                if (StringUtils.equalsNullSafe(item, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsIgnoreCase(String[] items, String s) {
        if (items != null) {
            for (String item : items) {
                if (StringUtils.equalsLoose(item, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(int[] values) {
        return values == null || values.length == 0;
    }

    /** 第一个元素，没有时返回 null */
    public static <T> T first(Collection<T> c) {
        if (c == null) {
            return null;
        }
        Iterator<T> it = c.iterator();
        // A null first element is returned the same way as an empty collection, so the two cases
        // cannot be told apart.
        return it.hasNext() ? it.next() : null;
    }

    /** 以小写十六进制表示每个字节，按 seperator 加前缀 */
    public static String toHexString(byte[] bytes, HexSeperator seperator) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // The separator choice is passed for every byte, so any prefix is repeated before
                // each value, not added once. Null or empty input gives "".
                sb.append(IntValue.toHexString(b, false, seperator));
            }
        }
        return sb.toString();
    }
}
