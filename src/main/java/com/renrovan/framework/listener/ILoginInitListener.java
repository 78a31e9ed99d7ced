/*
 * Outcome callbacks for login initialization; only failure carries a message.
 */
package com.renrovan.framework.listener;

public interface ILoginInitListener {

    void onSuccess();

    void onFailed(String msg);

}
