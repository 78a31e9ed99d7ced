package com.renrovan.sdk.unity;

import android.app.Activity;

import com.renrovan.framework.utils.MiddleUtils;

/**
 * The SDK's bridge to the game's current Activity: the one TgsSdk.Init or onCreate was given.
 */
public class UnityPlayer {

    public static Activity getCurrentActivity() {
        return MiddleUtils.getInstance().getInitActivity();
    }
}
