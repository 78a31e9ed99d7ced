/*
 * Extends org.json's JSONObject with helpers that catch and print JSONException instead of
 * throwing it, for parsing, copying entries and setting values; toMapString flattens the top level
 * into a map of strings.
 */
package com.renrovan.framework.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject extends JSONObject {
	
	public JsonObject() { }
	
	/**
	 * Copies the given object's entries one key at a time through put; a null argument yields an
	 * empty object.
	 */
	public JsonObject(JSONObject json) {
		put(json);
	}
	
	public JsonObject(String json) throws JSONException {
		super(json);
	}
	
	/**
	 * 转 json
	 * @param content json 字符串
	 * @return 解析失败或内容过短时为 null
	 */
	public static JsonObject json(String content) {
		// A one-character string such as "{" is never handed to the parser.
		JsonObject json = null;
		try {
			if (content != null && content.length() > 1) {
				json = new JsonObject(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public JsonObject put(JSONObject out) {
		if (out != null) {
			Iterator<String> i = out.keys();
			if (i != null && i.hasNext()) {
				do {
					String key = i.next();
					if (key != null) {
						// Values go through putSafe, so an entry org.json rejects is skipped while
						// the rest are still copied.
						putSafe(key, out.opt(key));
					}
				} while (i.hasNext());
			}
		}
		return this;
	}

	public JsonObject putSafe(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public <T extends JsonObject> T putSafe(T out, String name, Object value) {
	    return putSafe(out, name, value, false);
	}

	/**
	 * Ignores this object and writes into out: a null value becomes "" unless ignoreNull is set,
	 * in which case out is returned unchanged; a null out returns null.
	 */
	public <T extends JsonObject> T putSafe(T out, String name, Object value, boolean ignoreNull) {
		if (out != null) {
			if(ignoreNull && value == null) return out;
			out.putSafe(name, value == null ? "" : value);
		}
		return out;
	}

	public HashMap<String, String> toMapString() {

		Iterator<String> i = keys();
		HashMap<String, String> m = new HashMap<String, String>();
		if (i != null) {
			while (i.hasNext()) {
				String key = i.next();
				// Empty keys and null values are left out, and other values become their toString
				// text, e.g. 12 becomes "12".
				if (key != null && key.length() > 0) {
					Object o = opt(key);
					if (o != null) {
						String value = (o instanceof String) ? (String) o : o.toString();
						if (value == null) {
							value = "";
						}
						m.put(key, value);
					}
				}
			}
		}
		return m;
	}
}
