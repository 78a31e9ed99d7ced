/*
 * Sends one HTTP request per call. It builds an HttpHandler that uses the stored timeout for both
 * connect and read, then assembles a Request from the url, headers, parameters and lowercased
 * method. It runs the resulting Call and wraps either the response or the thrown error in a
 * Result.
 */
package com.renrovan.network.http;

import com.renrovan.network.OnHttpProgressChange;
import com.renrovan.network.Result;
import com.renrovan.network.utils.Debug;

/**
 * controll the http clients, through which any http request will be sent
 */
public class HttpManager {
    /**
     * Milliseconds; 30000 unless setCustomTimeout accepted a value.
     */
    private int timeoutMs = TIMEOUT;
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Takes seconds and accepts only 5 to 60 inclusive: 10 becomes 10000 ms, while 90 or 3 leave
     * the previous value in place.
     */
    public void setCustomTimeout(int sec) {
        if (sec >= 5 && sec <= 60) {
            timeoutMs = sec * 1000;
        }
    }

    /**
     * A null or empty method becomes GET. A new handler is built per call, so a timeout change
     * applies from the next request. Any status code, even 500, yields a succeeded Result, and
     * callers check HttpResponse.isSuccess. Every Throwable becomes a failed Result carrying its
     * message.
     */
    public Result<HttpResponse> request(String url, String method, HttpHeaders.Builder headers, Params dataBuilder, Options options, OnHttpProgressChange onUploadProgress, OnHttpProgressChange onDownloadProgress) {
        try {

            if (method == null || method.length() <= 0) {
                method = "GET";
            }
            HttpHandler handler = new HttpHandler.Builder()
                    .connectTimeout(this.timeoutMs)
                    .readTimeout(this.timeoutMs).build();
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .headers(headers != null ? headers.build() : null)
                    .parameter(dataBuilder)
                    .setMethod(method.toLowerCase());

            Call call = handler.newCall(builder.build());
            HttpResponse response = call.request();
            return new Result<HttpResponse>().setSucceed(true).setData(response);
        } catch (Throwable e) {
            Debug.D("HttpManager request failed, ex:" + e);
            return new Result<HttpResponse>(false, e.getMessage());
        }
    }
}
