package app.logging;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.view.MessageHandlers;

public abstract class LogPersistence {
    /**
     * At most one save is queued at a time; read and written under DzApplication.lock.
     */
    protected static Runnable pendingSave = null;

    /**
     * Runs a queued save at once on the caller's thread instead of waiting for the delay.
     */
    public static void flush() {
        synchronized (DzApplication.lock) {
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
        try {
            String str = FileUtils.readText(FileUtils.getDirectoryPath(DzApplication.getDataPath(true)) + "Log.bin");
            com.bumptech.glide.b_2.a(JSON.parseObject(str, new TypeReference<Object>() {
            }));
        } catch (Exception e) {
            // Read or parse errors are only printed; loading never throws.
            e.printStackTrace();
        }
        synchronized (DzApplication.lock) {
        }
    }

    public static void scheduleSave() {
        synchronized (DzApplication.lock) {
            // Repeated requests within the 100 ms delay share the one queued save.
            if (pendingSave == null) {
                pendingSave = new Runnable() {
                    @Override
                    public void run() {
                        String str = null;
                        synchronized (DzApplication.lock) {
                            // Cleared first, so a request made during the write queues a new save.
                            pendingSave = null;
                            str = JSON.toJSONString(null);
                        }
                        // The file write happens outside the lock, so the lock is held only
                        // briefly.
                        FileUtils.writeText(FileUtils.getDirectoryPath(DzApplication.getDataPath(true)) + "Log.bin", str);
                    }
                };
                // Posted to the main thread to run 100 ms later.
                MessageHandlers.getMainHandler().postDelayed(pendingSave, 100L);
            }
        }
    }
}
