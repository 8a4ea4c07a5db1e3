/*
 * Counts the set bits in one byte.
 */
package com.syrovia.common;

/**
 * 位运算辅助函数。
 */
public class BitUtils {

    /** 字节中为 1 的位数 */
    public static int countBits(byte b) {
        // The mask stops sign extension, so -1 gives 8, not 32.
        return Integer.bitCount(b & 0xFF);
    }
}
