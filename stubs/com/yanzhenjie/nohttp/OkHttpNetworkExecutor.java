/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

/**
 * The network executor the app picks; here every request runs over HttpURLConnection.
 */
public class OkHttpNetworkExecutor {
}
