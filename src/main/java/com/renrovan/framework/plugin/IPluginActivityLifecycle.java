/*
 * Callbacks a plugin implements to receive a host Activity's lifecycle events, each passing the
 * Activity concerned; they can be dispatched through PluginManager.invokePlugins with this
 * interface as the type filter.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IPluginActivityLifecycle {
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onRestart(Activity activity);
    void onPause(Activity activity);
    void onNewIntent(Activity activity, Intent intent);
    /**
     * Parameters match Activity.onRequestPermissionsResult, with the Activity added first.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    void onConfigurationChanged(Activity activity, Configuration configuration);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
