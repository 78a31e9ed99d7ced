/*
 * Extends org.json's JSONObject with a factory that tolerates null and put methods that absorb
 * JSONException, so callers avoid checked exceptions. createJsonObject accepts a string, a
 * JSONObject, or any object's toString(), and returns null for null, empty or unparsable input.
 * The put methods copy entries or add one, and return a Json so calls can be chained.
 */
package com.renrovan.network;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单Json封装 除Json build之类有必要String形式表现以外，其他环节尽量使用里面的Json对象实现
 */
public class Json extends JSONObject {
    /**
     * jsonString -> json
     */
    public static JSONObject createJsonObject(Object jsonString, boolean isTips) {
        if (jsonString == null) {
            return null;
        }
        if (jsonString instanceof JSONObject) {
            // An existing JSONObject is returned as the same instance.
            return (JSONObject) jsonString;
        }
        if (!(jsonString instanceof String)) {
            // Other types recurse once on their text, so a StringBuilder holding {} gives an empty
            // object.
            return createJsonObject(jsonString.toString(), isTips);
        }
        try {
            String string = (String) jsonString;
            // An empty string gives null without trying to parse it.
            return string.length() > 0 ? new JSONObject(string) : null;
        } catch (JSONException e) {
            // isTips only controls logging; the result is null either way.
            if (isTips) {
                Log.i("TGSNetwork", "Exception create json object.e=" + e);
                e.printStackTrace();
            }
            return null;
        }
    }

    public Json() {
    }

    public Json(JSONObject sourceJson) {
        put(sourceJson);
    }

    public Json(String source) throws JSONException {
        super(source);
    }

    public Json put(JSONObject json) {
        if (json != null) {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key != null) {
                    // Skips null keys and copies only top-level entries into this object.
                    putSafe(key, json.opt(key));
                }
            }
        }
        return this;
    }

    /**
     * 替代 put，出现JSONException时只打印异常，返回自身
     */
    public Json putSafe(String name, Object value) {
        try {
            // org.json rejects NaN or infinite numbers with JSONException, which is printed here;
            // a null value removes the key instead of storing it.
            super.put(name, value);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return this;
    }

    /**
     * 安全的put，json为null时不做处理，返回传入的json
     */
    public <T extends Json> T putSafe(T json, String name, Object value) {
        // Works on the json argument, not on this object.
        if (json != null) {
            json.putSafe(name, value);
        }
        return json;
    }
}
