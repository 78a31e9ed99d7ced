/*
 * Wraps the app's login callback and keeps shared session state in step with it: every outcome is
 * logged, then processed inside Utils.runOnMainThread, where success and failure also call into
 * MiddleUtils, the wrapped listener is called, and IPluginUserLogin plugins are notified through
 * PluginManager with MiddleUtils' init activity.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.plugin.IPluginUserLogin;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.StaticUtils;
import com.renrovan.framework.utils.Utils;

public class LoginListener implements ILoginListener {

    private static String TAG = "sdkTgs.LIL";

    private ILoginListener mLoginListener;

    public LoginListener(ILoginListener loginListener) {
        mLoginListener = loginListener;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // User info and the kick flag are updated before the app listener or plugins run,
                // so both are called after the session state already reflects this user.
                MiddleUtils.getInstance().setUserInfo(userInfo);
                MiddleUtils.getInstance().resetKickFlag();
                StaticUtils.hasShownRestDurationDialog = false; //登录后重置防沉迷提示框的已显示标记
                if (null != mLoginListener) {
                    mLoginListener.onSuccess(userInfo);
                }
                // Success plugins also receive the MiddleUtils.getPassConfObj result alongside the
                // user.
                PluginManager.getInstance().invokePlugins(plugin ->
                                plugin.onSuccess(MiddleUtils.getInstance().getInitActivity(),
                                        userInfo, MiddleUtils.getInstance().getPassConfObj()),
                        IPluginUserLogin.class);
            }
        });
    }

    @Override
    public void onFailed(String msg) {
        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " msg:" + msg);
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	if (null != mLoginListener) {
                    mLoginListener.onFailed(msg);
                }
            	// Failure order is app listener, then MiddleUtils.loginFailedHandle, then plugins;
            	// unlike success, nothing in MiddleUtils is touched before the app callback.
            	MiddleUtils.getInstance().loginFailedHandle(msg);
                PluginManager.getInstance().invokePlugins(plugin ->
                                plugin.onFailed(MiddleUtils.getInstance().getInitActivity(), msg),
                        IPluginUserLogin.class);
            }
        });
    }

    @Override
    public void onCancel() {
        LogUtil.d(LogType.DEBUG, TAG, "onCancel");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Cancel touches no MiddleUtils state; only the app listener and plugins are told.
                if (null != mLoginListener) {
                    mLoginListener.onCancel();
                }
                PluginManager.getInstance().invokePlugins(plugin ->
                                plugin.onCancel(MiddleUtils.getInstance().getInitActivity()),
                        IPluginUserLogin.class);
            }
        });
    }

}
