/*
 * Logout outcome callbacks; only failure carries a message.
 */
package com.renrovan.framework.listener;

public interface ILogoutListener {

    void onSuccess();

    void onFailed(String msg);
}
