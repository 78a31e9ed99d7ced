/*
 * Every Activity hook takes the Activity first, followed by that callback's own arguments, which
 * is how GameActivity forwards them after calling super.
 */
package com.renrovan.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Application and Activity lifecycle hooks that TgsSdk relays to the channel.
 */
public interface ILifecycleBase {
    /**
     * The only hook that takes a plain Context, so it needs no Activity.
     */
    void onApplicationInit(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
