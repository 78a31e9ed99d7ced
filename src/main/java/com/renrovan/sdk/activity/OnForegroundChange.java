package com.renrovan.sdk.activity;

import android.app.Activity;

/**
 * Told when the game comes to the foreground (true) or goes to the background (false).
 */
public interface OnForegroundChange extends Listener {
    void OnForegroundChanged(boolean foreground, Activity activity);
}
