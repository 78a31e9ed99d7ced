/*
 * Plugin callbacks for the app moving to background or foreground, with a source string.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

public interface IPluginBackgroundOrForeground {
    void onBackground(Activity activity, String src);
    void onForeground(Activity activity, String src);
}
