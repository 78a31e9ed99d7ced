/*
 * Exit outcome callbacks; only failure carries a message.
 */
package com.renrovan.framework.listener;

public interface IExitListener {

    void onSuccess();

    void onFailed(String msg);

}
