/*
 * Holds request-body parameters in a map that the Builder fills from single pairs or a JSONObject.
 * toString serializes them as URL-encoded key=value pairs joined by "&". toBytes turns that text
 * into bytes in the chosen charset, and the Params interface lets HttpManager.request accept it.
 */
package com.renrovan.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * parameter represents the request body, serialized as a urlencoded string
 */
public final class HttpParam implements Params {
    /**
     * Taken by reference from the Builder, so adding to that builder afterwards changes this
     * object too.
     */
    HashMap<String, Object> parameters;

    HttpParam(Builder builder) {
        parameters = builder.parameters;
    }

    public HashMap<String, Object> getParameters() {
        return parameters;
    }

    /**
     * Pairs follow HashMap iteration order, not insertion order. Each value is sent in its string
     * form.
     * For example, {"q": "a b"} gives "q=a+b", because URLEncoder turns spaces into "+".
     */
    public String toString() {
        StringBuffer paramsSB = new StringBuffer();
        // Copying the keys into a list gives each pair an index, which decides whether a "&" goes
        // before it.
        List<String> keysList = new ArrayList<String>(this.parameters.keySet());
        for(int i=0; i<keysList.size(); i++){
            String key = keysList.get(i);
            // String.valueOf turns a null value into "null" and a JSONObject or JSONArray into its
            // JSON text, so addParameter("k", null) serializes as "k=null".
            String value = String.valueOf(this.parameters.get(key));
            if(i!=0){
                paramsSB.append("&");
            }
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            try {
                String encodeKey = URLEncoder.encode(key,"UTF-8");
                String encodeValue = URLEncoder.encode(value,"UTF-8");
                paramsSB.append(encodeKey).append("=").append(encodeValue);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return paramsSB.toString();
    }

    /**
     * A null or empty encode falls back to UTF-8. The result is null when there are no parameters,
     * because the text is empty, and also when the encoding name is unsupported.
     */
    @Override
    public byte[] toBytes(String encode) {
        String s = this.toString();
        if (s != null && s.length() > 0) {
            try {
                return s.getBytes(encode != null && encode.length() > 0 ? encode : "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static class Builder {
        HashMap<String, Object> parameters = new HashMap<>();

        /**
         * Passing null makes putAll add nothing, so the builder starts empty.
         */
        public Builder() {
            this(null);
        }

        public Builder(Object obj) {
            putAll(obj);
        }

        /**
         * A repeated key overwrites the earlier value.
         */
        public Builder addParameter(String key, Object value) {
            HashMap<String, Object> params = parameters;
            if (params == null) {
                params = new HashMap<>();
                parameters = params;
            }
            params.put(key, value);
            return this;
        }

        /**
         * Unlike HttpHeaders.Builder.putAll, every non-empty key is kept with its value as is,
         * including numbers and nested objects or arrays.
         */
        public Builder putAll(Object value) {
            if (value != null && value instanceof JSONObject) {
                JSONObject json = (JSONObject)value;
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key == null || key.length() <= 0) {
                        continue;
                    }
                    Object keyValue = json.opt(key);
                    this.addParameter(key, keyValue);
                }
            }
            return this;
        }

        public HttpParam build() {
            return new HttpParam(this);
        }
    }
}
