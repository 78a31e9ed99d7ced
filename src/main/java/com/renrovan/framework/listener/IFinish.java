/*
 * Generic completion callback delivering an error code, message and typed result.
 */
package com.renrovan.framework.listener;

public interface IFinish<T> {

    void onFinish(int errCode, String errMsg, T result);

}
