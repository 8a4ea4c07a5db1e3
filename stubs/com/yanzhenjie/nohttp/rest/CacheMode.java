/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.rest;

/**
 * Only network requests are made; there is no cache.
 */
public enum CacheMode {
    ONLY_REQUEST_NETWORK
}
