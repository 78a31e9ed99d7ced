/*
 * Payment initialization outcome callbacks; only failure carries a message.
 */
package com.renrovan.framework.listener;

public interface IPayInitListener {

    void onSuccess();

    void onFailed(String msg);

}
