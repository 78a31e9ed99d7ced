/*
 * Plugin callbacks reporting the SDK exit outcome; failure carries a message.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

public interface IPluginSDKExit {
    void onSDKExitSucceed(Activity activity);
    void onSDKExitFailed(Activity activity, String message);
}
