/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no Maven registry serves: only the members the
 * app calls, with the HTTP work done by java.net.HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class NoHttp {
    static Config config = new Config();
    private static RequestQueue requestQueue;
    private static DownloadQueue downloadQueue;

    public static class Config {
        int connectTimeout = 10 * 1000;
        int readTimeout = 10 * 1000;

        public Config setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Config setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        /**
         * The store is dropped in this stub, unlike NoHttp, which uses it to cache responses.
         */
        public Config setCacheStore(DBCacheStore store) {
            return this;
        }

        public Config setCookieStore(DBCookieStore store) {
            return this;
        }

        /**
         * Ignored in this stub, which always uses HttpURLConnection; NoHttp sends requests through
         * the executor given here.
         */
        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }
    }

    /**
     * The timeouts of the config apply to every request created afterwards.
     */
    public static void initialize(Context context, Config config) {
        NoHttp.config = config;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(byte[] body) {
                return new String(body, StandardCharsets.UTF_8);
            }
        };
    }

    /**
     * The body parsed as a JSON object; null when it is not one.
     */
    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return new Request<JSONObject>(url, RequestMethod.GET) {
            @Override
            protected JSONObject parseResponse(byte[] body) {
                try {
                    return new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    return null;
                }
            }
        };
    }

    /**
     * isRange is ignored here, so a download never resumes a partial file, unlike NoHttp, which
     * continues one when it is true.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isDeleteOld);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        if (requestQueue == null) requestQueue = new RequestQueue(3);
        return requestQueue;
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) downloadQueue = new DownloadQueue(3);
        return downloadQueue;
    }
}
