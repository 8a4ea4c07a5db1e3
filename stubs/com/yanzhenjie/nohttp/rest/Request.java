/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Map;

/**
 * A request whose response body is turned into a T.
 */
public abstract class Request<T> extends IBasicRequest {

    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    public void setCacheMode(CacheMode mode) {
    }

    public void add(Map<String, String> params) {
        this.params.putAll(params);
    }

    /** Sends the text as an application/json body (POST and PUT). */
    public void setDefineRequestBodyForJson(String json) {
        jsonBody = json;
    }

    protected abstract T parseResponse(byte[] body);

    /** Runs the request on the calling thread. */
    Response<T> execute() {
        try {
            java.net.HttpURLConnection conn = connect();
            try {
                int code = conn.getResponseCode();
                byte[] body;
                try (java.io.InputStream in = bodyStream(conn)) {
                    body = readAll(in);
                }
                return new Response<>(code, parseResponse(body), null);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return new Response<>(-1, null, e);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
