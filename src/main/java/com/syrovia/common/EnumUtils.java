/*
 * Looks up enum constants from loosely typed input. fromArray accepts a constant, a
 * case-insensitive name or an integer code, while parse accepts only a constant or a name. The
 * Class overloads get the constants with getEnumConstants, which returns null for a non-enum
 * class, and delegate to the array versions. Results are raw Enum values that the caller must
 * cast.
 */
package com.syrovia.common;

/**
 * 枚举辅助函数：按名称、数值或枚举本身查找枚举元素。
 */
public class EnumUtils {

    /** 带有整数编码的枚举 */
    public interface ValueEnum {
        /**
         * fromArray compares this code instead of the ordinal for constants that implement this
         * interface.
         */
        int value();
    }

    /**
     * 在 constants 中查找与 v 对应的元素：v 可以是其中的元素、元素名称（忽略大小写），
     * 或整数编码（ValueEnum 按 value()，其他枚举按 ordinal()）。找不到时返回 null。
     */
    public static Enum fromArray(Enum[] constants, Object v) {
        if (constants == null || v == null) {
            return null;
        }
        // An Enum input matches only the identical constant; a constant of another enum type gives
        // null and is never matched by name or number.
        if (v instanceof Enum) {
            for (Enum e : constants) {
                if (e == v) {
                    return e;
                }
            }
            return null;
        }
        // If no name matches, control falls through to the numeric lookup, so "2" with no constant
        // named "2" selects the constant whose code is 2.
        if (v instanceof String) {
            String name = ((String) v).trim();
            for (Enum e : constants) {
                if (e.name().equalsIgnoreCase(name)) {
                    return e;
                }
            }
        }
        IntValue iv = IntValue.parseValue(v);
        if (iv == null) {
            return null;
        }
        for (Enum e : constants) {
            // With duplicate codes the first constant in array order wins.
            int code = e instanceof ValueEnum ? ((ValueEnum) e).value() : e.ordinal();
            if (code == iv.value) {
                return e;
            }
        }
        return null;
    }

    /** 在枚举类型 enumType 的元素中查找，见 {@link #fromArray} */
    public static Enum fromType(Class enumType, Object v) {
        if (enumType == null) {
            return null;
        }
        return fromArray((Enum[]) enumType.getEnumConstants(), v);
    }

    /** 按元素本身或名称（忽略大小写）查找，不接受数值；找不到时返回 null */
    public static Enum parse(Class enumType, Object v) {
        if (enumType == null) {
            return null;
        }
        return parse((Enum[]) enumType.getEnumConstants(), v, null);
    }

    /** 按元素本身或名称（忽略大小写）在 constants 中查找，找不到时返回 defaultValue */
    public static Enum parse(Enum[] constants, Object v, Enum defaultValue) {
        if (constants != null && v != null) {
            for (Enum e : constants) {
                // The trimmed name is compared case-insensitively, so " red " matches a constant
                // named RED.
                if (e == v || (v instanceof String && e.name().equalsIgnoreCase(((String) v).trim()))) {
                    return e;
                }
            }
        }
        return defaultValue;
    }
}
