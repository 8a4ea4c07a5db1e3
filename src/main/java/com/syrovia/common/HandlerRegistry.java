package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发器：登记的每个 Handler 都会收到投递的消息。<br>
 * post 把消息放入各 Handler 的队列；flush 在调用线程上立即处理。
 */
public class HandlerRegistry {
    protected final List<Handler> handlers = new ArrayList<>();

    /**
     * A handler registered twice still gets each message once.
     */
    public void register(Handler handler) {
        if (handler == null) return;
        synchronized (handlers) {
            if (!handlers.contains(handler)) handlers.add(handler);
        }
    }

    public void unregister(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public void unregisterAll() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public void post(int what) {
        post(what, null);
    }

    public void post(int what, Object obj) {
        for (Handler handler : snapshot()) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public void post(int what, int arg1, int arg2, Object obj) {
        for (Handler handler : snapshot()) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /**
     * Delivers the message to every handler at once, on the calling thread, before returning.
     */
    public void flush(int what) {
        for (Handler handler : snapshot()) {
            handler.dispatchMessage(handler.obtainMessage(what));
        }
    }

    // Handlers may register or unregister from inside handleMessage, so delivery walks a copy.
    protected List<Handler> snapshot() {
        synchronized (handlers) {
            return new ArrayList<>(handlers);
        }
    }
}
