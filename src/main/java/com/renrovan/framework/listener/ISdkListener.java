package com.renrovan.framework.listener;

import com.renrovan.framework.bean.SdkInfo;

/**
 * Success carries the SDK info; failure carries a code and a message.
 */
public interface ISdkListener {

    /**
     * @param tgsSdk 返回 tgssdk 信息
     */
    void onSuccess(SdkInfo tgsSdk);

    /**
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onFailed(int errorCode, String errorMsg);

}
