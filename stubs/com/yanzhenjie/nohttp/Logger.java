/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

/**
 * Debug logging switch: with it on, each request's method, url and result code go to the log.
 */
public class Logger {
    static boolean debug;
    static String tag = "NoHttp";

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    static void log(String msg) {
        if (debug) android.util.Log.d(tag, msg);
    }
}
