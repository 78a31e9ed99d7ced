/*
 * Two outcome callbacks, each carrying an error code and message.
 */
package com.renrovan.framework.listener;

public interface ICommonListener {

    void onSuccess(int errCode, String errMsg);

    void onFailed(int errCode, String errMsg);

}
