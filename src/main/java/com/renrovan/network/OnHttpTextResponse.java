package com.renrovan.network;

/**
 * Receives the JSON built by TGSNetworkManager. It holds success, httpCode, message, Base64 data
 * and responseHeaders.
 */
public interface OnHttpTextResponse {

    /**
     * 不带客户端回调id的请求回调
     *
     * @param jsonString 回调的json字符串信息
     *                   resp["success"],- boolean resp["data"],  - string   --> data response in base64 format
     */
    void onHttpTextResponse(String jsonString);

    /**
     * 带客户端回调id的请求回调
     *
     * @param clientCallbackId 客户端回调id
     * @param jsonString       回调的json字符串信息
     *                         resp["success"],- boolean resp["data"],  - string   --> data response in base64 format
     */
    void onHttpTextResponse(String clientCallbackId, String jsonString);
}
