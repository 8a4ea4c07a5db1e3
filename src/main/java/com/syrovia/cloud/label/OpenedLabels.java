/*
 * Keeps the label files the user opened as a most-recent-first list of paths. The list is read
 * once from OpenedLabels.bin in the app's private folder into a static cache, and the whole file
 * is rewritten after every change. Changes to the list run under DzApplication.sLock. After that,
 * changed() saves the file and posts 9 to piOpenedChange outside the lock. Readers get copies of
 * the list. The shown variant leaves out entries whose file no longer exists, but those entries
 * stay recorded until delete removes them.
 */
package com.syrovia.cloud.label;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * The label files opened, most recent first, kept in OpenedLabels.bin. piOpenedChange: 9 the list
 * changed.
 */
public class OpenedLabels {
    public static final int MSG_OPENED_CHANGED = 9;
    public static final HandlerRegistry piOpenedChange = new HandlerRegistry();

    private static final String fnOpened = "OpenedLabels.bin";

    public static class OpenedInfo extends Base {
        @JSONField
        public String filePath;
    }

    public static class OpenedInfos extends Base {
        @JSONField
        public List<OpenedInfo> items = new ArrayList<>();
    }

    private static OpenedInfos sOpened;

    /**
     * Loads the cache on first use. A file that cannot be parsed, or a record without items, gives
     * an empty list, so callers never see a null list.
     */
    private static OpenedInfos opened() {
        if (sOpened == null) {
            sOpened = Base.parse(FileUtils.readText(AppConfig.privatePath + fnOpened), OpenedInfos.class);
            if (sOpened == null) sOpened = new OpenedInfos();
            if (sOpened.items == null) sOpened.items = new ArrayList<>();
        }
        return sOpened;
    }

    private static void changed() {
        synchronized (DzApplication.sLock) {
            FileUtils.writeText(AppConfig.privatePath + fnOpened, opened().toString());
        }
        piOpenedChange.post(MSG_OPENED_CHANGED);
    }

    /**
     * Searches linearly by path, skipping null entries, and returns -1 when the path is not found.
     * Callers hold sLock around this call and around the change that follows it.
     */
    private static int indexOf(String path) {
        List<OpenedInfo> items = opened().items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && StringUtils.equalsNullSafe(items.get(i).filePath, path)) return i;
        }
        return -1;
    }

    /** The file becomes the most recent one. */
    public static void onLabelOpened(String path) {
        if (StringUtils.isEmpty(path)) return;
        synchronized (DzApplication.sLock) {
            int i = indexOf(path);
            // Moving an existing entry instead of adding a new one keeps paths unique. With [a, b,
            // c], opening c gives [c, a, b], and opening a new d then gives [d, c, a, b].
            OpenedInfo info = i >= 0 ? opened().items.remove(i) : new OpenedInfo();
            info.filePath = path;
            opened().items.add(0, info);
        }
        changed();
    }

    /** The most recent file that still exists, or null. */
    public static String getRecentOpened() {
        List<OpenedInfo> shown = getShownOpenedLabels();
        return shown.isEmpty() ? null : shown.get(0).filePath;
    }

    /** Every file opened, most recent first. */
    public static List<OpenedInfo> getOpenedLabels() {
        synchronized (DzApplication.sLock) {
            return new ArrayList<>(opened().items);
        }
    }

    /** The files opened that still exist, most recent first. */
    public static List<OpenedInfo> getShownOpenedLabels() {
        List<OpenedInfo> shown = new ArrayList<>();
        for (OpenedInfo info : getOpenedLabels()) {
            if (info != null && FileUtils.exists(info.filePath)) shown.add(info);
        }
        return shown;
    }

    public static void delete(String path) {
        synchronized (DzApplication.sLock) {
            int i = indexOf(path);
            if (i < 0) return;
            opened().items.remove(i);
        }
        changed();
    }
}
