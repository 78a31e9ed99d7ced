/*
 * Plugin callbacks for logout success or failure, failure carrying a message.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

public interface IPluginUserLogout {
    void onSuccess(Activity activity);
    void onFailed(Activity activity, String message);
}
