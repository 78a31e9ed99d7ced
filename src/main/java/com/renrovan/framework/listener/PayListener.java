/*
 * Wraps the app's purchase callback: each outcome is logged, then handed to Utils.runOnMainThread
 * as a lambda that calls the wrapped listener with the PurchaseInfo and afterwards notifies
 * IPluginUserPayment plugins through PluginManager with MiddleUtils' init activity. Plugins get
 * only the order id and product id from that PurchaseInfo, plus the message on failure, not the
 * object itself.
 */
package com.renrovan.framework.listener;

import com.renrovan.framework.bean.PurchaseInfo;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;
import com.renrovan.framework.plugin.IPluginUserPayment;
import com.renrovan.framework.plugin.PluginManager;
import com.renrovan.framework.utils.MiddleUtils;
import com.renrovan.framework.utils.Utils;

public class PayListener implements IPayBuyItemListener {

    private static String TAG = "sdkTgs.PL";

    private IPayBuyItemListener mPayListener;

    public PayListener(IPayBuyItemListener payListener) {
        mPayListener = payListener;
    }

    @Override
    public void onSuccess(PurchaseInfo info) {
        LogUtil.d(LogType.DEBUG, TAG, "onSuccess");
        Utils.runOnMainThread(() -> {
            if (null != mPayListener) {
                mPayListener.onSuccess(info);
            }
            // The ids are read from info inside the plugin callback, so info must be non-null for
            // plugins to be notified, although the app listener accepts whatever it is given.
            PluginManager.getInstance().invokePlugins(plugin ->
                            plugin.onSuccess(MiddleUtils.getInstance().getInitActivity(), info.getOrderId(), info.getProductId()),
                    IPluginUserPayment.class);
        });
    }

    @Override
    public void onFailed(String msg, PurchaseInfo info) {
        // The log shows the message but no order details.
        LogUtil.d(LogType.DEBUG, TAG, "onFailed, msg:" + msg);
        Utils.runOnMainThread(() -> {
            if (null != mPayListener) {
                mPayListener.onFailed(msg, info);
            }
            PluginManager.getInstance().invokePlugins(plugin ->
                            plugin.onFailed(MiddleUtils.getInstance().getInitActivity(), info.getOrderId(), info.getProductId(), msg),
                    IPluginUserPayment.class);
        });
    }

    @Override
    public void onCancel(PurchaseInfo info) {
        LogUtil.d(LogType.DEBUG, TAG, "onCancel");
        Utils.runOnMainThread(() -> {
            if (null != mPayListener) {
                mPayListener.onCancel(info);
            }
            // Cancel passes no message to plugins, only the order and product ids.
            PluginManager.getInstance().invokePlugins(plugin ->
                            plugin.onCancel(MiddleUtils.getInstance().getInitActivity(), info.getOrderId(), info.getProductId()),
                    IPluginUserPayment.class);
        });
    }

}
