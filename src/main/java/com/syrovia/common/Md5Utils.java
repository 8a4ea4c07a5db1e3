package com.syrovia.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5摘要助手 */
public abstract class Md5Utils {

    /**
     * One MessageDigest is shared by all callers, so md5Bytes is synchronized to keep concurrent
     * updates apart. digest() resets it, so each call starts clean.
     */
    private static MessageDigest digest;

    static public final Logger2 LOGGER = Logger2.forName("DzCommon");

    /**
     * This returns the 16-byte digest of the UTF-8 bytes. It returns null when MD5 is unavailable
     * or hashing throws, which includes a null text.
     */
    synchronized static public byte[] md5Bytes(String text) {
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");

            } catch (NoSuchAlgorithmException e) {
                LOGGER.error("Create MD5 helper failed for " + e.toString());
                return null;
            }
        }

        if (digest == null) {
            LOGGER.error("Create MD5 helper failed!");
            return null;

        } else {
            try {
                digest.update(text.getBytes("UTF-8"));
                return digest.digest();

            } catch (Throwable e) {
                LOGGER.error("MD5 encoding failed for " + e.toString());
                return null;
            }
        }
    }

    /**
     * 获取字符串的MD5摘要，同下面函数的封装
     *
     * @param text 字符串内容
     * @return 字符串的MD5摘要
     */
    static public String md5(String text) {
        return md5Hex(text);
    }

    /**
     * 获取字符串的MD5摘要
     *
     * @param text 字符串内容
     * @return 字符串的MD5摘要
     */
    static public String md5Hex(String text) {
        byte[] bytes = md5Bytes(text);
        if (bytes != null) {
            // The hex text is upper-cased here, whatever case toHexString returns. A null from
            // md5Bytes passes through as null.
            return DzArrays.toHexString(bytes, DzArrays.HexSeperator.None).toUpperCase();
        }
        return null;
    }
}
