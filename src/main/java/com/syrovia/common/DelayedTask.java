package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：schedule 重新计时后在主线程执行，cancel 取消，flush 立即执行尚未执行的任务。
 */
public class DelayedTask {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Runnable task;
    protected final long defaultDelay;
    protected boolean pending = false;
    protected boolean running = false;

    protected final Runnable runner = new Runnable() {
        @Override
        public void run() {
            synchronized (DelayedTask.this) {
                if (!pending) return;
                pending = false;
            }
            runTask();
        }
    };

    public DelayedTask(Runnable task) {
        this(task, 0);
    }

    public DelayedTask(Runnable task, long defaultDelay) {
        this.task = task;
        this.defaultDelay = defaultDelay;
    }

    public void schedule() {
        schedule(defaultDelay);
    }

    /**
     * A task still waiting is dropped, so it runs once, delayMillis after the latest call.
     */
    public synchronized void schedule(long delayMillis) {
        handler.removeCallbacks(runner);
        pending = true;
        handler.postDelayed(runner, delayMillis);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(runner);
        pending = false;
    }

    /**
     * Runs a waiting task now, on the calling thread; does nothing when none is waiting. Called from
     * inside the task, it drops what the task's own work scheduled, so one run stays one run.
     */
    public void flush() {
        synchronized (this) {
            if (!pending) return;
            cancel();
            if (running) return;
        }
        runTask();
    }

    protected void runTask() {
        running = true;
        try {
            task.run();
        } finally {
            running = false;
        }
    }
}
