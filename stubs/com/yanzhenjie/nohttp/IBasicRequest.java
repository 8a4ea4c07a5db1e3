/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request: url, method, query/form parameters, an optional JSON body, headers and timeouts.
 */
public abstract class IBasicRequest {
    protected final String url;
    protected final RequestMethod method;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected String jsonBody;
    protected int connectTimeout = NoHttp.config.connectTimeout;
    protected int readTimeout = NoHttp.config.readTimeout;
    protected volatile boolean canceled;

    protected IBasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Parameters go into the query string for GET and DELETE, and into a form body otherwise
     * (unless a JSON body was set, then into the query string too).
     */
    protected HttpURLConnection connect() throws IOException {
        String query = encode(params);
        boolean bodyMethod = method == RequestMethod.POST || method == RequestMethod.PUT;
        boolean formBody = bodyMethod && jsonBody == null && !query.isEmpty();
        String fullUrl = url;
        if (!formBody && !query.isEmpty()) fullUrl += (url.contains("?") ? "&" : "?") + query;

        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
        if (bodyMethod) {
            byte[] body;
            if (jsonBody != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                body = jsonBody.getBytes(StandardCharsets.UTF_8);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                body = query.getBytes(StandardCharsets.UTF_8);
            }
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }

    /** The response body; the error stream for codes of 400 and up. */
    protected static InputStream bodyStream(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return in != null ? in : new java.io.ByteArrayInputStream(new byte[0]);
    }

    private static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }
}
