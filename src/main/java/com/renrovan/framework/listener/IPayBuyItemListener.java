/*
 * Purchase outcome callbacks; each receives the PurchaseInfo, and failure also gets a message.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.bean.PurchaseInfo;

public interface IPayBuyItemListener {

    void onSuccess(PurchaseInfo info);

    void onCancel(PurchaseInfo info);

    void onFailed(String msg, PurchaseInfo info);

}
