/*
 * Wraps the app's initialization callback: after logging, each outcome runs inside
 * Utils.runOnMainThread, telling the wrapped listener first and then dispatching to
 * IPluginSDKInitialization plugins through PluginManager with MiddleUtils' init activity. A null
 * wrapped listener still lets the plugins run.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.plugin.IPluginSDKInitialization;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

public class InitListener implements IInitListener {
    private static String TAG = "sdkTgs.IL";

    private IInitListener mInitListener;

    public InitListener(IInitListener initListener) {

        mInitListener = initListener;
    }

    @Override
    public void onSuccess() {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mInitListener) {
                    mInitListener.onSuccess();
                }

                // The init activity is read when this plugin step runs, not when the outcome
                // arrives.
                PluginManager.getInstance().invokePlugins(plugin ->
                                plugin.onSDKInitializeSucceed(MiddleUtils.getInstance().getInitActivity()),
                        IPluginSDKInitialization.class);
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        // Only the word onFailed is logged; msg reaches the app listener and plugins but not the
        // log.
        LogUtil.d(LogType.DEBUG, TAG, "onFailed");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mInitListener) {
                    mInitListener.onFailed(msg);
                }
                PluginManager.getInstance().invokePlugins(plugin ->
                                plugin.onSDKInitializeFailed(MiddleUtils.getInstance().getInitActivity(), msg),
                        IPluginSDKInitialization.class);
            }
        });
    }

}
