package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程计时器：start 延时执行 tick，tick 可用 postDelayed 重新排定自己，stop 取消所有待执行的任务。
 */
public class TimerHandler {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Runnable tick;

    public TimerHandler(Runnable tick) {
        this.tick = tick;
    }

    /**
     * Posts the tick; it always runs later on the main thread, even with a delay of 0.
     */
    public void start(long delayMillis) {
        handler.postDelayed(tick, delayMillis);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Removes every post made through this timer.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
