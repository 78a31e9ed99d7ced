package com.renrovan.sdk.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arguments of a web load, as JSON: {"loadUrl": "...", "title": "..."}.
 */
public class WebLoadArgs extends JSONObject {

    public WebLoadArgs(String json) throws JSONException {
        super(json);
    }

    public String getLoadUrl() {
        return optString("loadUrl", null);
    }

    /**
     * null when absent, so the dialog shows no title.
     */
    public String getTitle() {
        return optString("title", null);
    }
}
