/*
 * Holds log records in memory and persists them as JSON to Log.bin in the app data folder.
 * scheduleSave coalesces saves into one task posted to the main handler 100 ms later, and flush
 * runs that task at once on the caller's thread. load puts records from the file ahead of those
 * already held. All access to the list and the pending task goes through DzApplication.sLock.
 */
package app.logging;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.view.MessageHandlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class LogPersistence {
    /**
     * At most one save is queued at a time; read and written under DzApplication.sLock.
     */
    protected static Runnable pendingSave = null;

    /**
     * The records received from the log server, kept under DzApplication.sLock and saved to Log.bin.
     */
    protected static final List<Logger2.LogRecord> records = new ArrayList<>();

    /**
     * A record only reaches the file on a later save.
     */
    public static void addRecord(Logger2.LogRecord record) {
        synchronized (DzApplication.sLock) {
            records.add(record);
        }
    }

    public static void flush() {
        synchronized (DzApplication.sLock) {
            if (pendingSave != null) {
                pendingSave.run();
                pendingSave = null;
            }
        }
    }

    public static void load() {
        loadFromFile();
    }

    private static void loadFromFile() {
        List<Logger2.LogRecord> restored = null;
        try {
            String str = FileUtils.readText(FileUtils.withTrailingSlash(DzApplication.getDataPath(true)) + "Log.bin");
            // A missing or unreadable file, bad JSON or a null result is printed and leaves the
            // list as it is.
            restored = Objects.requireNonNull(JSON.parseObject(str, new TypeReference<List<Logger2.LogRecord>>() {
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (DzApplication.sLock) {
            // Saved records go before any received since start-up.
            if (restored != null) records.addAll(0, restored);
        }
    }

    public static void scheduleSave() {
        synchronized (DzApplication.sLock) {
            if (pendingSave == null) {
                pendingSave = new Runnable() {
                    @Override
                    public void run() {
                        String str = null;
                        synchronized (DzApplication.sLock) {
                            // Clearing first lets calls made during the write queue a new save
                            // that includes newer records; the JSON is built under the lock but
                            // written outside it.
                            pendingSave = null;
                            str = JSON.toJSONString(records);
                        }
                        FileUtils.writeText(FileUtils.withTrailingSlash(DzApplication.getDataPath(true)) + "Log.bin", str);
                    }
                };
                MessageHandlers.getMainHandler().postDelayed(pendingSave, 100L);
            }
        }
    }
}
