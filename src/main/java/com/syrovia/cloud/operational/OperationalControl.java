package com.syrovia.cloud.operational;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceStrings;

import app.resource2.StringIds;

/**
 * One-off upgrade steps of the app (default fonts and logos, moving old folders), each run once per
 * version number of its key.
 */
public class OperationalControl {
    public static final OperationalControl sOpControl = new OperationalControl();

    /** The app's folder name under the external files folder. */
    public static String dataPath;

    private static final String KEY_PREFIX = "operational_";

    public interface OnOperationalNeedUpdateCallback {
        void onUpdate();
    }

    public static void init() {
        dataPath = ResourceStrings.getString(StringIds.DzCommon_app_path);
    }

    /**
     * Runs cb.onUpdate() when the version done last for key is below version, then records version.
     */
    public void checkVersion(String key, int version, OnOperationalNeedUpdateCallback cb) {
        Object done = DzApplication.configStore.get(KEY_PREFIX + key, 0);
        int doneVersion = done instanceof Number ? ((Number) done).intValue() : 0;
        if (doneVersion >= version) return;
        if (cb != null) cb.onUpdate();
        DzApplication.configStore.put(KEY_PREFIX + key, version);
    }
}
