package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 的获取与创建
 */
public abstract class MessageHandlers {
    private static Handler mainHandler;

    /**
     * One shared Handler on the main looper.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * A new main-looper Handler that passes each message to callback.
     */
    public static Handler create(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * Runs the runnable at once on the calling thread; null does nothing.
     */
    public static void run(Runnable runnable) {
        if (runnable != null) runnable.run();
    }
}
