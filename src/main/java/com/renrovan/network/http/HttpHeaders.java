/*
 * Holds HTTP header names mapped to lists of values, filled through the nested Builder from maps,
 * single strings or JSON, then read back as joined strings, raw lists or a JSON object. The built
 * object takes the Builder's map by reference, so the builder and every object it builds share one
 * map. Later setHeader and addHeader calls change that shared map, and getHeaderMaps returns the
 * map itself.
 */
package com.renrovan.network.http;

import com.renrovan.network.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 头部信息
 */
public class HttpHeaders  {
    /**
     * A HashMap, so iteration in toJson and elsewhere follows hash order, not the order headers
     * were added.
     */
    private HashMap<String, List<String>> headers;

    HttpHeaders(Builder builder) {
        headers = builder.headers;
    }

    /**
     * Replaces any existing values for the key with a new one-element list, whereas addHeader
     * appends.
     */
    public void setHeader(String key, String value) {
        List<String> list = new ArrayList<>();
        list.add(value);
        headers.put(key, list);
    }

    /**
     * Returns null only when the map itself is null; null keys and null value lists are skipped.
     * Null elements become empty strings, so {"Accept": ["a", null]} gives {"Accept":["a",""]}.
     */
    public JSONObject toJson() {
        Set<String> keys = headers != null ? headers.keySet() : null;
        if (keys == null) {
            return null;
        }
        Json json = new Json();
        for (String key : keys) {
            List<String> v = key != null ? headers.get(key) : null;
            if (v == null) {
                continue;
            }
            JSONArray array = new JSONArray();
            for (String s : v) {
                String vs = s == null ? "" : s;
                array.put(vs);
            }
            json.putSafe(key, array);
        }
        return json;
    }

    /**
     * Appends to the stored list in place, so a list handed to Builder.header is the same list
     * that grows here.
     */
    public void addHeader(String key, String value) {
        List<String> list = headers.containsKey(key) ? headers.get(key) : null;
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        headers.put(key, list);
    }

    /**
     * Joins all values with ";", so ["a","b"] gives "a;b". A missing key or null list gives "",
     * and a null element is appended as the text "null".
     */
    public String getHeaderValue(String key) {
        StringBuilder sb = new StringBuilder();
        if (headers != null && headers.containsKey(key) && headers.get(key) != null) {
            for (int i = 0; i < headers.get(key).size(); i++) {
                sb.append(headers.get(key).get(i));
                if (i < headers.get(key).size() - 1) {
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the stored list itself, or null when the key is absent.
     */
    public List<String> getHeaderValues(String key) {
        return headers.get(key);
    }

    public HashMap<String, List<String>> getHeaderMaps() {
        return headers;
    }

    public static class Builder {
        HashMap<String, List<String>> headers = new HashMap<>();

        /**
         * Each entry goes through header(String, List), so null keys and null lists are dropped
         * and lists are kept by reference.
         */
        public Builder header(Map<String, List<String>> headers) {
            for (String s : headers.keySet()) {
                this.header(s, headers.get(s));
            }
            return this;
        }

        /**
         * A later call with the same key replaces the earlier list.
         */
        public Builder header(String key, List<String> value) {
            if (key == null || value == null) {
                return this;
            }
            if (headers == null) {
                headers = new HashMap<>();
            }

            headers.put(key, value);
            return this;
        }

        /**
         * Only String and JSONArray values are stored; other types and null or empty keys leave
         * the builder unchanged. For example, put("Accept", ["a","b"]) stores ["a","b"], and a
         * nested object element is stored as its string form.
         */
        public Builder put(String key, Object value) {
            if (key != null && key.length() > 0) {
                if (value instanceof String) {
                    List<String> v = new ArrayList<>();
                    v.add((String) value);
                    return header(key, v);
                } else if (value instanceof JSONArray) {
                    JSONArray array =  (JSONArray)value;
                    int length = array.length();
                    List<String> v = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        String s = array.optString(i);
                        if (s != null) {
                            v.add(s);
                        }
                    }
                    return header(key, v);
                }
            }
            return this;
        }

        /**
         * Every non-empty key is routed through put, so a JSON value that is neither a string nor
         * an array is dropped: {"X":1} adds nothing.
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
                    this.put(key, keyValue);
                }
            }
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(this);
        }
    }
}
