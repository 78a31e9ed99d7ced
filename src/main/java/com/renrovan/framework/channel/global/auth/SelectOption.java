/*
 * Wraps a JSON options object for a login and platform selection flow, giving typed getters and
 * chainable setters over fixed keys such as "bind", "bindPlatform", "close" and "language".
 * Getters read with org.json's opt methods, so a missing or mistyped key yields false, an empty
 * string or null instead of throwing.
 */
package com.renrovan.framework.channel.global.auth;

import com.renrovan.framework.data.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectOption extends JsonObject {

    public SelectOption(JSONObject data) {
        // A null payload is replaced with an empty object, so every getter works on a new
        // instance.
        super(data == null ? new JSONObject() : data);
    }

    public boolean isBind() {
        return this.has("bind") && this.optBoolean("bind", false);
    }

    public SelectOption setBind(boolean value) {
        return putSafe(this, "bind", value);
    }

    public boolean isSwitchAccount() {
        return this.has("switchAccount") && this.optBoolean("switchAccount", false);
    }

    /**
     * Matching ignores case. For bindPlatform ["Facebook", 12], "facebook" returns true, and "12"
     * also matches because non-string entries are kept in their toString form.
     */
    public boolean isPlatformBind(String platform) {
        if (platform == null || platform.length() <= 0) {
            return false;
        }
        List<String> platforms = getBindPlatforms();
        // getBindPlatforms returns null instead of an empty list when nothing is stored, so this
        // null check also covers the empty case.
        if (platforms == null) {
            return false;
        }
        if (platforms.size() <= 0) {
            return false;
        }

        for (String p : platforms) {
            if (p == null) {
                continue;
            }
            if (p.equalsIgnoreCase(platform)) {
                return true;
            }
        }
        return false;
    }

    public List<String> getBindPlatforms() {
        JSONArray platformsArray = this.optJSONArray("bindPlatform");

        // A missing or non-array value gives a size of -1, so the loop is skipped and null is
        // returned.
        int size = platformsArray == null ? -1 : platformsArray.length();
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < size; i++) {
            Object platform = platformsArray.opt(i);

            if (platform == null) {
                continue;
            }

            String s;
            if (platform instanceof String) {
                s = (String) platform;
            } else {
                s = platform.toString();
            }

            if (s == null) {
                s = "";
            }

            list.add(s);
        }

        // Callers get null, never an empty list.
        return list.size() <= 0 ? null : list;
    }

    public SelectOption setBindPlatforms(List<String> bindPlatforms) {
        return putSafe(this, "bindPlatform", new JSONArray(bindPlatforms));
    }

    public boolean isCloseEnable() {
        return this.optBoolean("close", false);
    }

    /**
     * Lets callers tell an absent "close" key apart from one set to false, which isCloseEnable
     * cannot do.
     */
    public boolean hasCloseEnable() {
        return this.has("close");
    }

    public SelectOption setCloseEnable(boolean value) {
        return putSafe(this, "close", value);
    }

    public SelectOption setLanguage(String language) {
        return putSafe(this, "language", language);
    }

    public String getLanguage() {
        // optString returns an empty string when the key is absent.
        return this.optString("language");
    }

    public String getGameId() {
        return this.optString("gameId");
    }

    public boolean isRequireUserPlatformSelect() {
        return this.has("requireUserPlatformSelect") && this.optBoolean("requireUserPlatformSelect", false);
    }
}
