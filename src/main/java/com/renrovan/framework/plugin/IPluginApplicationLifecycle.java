/*
 * Application-level plugin hooks for base-context attachment and application creation.
 */
package com.renrovan.framework.plugin;

import android.content.Context;

public interface IPluginApplicationLifecycle {
    void onApplicationAttachBaseContext(Context context);
    void onApplicationCreate();
}
