/*
 * Wraps the app's exit callback: each outcome is logged, then handed to Utils.runOnMainThread,
 * where the wrapped listener is told first and PluginManager then dispatches the same outcome to
 * IPluginSDKExit plugins with the activity from MiddleUtils.getInitActivity. A null wrapped
 * listener only skips the app callback; plugins are still invoked.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.plugin.IPluginSDKExit;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

public class ExitListener implements IExitListener {

    private static String TAG = "sdkTgs.EL";

    private IExitListener mExitListener;

    public ExitListener(IExitListener exitListener) {
        mExitListener = exitListener;
    }

    @Override
    public void onSuccess() {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mExitListener) {
                    mExitListener.onSuccess();
                }
                // Plugins are reached only after the app callback returns, so an exception thrown
                // there keeps them from being notified.
                PluginManager.getInstance().invokePlugins(plugin -> plugin
                        .onSDKExitSucceed(MiddleUtils.getInstance().getInitActivity()), IPluginSDKExit.class);
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        // The failure text is logged and passed unchanged to both the app listener and the
        // plugins.
        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " msg:" + msg);
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mExitListener) {
                    mExitListener.onFailed(msg);
                }
                PluginManager.getInstance().invokePlugins(plugin -> plugin
                        .onSDKExitFailed(MiddleUtils.getInstance().getInitActivity(), msg), IPluginSDKExit.class);
            }
        });
    }

}
