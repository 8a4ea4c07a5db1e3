/*
 * Sends a cloud API call through NoHttp and turns the reply into a callback. The body is read as
 * JSON into statusCode and resultInfo: a nonzero code goes to Listener.onFailed, while code 0 has
 * resultInfo converted to the requested class and passed to onSucceed. Network failures and
 * unreadable replies both arrive as Status_NetError. The request's query or body is built from
 * params according to the HTTP method.
 */
package com.syrovia.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resource2.StringIds;
import network.RequestHelper;

/**
 * A cloud server reply: {"statusCode": code, "resultInfo": result or message}. Code 0 is success.
 * request() makes every call of the cloud API.
 */
public class ApiResult extends Base {
    /** The server did not answer, or its answer could not be read. */
    public static final int Status_NetError = -1;

    /**
     * Only 0 means success; other values come from the server, or are Status_NetError when made
     * locally.
     */
    public int statusCode;
    public Object resultInfo;

    /**
     * Callbacks run on the main thread. onFailed gets the reply (or one made for a network error).
     */
    public abstract static class Listener<T> {
        /** The queued request, set before it is sent. */
        public Request<String> mRequest;

        public void onSucceed(T result) {
        }

        /**
         * Shows the message for the code.
         */
        public void onFailed(ApiResult result) {
            if (result == null) return;
            // Codes 10, 19, 20, 31 and 32 get fixed messages; any other code shows the server's
            // text when resultInfo is a non-empty string, or else the general network error with
            // the code, for example -1.
            switch (result.statusCode) {
                case 10:
                    ActivityHelper.showToast(StringIds.DzDataController_api_error_wrong_old_password);
                    break;
                case 19:
                    ActivityHelper.showToast(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                    break;
                case 20:
                    ActivityHelper.showToast(StringIds.DzDataController_api_error_invalid_obj);
                    break;
                case 31:
                case 32:
                    ActivityHelper.showToast(StringIds.DzDataController_invalid_password);
                    break;
                default:
                    if (result.resultInfo instanceof String && !StringUtils.isEmpty((String) result.resultInfo)) {
                        ActivityHelper.showToast((String) result.resultInfo);
                    } else {
                        ActivityHelper.showToast(ResourceStrings.formatString(StringIds.general_net_error, result.statusCode));
                    }
                    break;
            }
        }
    }

    /**
     * A list as the server sends it, for one language.
     */
    public static class VersionItems<T> extends Base {
        public List<T> items;
        public String language;
    }

    public static <T> Request<String> request(String url, Object params, Class<T> cls, Listener<T> listener) {
        // Defaults to POST, so params go as a JSON body.
        return request(url, params, RequestMethod.POST, cls, listener);
    }

    /**
     * GET and DELETE send params (a Map) in the query string, leaving out null values; POST and PUT
     * send params (a Map or a Base) as a JSON body, a Map with its null values.
     */
    public static <T> Request<String> request(String url, Object params, RequestMethod method, final Class<T> cls, final Listener<T> listener) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        RequestHelper.configure(request, true);
        // Always goes to the network and is never answered from cache.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        if (method == RequestMethod.GET || method == RequestMethod.DELETE) {
            // A params that is not a Map sends no query; keys and values become strings through
            // String.valueOf, so 5 becomes "5".
            if (params instanceof Map) {
                Map<String, String> query = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                    if (e.getValue() != null) query.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                request.add(query);
            }
        } else if (params != null) {
            // A Map keeps its null entries as JSON null; any other object is serialized with
            // fastjson's defaults.
            request.setDefineRequestBodyForJson(params instanceof Map ? JSON.toJSONString(params, SerializerFeature.WriteMapNullValue) : JSON.toJSONString(params));
        }

        // Set before queueing, so it is in place when any callback runs.
        if (listener != null) listener.mRequest = request;
        // The 0 is the what id NoHttp echoes to each callback; none of the callbacks here use it.
        NoHttp.getRequestQueueInstance().add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                ApiResult result = parseReply(response.get());
                // A body that is not a JSON object with statusCode, such as an HTML error page,
                // becomes Status_NetError with a message carrying the HTTP response code.
                if (result == null) {
                    result = new ApiResult();
                    result.statusCode = Status_NetError;
                    result.resultInfo = ResourceStrings.formatString(StringIds.general_net_error, response.responseCode());
                }
                // Without a listener, the reply is dropped after parsing.
                if (listener == null) return;
                if (result.statusCode != 0) {
                    listener.onFailed(result);
                    return;
                }
                T value;
                try {
                    value = toResult(result.resultInfo, cls);
                } catch (Exception e) {
                    // A resultInfo that will not convert to cls is reported as a network error,
                    // and resultInfo is kept as received.
                    result.statusCode = Status_NetError;
                    listener.onFailed(result);
                    return;
                }
                listener.onSucceed(value);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (listener == null) return;
                ApiResult result = new ApiResult();
                result.statusCode = Status_NetError;
                // A transport failure puts -1 in its message, not an HTTP code.
                result.resultInfo = ResourceStrings.formatString(StringIds.general_net_error, Status_NetError);
                listener.onFailed(result);
            }

            @Override
            public void onFinish(int what) {
            }
        });
        return request;
    }

    private static ApiResult parseReply(String text) {
        try {
            JSONObject json = JSON.parseObject(text);
            // Null text, any parse error and any reply lacking statusCode all give null.
            if (json == null || !json.containsKey("statusCode")) return null;
            ApiResult result = new ApiResult();
            result.statusCode = json.getIntValue("statusCode");
            result.resultInfo = json.get("resultInfo");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> T toResult(Object info, Class<T> cls) {
        if (info == null || cls == null) return null;
        // Order matters: a value already of type cls is returned as is, so a String requested as
        // String is not parsed as JSON.
        if (cls.isInstance(info)) return cls.cast(info);
        if (info instanceof String) return JSON.parseObject((String) info, cls);
        Object json = JSON.toJSON(info);
        // Values that fastjson leaves as plain Java objects, such as a number requested as a Long,
        // round-trip through JSON text; JSON objects and arrays convert directly.
        if (!(json instanceof com.alibaba.fastjson.JSON)) return JSON.parseObject(JSON.toJSONString(info), cls);
        return JSON.toJavaObject((com.alibaba.fastjson.JSON) json, cls);
    }
}
