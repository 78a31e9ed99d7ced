/*
 * Wraps the app's logout callback: each outcome is logged and then handed to
 * Utils.runOnMainThread, where the wrapped listener is called before IPluginUserLogout plugins are
 * notified through PluginManager with MiddleUtils' init activity.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.plugin.IPluginUserLogout;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

public class LogoutListener implements ILogoutListener {

    private static String TAG = "sdkTgs.LOL";

    private ILogoutListener mLogoutListener;

    public LogoutListener(ILogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    @Override
    public void onSuccess() {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        // User info is cleared and the kick flag reset on the calling thread before the work is
        // handed off, so the session is already empty when the app listener and plugins run.
        MiddleUtils.getInstance().setUserInfo(null);
        MiddleUtils.getInstance().resetKickFlag();
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mLogoutListener) {
                    mLogoutListener.onSuccess();
                }
                PluginManager.getInstance().invokePlugins(plugin ->
                        plugin.onSuccess(MiddleUtils.getInstance().getInitActivity()), IPluginUserLogout.class);
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        // Failure leaves the stored user info and kick flag untouched.
        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " msg:" + msg);
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mLogoutListener) {
                    mLogoutListener.onFailed(msg);
                }
                PluginManager.getInstance().invokePlugins(plugin ->
                        plugin.onFailed(MiddleUtils.getInstance().getInitActivity(), msg), IPluginUserLogout.class);
            }
        });
    }

}
