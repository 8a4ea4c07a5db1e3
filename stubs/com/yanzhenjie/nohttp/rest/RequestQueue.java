/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on its own threads and reports to the listener on the main thread.
 */
public class RequestQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        main.post(() -> {
            if (!request.isCanceled()) listener.onStart(what);
        });
        executor.execute(() -> {
            final Response<T> response = request.execute();
            main.post(() -> {
                if (request.isCanceled()) return;
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    public void stop() {
        executor.shutdown();
    }
}
