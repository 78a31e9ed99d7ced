/*
 * Three login outcomes: success with the UserInfo, failure with a message, or cancellation.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.bean.UserInfo;

public interface ILoginListener {

    void onSuccess(UserInfo user);

    void onFailed(String msg);

    void onCancel();

}
