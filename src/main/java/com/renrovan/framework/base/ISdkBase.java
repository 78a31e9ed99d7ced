package com.renrovan.framework.base;

import android.app.Activity;

/**
 * A channel's init and exit. Results go to TgsSdk's init and exit listeners.
 */
public interface ISdkBase {
    void init(Activity activity);

    void exit(Activity activity);

    String getChannelVersion();

    boolean isChannelHasExitDialog();

    boolean callExtendApi(Activity activity, int cmd);
}
