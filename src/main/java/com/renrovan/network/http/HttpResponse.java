/*
 * Carries a status code, the raw body bytes and the headers assembled by its Builder. It offers
 * the body as plain text, Base64 text or parsed JSON. The text views pass through
 * InputStreamUtils.byteToString and then decodeResponse, which returns its input unchanged.
 */
package com.renrovan.network.http;

import android.util.Base64;
import android.util.Log;

import com.renrovan.framework.error.ErrorUtils;
import com.renrovan.network.utils.InputStreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private int responseCode;
    private byte[] responseStream;
    private HttpHeaders headers;

    HttpResponse(Builder builder) {
        responseCode = builder.responseCode;
        responseStream = builder.responseStream;
        headers = builder.headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 return false.
     */
    public boolean isSuccess() {
        return this.responseCode == 200;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Text is read line by line with "\n" re-added, so the body "ok" yields "ok\n". A null body
     * makes the conversion throw, and then the method logs and returns "".
     */
    public String asString() {
        String text = "";
        try {
            text = InputStreamUtils.byteToString(this.responseStream);
            text = decodeResponse(text);
        } catch (Exception ex) {
            Log.e("HttpResponse", "ass ex:");
            ErrorUtils.printExceptionInfo(ex);
        }
        return text;
    }

    public String asBase64String() {
        String text = "";
        try {
            // Base64.DEFAULT wraps its output with line breaks, and the line-based read keeps them
            // as "\n". A null body gives null here, not "".
            byte[] base64 = this.responseStream != null ? Base64.encode(this.responseStream,Base64.DEFAULT) : null;
            text = base64 != null ? InputStreamUtils.byteToString(base64) : null;
            text = decodeResponse(text);
        } catch (Exception ex) {
            Log.e("HttpResponse", "ass ex:");
            ErrorUtils.printExceptionInfo(ex);
        }
        return text;
    }

    public byte[] getResponseStream() {
        return responseStream;
    }

    /**
     * When asString fell back to "", JSONObject("") throws JSONException.
     */
    public JSONObject asJsonObject() throws JSONException {
        return new JSONObject(this.asString());
    }

    public JSONArray asJsonArray() throws JSONException {
        String s = this.asString();
        // The length is 0 only for an empty body or a failed read, because any line read adds a
        // trailing "\n". An empty byte array therefore gives an empty array instead of an
        // exception.
        return s.length() == 0 ? new JSONArray() : new JSONArray(s);
    }

    public static String decodeResponse(String value) {
        return value;
    }

    public static class Builder {
        /**
         * -1 marks that code() was never called.
         */
        int responseCode = -1;
        byte[] responseStream;
        HttpHeaders headers;

        public Builder code(int code) {
            responseCode = code;
            return this;
        }

        public Builder responseStream(byte [] responseStream) {
            this.responseStream = responseStream;
            return this;
        }

        public Builder header(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
