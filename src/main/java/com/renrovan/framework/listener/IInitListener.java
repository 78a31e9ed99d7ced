/*
 * Initialization outcome callbacks; only failure carries a message.
 */
package com.renrovan.framework.listener;

public interface IInitListener {

    void onSuccess();

    void onFailed(String msg);

}
