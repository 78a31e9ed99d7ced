/*
 * Plugin callbacks for the three login outcomes: success with a UserInfo and a JSON object,
 * failure with a message, or cancellation.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

import com.renrovan.framework.bean.UserInfo;

import org.json.JSONObject;

public interface IPluginUserLogin {
    void onSuccess(Activity activity, UserInfo userInfo, JSONObject info);
    void onFailed(Activity activity, String message);
    void onCancel(Activity activity);
}
