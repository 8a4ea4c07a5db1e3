/*
 * Puts the given string on the system clipboard as plain text, using the context from
 * ContextUtils.getBaseContext(). Any exception along the way is printed and swallowed, so callers
 * get no failure signal.
 */
package com.syrovia.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.syrovia.view.ContextUtils;

/**
 * 剪切板相关功能
 */
public abstract class ClipboardUtils {
    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(String text) {
        try {
            Context context = ContextUtils.getBaseContext();
            // 获取系统剪贴板
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建一个剪贴数据，text:原始数据标签
            ClipData clip = ClipData.newPlainText("text", text);
            // 添加剪贴数据到系统剪贴板
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
