/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

/**
 * The cookie store; the app switches it off and no cookie is kept.
 */
public class DBCookieStore {
    private boolean enable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
