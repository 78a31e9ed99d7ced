/*
 * Runs HTTP requests described by a JSON string and reports each result back as a JSON string
 * through OnHttpTextResponse. doRequest reads the url, method, headers and parameters, which come
 * either as a paramsDict object or as Base64 bytes. It then runs HttpManager on a ThreadPoolUtils
 * worker, so both public methods return before the response arrives. notifyFinish packs success,
 * HTTP code, message, Base64 body and response headers into one object. It then calls the
 * one-argument callback for requests without a client callback id, or the two-argument one
 * otherwise. One HttpManager serves every request made through this instance, and setCustomTimeout
 * configures it.
 */
package com.renrovan.network;

import android.util.Base64;

import com.renrovan.network.http.HttpHeaders;
import com.renrovan.network.http.HttpManager;
import com.renrovan.network.http.HttpParam;
import com.renrovan.network.http.HttpResponse;
import com.renrovan.network.http.Params;
import com.renrovan.network.utils.NetworkReporter;
import com.renrovan.network.utils.ThreadPoolUtils;

import org.json.JSONObject;

/**
 * tgs中间层网络连接管理类
 */
public class TGSNetworkManager {

    public static final String DEBUG_TAG = "sdktgs";

    /**
     * Sent as httpCode when no HTTP response exists, for example with an empty url or a failed
     * request.
     */
    public static final int HTTP_CODE_NONE = 0;

    private final HttpManager mHttpManager = new HttpManager();

    /**
     * http参数,以base64编码的字节参数
     */
    private static final String HTTP_PARAMS_BYTES_KEY = "paramsBytesBase64";
    /**
     * 普通业务http参数
     */
    private static final String HTTP_PARAMS_DICT_KEY = "paramsDict";

    // MAIN

    public boolean tgsRequestTextHttp(String requestInfo,
                               OnHttpTextResponse callback,
                               OnHttpProgressChange uploadProgressChange,
                               OnHttpProgressChange downloadProgressChange) {
        // Returns false when the description cannot be used, and true once the request is queued,
        // whatever its outcome.
        return doRequest(null, requestInfo, callback, uploadProgressChange, downloadProgressChange, true);
    }

    public boolean tgsRequestTextHttp(String clientCallbackId,
                               String requestInfo,
                               OnHttpTextResponse callback,
                               OnHttpProgressChange uploadProgressChange,
                               OnHttpProgressChange downloadProgressChange) {
        // The reply goes to the two-argument callback overload, carrying clientCallbackId back.
        return doRequest(clientCallbackId, requestInfo, callback,
                uploadProgressChange, downloadProgressChange,
                false);
    }

    /**
     * 自定义超时时间
     */
    public void setCustomTimeout(int time) {
        mHttpManager.setCustomTimeout(time);
    }

    // REQUEST

