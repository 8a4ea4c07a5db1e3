/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on its own threads and reports to the listener on the main thread. Each body goes
 * to a ".part" file of its own that takes the file's name once it is complete, so a file there is whole.
 */
public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> download(what, request, listener));
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File file = request.target();
        File part = null;
        try {
            HttpURLConnection conn = request.open();
            try {
                int code = conn.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code);
                final long total = conn.getContentLengthLong();
                final Headers headers = new Headers(conn.getHeaderFields());
                // This stub always reports isResume as false and rangeSize as 0 because it never
                // resumes a download, unlike NoHttp, which reports a resumed range there.
                main.post(() -> listener.onStart(what, false, 0, headers, total));
                if (request.deleteOld) file.delete();
                long count = 0;
                int lastPercent = -1;
                long start = System.currentTimeMillis();
                part = File.createTempFile(file.getName(), ".part", file.getParentFile());
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (request.isCanceled()) break;
                        out.write(buf, 0, n);
                        count += n;
                        final int percent = total > 0 ? (int) (count * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long fileCount = count;
                            final long speed = fileCount * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            main.post(() -> listener.onProgress(what, percent, fileCount, speed));
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (request.isCanceled()) {
                part.delete();
                main.post(() -> listener.onCancel(what));
            } else {
                if (!part.renameTo(file)) throw new IOException("cannot write " + file);
                final String path = file.getAbsolutePath();
                main.post(() -> listener.onFinish(what, path));
            }
        } catch (final Exception e) {
            if (part != null) part.delete();
            main.post(() -> listener.onDownloadError(what, e));
        }
    }
}
