/*
 * Plugin callbacks for payment success, failure or cancellation, each identifying the order and
 * product involved.
 */
package com.renrovan.framework.plugin;

import android.app.Activity;

public interface IPluginUserPayment {
    void onSuccess(Activity activity, String orderId, String productId);
    void onFailed(Activity activity, String orderId, String productId, String message);
    void onCancel(Activity activity, String orderId, String productId);
}