    private boolean doRequest(
            String clientCallbackId,
            String requestInfo,
            OnHttpTextResponse callback,
            OnHttpProgressChange uploadProgressChange,
            OnHttpProgressChange downloadProgressChange, boolean cppRequest) {
        JSONObject info = Json.createJsonObject(requestInfo, false);
        // Null, empty or invalid JSON returns false with no callback, unlike the empty-url case
        // below.
        if (info == null) {
            return false;
        }

        // base info
        String url = info.optString("url");
        String method = info.optString("method");

        // headers
        JSONObject headers = info.optJSONObject("headers");

        // params
        JSONObject paramsDict = info.optJSONObject(HTTP_PARAMS_DICT_KEY);
        Params params = null;
        if (paramsDict != null) {
            // An empty paramsDict counts as absent, and the Base64 form is used instead.
            if (paramsDict.length() > 0) {
                params = new HttpParam.Builder()
                        .putAll(paramsDict).build();
            }
        }
        if (params == null) {
            // With neither key present, optString yields an empty string and the request body
            // decodes to zero bytes.
            String paramsBytesString = info.optString(HTTP_PARAMS_BYTES_KEY);
            final byte[] paramsBytes = paramsBytesString != null ?
                    Base64.decode(paramsBytesString, Base64.DEFAULT) : null;
            // A Params that ignores its argument and always returns the decoded bytes.
            params = arg -> paramsBytes;
        }

        // process
        if (url == null || url.isEmpty()) {
            // This callback runs synchronously on the caller's thread before false is returned,
            // with success false, code 0 and the message "Url is empty".
            if (cppRequest) {
                notifyFinish(true, null, callback, false, HTTP_CODE_NONE, "Url is empty", null, null);
            } else {
                notifyFinish(false, clientCallbackId, callback, false, HTTP_CODE_NONE, "Url is empty", null, null);
            }
            return false;
        }

        // callback
        final Params finalParams = params;
        // Everything from here on runs on a pool thread, so the callback arrives on that thread
        // and not the caller's.
        ThreadPoolUtils.getInstance().execute(() -> {
            // Wrap everything in try-catch so that notifyFinish is always called.
            try {
                Result<HttpResponse> response = mHttpManager.request(
                        url, method,
                        new HttpHeaders.Builder()
                                .putAll(headers),
                        finalParams,
                        null,
                        uploadProgressChange,
                        downloadProgressChange);

                // A null Result becomes a failure carrying the message "Unknown error.".
                if (response == null) {
                    response = new Result<>(false, "Unknown error.");
                }

                HttpResponse responseData = response.getData();
                String responseDataString = responseData != null ?
                        responseData.asBase64String() : null;
                HttpHeaders responseHeaders = responseData != null ?
                        responseData.getHeaders() : null;
                String message = response != null ? response.getMessage() : null;
                // Success comes from the HttpResponse, not the Result, so a Result without data
                // reports failure with code 0 and the Result's message.
                boolean success = responseData != null ? responseData.isSuccess() : false;

                if (cppRequest) {
                    notifyFinish(true, null, callback, success, responseData != null ? responseData.getResponseCode() : HTTP_CODE_NONE,
                            message, responseHeaders, responseDataString);
                } else {
                    notifyFinish(false, clientCallbackId, callback, success, responseData != null ? responseData.getResponseCode() : HTTP_CODE_NONE,
                            message, responseHeaders, responseDataString);
                }
            } catch (Throwable throwable) {
                // Logs only the part before the first "?", so "/path?a=1" is logged as "/path".
                NetworkReporter.log("[TGSNetwork] response postprocess failed: url=" + url.split("\\?")[0]
                        + ", error=" + throwable);
                NetworkReporter.record(throwable);
                // Still call back so the caller doesn't wait forever
                try {
                    if (cppRequest) {
                        notifyFinish(true, null, callback, false, HTTP_CODE_NONE,
                                "Response processing failed: " + throwable, null, null);
                    } else {
                        notifyFinish(false, clientCallbackId, callback, false, HTTP_CODE_NONE,
                                "Response processing failed: " + throwable, null, null);
                    }
                } catch (Throwable ignored) {
                    // If notifyFinish itself fails, nothing we can do
                }
            }
        });

        // True means the request was queued, not that it succeeded.
        return true;
    }

    private void notifyFinish(boolean cppRequest, String clientCallbackId, OnHttpTextResponse callback,
                              boolean success, int httpCode, String message,
                              HttpHeaders responseHeaders, String responseData) {
        // With no callback the result is dropped, though the request itself still ran.
        if (callback == null) {
            return;
        }

        // complete data
        Json info = new Json();
        // putSafe removes a key whose value is null, so a null message, data or header set leaves
        // that key out of the reply rather than setting it to JSON null.
        info.putSafe("success", success);
        info.putSafe("httpCode", httpCode);
        info.putSafe("message", message);
        info.putSafe("data", responseData);
        info.putSafe("responseHeaders", responseHeaders != null ? responseHeaders.toJson() : null);

        // 避免回调收到null
        String responseInfo = info.toString();
        if (responseInfo == null) {
            responseInfo = "";
        }

        // callback
        if (cppRequest) {
            callback.onHttpTextResponse(responseInfo);
        } else {
            // A null id is sent as an empty string, so the receiver never gets null.
            callback.onHttpTextResponse(clientCallbackId != null ? clientCallbackId : "", responseInfo);
        }
    }
}
