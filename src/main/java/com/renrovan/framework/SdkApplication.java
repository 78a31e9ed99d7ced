/*
 * Sets up the app's plugin framework before onCreate and reports app-level lifecycle, foreground
 * and background events to the plugins. attachBaseContext initializes configuration, records the
 * package name, loads plugins, and then calls each plugin implementing the application lifecycle
 * interface. onCreate does the same for the create callback. Resume and pause callbacks from every
 * activity share two flags and one delayed check on a main-thread Handler, and use them to tell
 * plugins implementing the background/foreground interface when the whole app changes state.
 */
package com.renrovan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.renrovan.framework.plugin.IPluginApplicationLifecycle;
import com.renrovan.framework.plugin.IPluginBackgroundOrForeground;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.ConfigUtils;
import com.renrovan.framework.utils.MiddleUtils;

public class SdkApplication extends MultiDexApplication {

    /**
     * Milliseconds a pause waits for another resume. For example, a pause at 0 ms followed by the
     * next activity's resume at 200 ms cancels the check, so switching between activities is not
     * reported as background.
     */
    public static final int CHECK_DELAY = 500;

    /**
     * True from a resume until the delayed check reports background and clears it.
     */
    private boolean mResumed = false;
    /**
     * Set on the first pause and never cleared, so it only stops the very first resume from
     * reporting foreground.
     */
    private boolean mPaused = false;

    private final Handler mHandler = new Handler();
    /**
     * Holds the single pending background check; the next pause or resume removes it before doing
     * anything else.
     */
    private Runnable mCheck;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        ConfigUtils.getInstance().init(base);
        MiddleUtils.getInstance().setPackageName(base.getPackageName());
        // Plugins must be loaded before the invoke calls below and in onCreate can reach them.
        PluginManager.getInstance().loadPlugins(base);
        PluginManager.getInstance().invokePlugins((lifecycle) -> {
            lifecycle.onApplicationAttachBaseContext(base);
        }, IPluginApplicationLifecycle.class);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                try {
                    if (mCheck != null)
                        mHandler.removeCallbacks(mCheck);

                    // Foreground is reported only on a resume after background was reported, not
                    // on the first resume and not on one within the delay of a pause.
                    if (mPaused && !mResumed) {
                        PluginManager.getInstance().invokePlugins((foreground) -> {
                            foreground.onForeground(activity, "");
                        }, IPluginBackgroundOrForeground.class);
                    }
                    mResumed = true;
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                try {
                    if (mCheck != null)
                        mHandler.removeCallbacks(mCheck);

                    mPaused = true;
                    // Reported as background only if no activity resumes within the delay
                    mHandler.postDelayed(mCheck = () -> {
                        // Clearing the flag here allows one background report per foreground
                        // period and lets the next resume report foreground.
                        if (mResumed) {
                            mResumed = false;
                            PluginManager.getInstance().invokePlugins((background) -> {
                                background.onBackground(activity, "");
                            }, IPluginBackgroundOrForeground.class);
                        }
                    }, CHECK_DELAY);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after attachBaseContext, so the plugins loaded there receive the create callback.
        MiddleUtils.getInstance().onApplicationInit(SdkApplication.this);
        PluginManager.getInstance().invokePlugins((lifecycle) -> {
            lifecycle.onApplicationCreate();
        }, IPluginApplicationLifecycle.class);
    }

}
