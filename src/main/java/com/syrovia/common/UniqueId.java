/*
 * Creates identifiers of 32 hex digits and reads them back from template paths or values, with or
 * without UUID hyphens.
 */
package com.syrovia.common;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 文件及模板的唯一标识。
 */
public class UniqueId {

    // 32 位十六进制数，或带连字符的 UUID
    private static final Pattern ID_PATTERN = Pattern.compile(
            "[0-9a-fA-F]{32}|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** 新的唯一标识：不带连字符的 UUID */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 从文件路径（不含目录与扩展名的文件名）或取值中读出模板标识；不是标识时返回 null。
     */
    public static String readTemplateId(String pathOrValue) {
        String s = StringUtils.nullToEmpty(pathOrValue).trim();
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        // Only the file name after the last slash or backslash is checked.
        s = s.substring(slash + 1);
        // If the name with its extension is not an identifier, the part before the last dot is
        // tried: "a/0123…cdef.tpl" yields the 32 digits.
        if (!ID_PATTERN.matcher(s).matches()) {
            int dot = s.lastIndexOf('.');
            if (dot < 0) {
                return null;
            }
            s = s.substring(0, dot);
        }
        return ID_PATTERN.matcher(s).matches() ? s : null;
    }
}
