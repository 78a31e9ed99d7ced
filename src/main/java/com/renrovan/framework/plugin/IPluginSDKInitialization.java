/*
 * Plugin callbacks reporting whether SDK initialization succeeded, with a message on failure.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

public interface IPluginSDKInitialization {
    void onSDKInitializeSucceed(Activity activity);
    void onSDKInitializeFailed(Activity activity, String message);
}
