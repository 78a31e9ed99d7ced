/*
 * Wraps an ICommonListener and forwards both outcomes to it unchanged on the caller's thread,
 * doing nothing when the wrapped listener is null.
 */
package com.renrovan.framework.listener;

public class CommonListener implements ICommonListener {

    private static String TAG = "sdkTgs.CL";

    private ICommonListener mCommonListener;

    public CommonListener(ICommonListener commonListener) {
        mCommonListener = commonListener;
    }

    @Override
    public void onSuccess(int errCode, String errMsg) {
        if (null != mCommonListener) {
            mCommonListener.onSuccess(errCode, errMsg);
        }
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        if (null != mCommonListener) {
            mCommonListener.onFailed(errCode, errMsg);
        }
    }

}
