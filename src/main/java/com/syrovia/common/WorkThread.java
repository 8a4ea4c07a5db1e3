/*
 * Runs an Android Looper on its own thread and wraps that thread's Handler, so other threads can
 * send messages and post runnables without holding the Handler. start() creates the thread and
 * blocks in waitInit() until run() has called init() and signaled LOCK; isValid() then tells
 * whether init produced a handler. The wrapper methods read mThisHandler under LOCK. Once quit()
 * or fini() clears it, sends and posts return false and obtainMessage returns null instead of
 * reaching a stopped looper. init, init2, handleMessage, loop and fini are the subclass hooks and
 * run on the worker thread.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 工作线程。<br>
 * 1、创建、退出、发送消息等操作都是线程安全的；<br>
 * 2、启动线程后务必调用 {@link #waitInit()} 确保可以正常工作（相关操作无死锁风险）；<br>
 * 3、线程循环初始化后、退出循环之前都调用 {@link #isValid()} 判断副线程对象的有效性；<br>
 */
public abstract class WorkThread implements Runnable {
    public static final Logger2 Log = Logger2.forName("DzWorkThread");

    @Override
    public void run() {
        // prepare must come before init, because new Handler(callback) binds to the current
        // thread's looper and throws if there is none.
        Looper.prepare();

        // On failure the looper is stopped without posting and the handler is cleared, so
        // isValid() is false. LOCK is still signaled, so the thread blocked in start() wakes up.
        if (!init()) {
            quit(false);
            synchronized (LOCK) {
                mThisHandler = null;
            }
            LOCK.signal();
            return;
        }
        // The signal comes before init2 and loop, so start() may return while init2 is still
        // running; messages sent in that window are queued and handled once the loop starts.
        LOCK.signal();

        init2();
        loop();

        // Runs only after loop() returns, that is after a quit has stopped the looper.
        fini();
    }

    /**
     * Non-null only from a successful init until quit or fini, which makes it the validity flag.
     */
    protected Handler mThisHandler = null;

    /**
     * 是否已经初始化
     */
    public boolean isValid() {
        synchronized (LOCK) {
            return mThisHandler != null;
        }
    }

    /**
     * 在工作线程执行
     */
    protected boolean init() {
        Log.verbose("WorkThread.init()");
        // Created on the worker thread, so the Handler binds to this thread's looper and
        // dispatches to handleMessage there.
        mThisHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return WorkThread.this.handleMessage(msg);
            }
        });
        return true;
    }

    /**
     * 在工作线程执行
     */
    protected void init2() {
        Log.verbose("WorkThread.init2()");
    }

    /**
     * 在工作线程执行
     */
    protected boolean handleMessage(Message msg) {
        // Returning false lets Handler fall back to its own handleMessage, which does nothing by
        // default.
        return false;
    }

    /**
     * 在工作线程执行
     */
    protected void fini() {
        synchronized (LOCK) {
            mThisHandler = null;
        }
        Log.verbose("WorkThread.fini()");
    }

    public void quit() {
        quit(true);
    }

    public boolean start() {
        return start(Thread.NORM_PRIORITY);
    }

    /**
     * @param priority [1, 10]，见 {@link Thread#setPriority}。
     */
    public boolean start(int priority) {
        // A priority outside 1 to 10 makes setPriority throw IllegalArgumentException before the
        // thread is started.
        Thread thread = new Thread(this);
        thread.setPriority(priority);
        thread.start();

        // Returns false when init failed, because run() cleared the handler before signaling.
        waitInit();
        return isValid();
    }

    /**
     * 初始化的等待过程。与 quit 不会互相影响，不会死锁
     */
    public void waitInit() {
        LOCK.waitSignal();
    }

    /**
     * 与 start 不会互相影响，不会死锁
     */
    public void quit(boolean safe) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                // A safe quit posts looper.quit() behind the messages already due, so those are
                // handled first; an unsafe quit stops the looper at once. The looper is captured
                // here because the handler field is cleared right after.
                if (safe) {
                    final Looper looper = mThisHandler.getLooper();
                    mThisHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                }
                else {
                    mThisHandler.getLooper().quit();
                }
                // Cleared under the lock, so later sends fail with false right away even while a
                // safe quit is still pending.
                mThisHandler = null;
            }
        }
    }

    public void loop() {
        // 工作线程可以通过覆盖这个函数来修改循环逻辑
        Looper.loop();
    }

