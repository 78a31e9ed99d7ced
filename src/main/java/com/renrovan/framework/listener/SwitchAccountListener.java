/*
 * Wraps the app's account-switch callback; every outcome is logged and handled inside
 * Utils.runOnMainThread. Success stores the user in MiddleUtils and resets the kick flag before
 * telling the app listener; failure parses an error code from the message and, for one code, logs
 * out through TgsSdk instead of reporting. Unlike the login wrapper, no plugins are notified.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.bean.UserInfo;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

public class SwitchAccountListener implements ISwitchAccountListener {
    /**
     * Error code for which a failed switch triggers a logout rather than an onFailed report.
     */
    private static final int LOGIN_NEED_PROMPT = 1005;

    private static String TAG = "sdkTgs.SL";

    private ISwitchAccountListener mSwitchAccountListener;

    public SwitchAccountListener(ISwitchAccountListener switchAccountListener) {
        mSwitchAccountListener = switchAccountListener;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MiddleUtils.getInstance().setUserInfo(userInfo);
                MiddleUtils.getInstance().resetKickFlag();
                if (null != mSwitchAccountListener) {
                    mSwitchAccountListener.onSuccess(userInfo);
                }

            }
        });
    }

    @Override
    public void onFailed(final String msg) {
        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " msg:" + msg);
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 错误码位于消息中 ':' 与 ',' 之间
                    int errorCode = Integer.parseInt(msg.substring(msg.indexOf(":") + 1,
                            msg.indexOf(",")));
                    // For "code:1005,prompt" the substring is "1005", so TgsSdk.Logout runs with
                    // the init activity and a null listener and the app listener is not called;
                    // "code:12,x" yields 12 and is forwarded.
                    if (errorCode != LOGIN_NEED_PROMPT) {
                        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " if");
                        if (null != mSwitchAccountListener) {
                            mSwitchAccountListener.onFailed(msg);
                        }
                    } else {
                        LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " else");
                        TgsSdk.getInstance().Logout(MiddleUtils.getInstance().getInitActivity(), null);
                    }
                } catch (Exception e) {
                    LogUtil.d(LogType.DEBUG, TAG, "onFailed" + " e");
                    if (null != mSwitchAccountListener) {
                        mSwitchAccountListener.onFailed(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        LogUtil.d(LogType.DEBUG, TAG, "onCancel");
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != mSwitchAccountListener) {
                    mSwitchAccountListener.onCancel();
                }
            }
        });
    }

}