//////////////////////////////////////////////////////////////////////
//  以下是对系统接口的一层包装，
//  好处有：
//  1、如果工作线程已退出，可确保不抛出异常！其实这也很难完全保证。
//  2、消除可能出现在主线程和工作线程直接持有操作系统对象的现象。

    public Handler getThisHandler() {
        synchronized (LOCK) {
            return mThisHandler;
        }
    }

    public Message obtainMessage() {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.obtainMessage();
            }
        }
        return null;
    }

    public Message obtainMessage(int what) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.obtainMessage(what);
            }
        }
        return null;
    }

    public Message obtainMessage(int what, int arg1) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                // arg2 is set to 0 by every wrapper that takes arg1.
                return mThisHandler.obtainMessage(what, arg1, 0);
            }
        }
        return null;
    }

    public Message obtainMessage(int what, Object obj) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.obtainMessage(what, obj);
            }
        }
        return null;
    }

    public Message obtainMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.obtainMessage(what, arg1, 0, obj);
            }
        }
        return null;
    }

    /**
     * A null token removes every pending message and runnable of this handler, which is how
     * removeAllMessages works.
     */
    public void removeMessages(Object token) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                mThisHandler.removeCallbacksAndMessages(token);
            }
        }
    }

    public void removeMessages(int what) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                mThisHandler.removeMessages(what);
            }
        }
    }

    public void removeMessages(int what, Object token) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                mThisHandler.removeMessages(what, token);
            }
        }
    }

    public void removeAllMessages() {
        removeMessages(null);
    }

    public void removeCallbacks(Runnable action) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                mThisHandler.removeCallbacks(action);
            }
        }
    }

    public boolean sendMessageDelayed(int what, long delayMillis) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                // synchronized is reentrant, so calling the Message overload while already holding
                // LOCK does not deadlock.
                return sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis);
            }
        }
        return false;
    }

    public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis);
            }
        }
        return false;
    }

    public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis);
            }
        }
        return false;
    }

    public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis);
            }
        }
        return false;
    }

    public boolean sendMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.sendMessage(msg);
            }
        }
        return false;
    }

    public boolean sendMessage(int what) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessage(mThisHandler.obtainMessage(what));
            }
        }
        return false;
    }

    public boolean sendMessage(int what, int arg1) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
            }
        }
        return false;
    }

    public boolean sendMessage(int what, Object obj) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessage(mThisHandler.obtainMessage(what, obj));
            }
        }
        return false;
    }

    public boolean sendMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj));
            }
        }
        return false;
    }

    public boolean sendMessageAtFrontOfQueue(Message msg) {
        if (msg == null) {
            return false;
        }
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.sendMessageAtFrontOfQueue(msg);
            }
        }
        return false;
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        if (msg == null) {
            return false;
        }
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.sendMessageDelayed(msg, delayMillis);
            }
        }
        return false;
    }

    public boolean postRunnable(Runnable r) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.post(r);
            }
        }
        return false;
    }

    public boolean postRunnableDelayed(Runnable r, long delayMillis) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                return mThisHandler.postDelayed(r, delayMillis);
            }
        }
        return false;
    }

    /**
     * Serves both as the monitor guarding mThisHandler and, through signal and waitSignal, as the
     * start-up handshake between run() and start().
     */
    protected final SignalLock LOCK = new SignalLock();
}
