/*
 * Simulates a channel payment. pay checks that enterGame was called, keeps the order, records it
 * in the history and shows a dialog whose three buttons report success, failure or cancellation to
 * the framework's pay listener. The product-list query echoes the requested ids back as goods, and
 * the query and consume calls do nothing.
 */
package com.renrovan.framework.channel.sample;

import android.app.Activity;
import android.view.View;

import com.renrovan.framework.TgsSdk;
import com.renrovan.framework.base.IPayBase;
import com.renrovan.framework.bean.GoodsInfo;
import com.renrovan.framework.bean.OrderInfo;
import com.renrovan.framework.bean.PurchaseInfo;
import com.renrovan.framework.channel.sample.utils.HistoryUtils;
import com.renrovan.framework.channel.sample.utils.SampleUtils;
import com.renrovan.framework.channel.sample.view.SimplePayDialog;
import com.renrovan.framework.debug.LogType;
import com.renrovan.framework.debug.LogUtil;

import java.util.ArrayList;

public class Pay implements IPayBase {

    private static final String LOG_TAG = "tgssdk.sample.pay";
    /**
     * Holds the last order accepted by pay. The dialog buttons read it when clicked, so a later
     * pay call replaces what an older dialog that is still open would report.
     */
    private OrderInfo mOrderInfo = null;

    @Override
    public void pay(Activity activity, OrderInfo orderInfo) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "pay");

        // Without the enterGame flag, the order is neither kept nor recorded and no pay listener
        // callback fires; the player only sees a tip.
        if (!SampleUtils.sIsCallEnterGame) {
            LogUtil.d(LogType.DEBUG, LOG_TAG, "pay failed, not call enterGame");
            SampleUtils.showTip(activity, "支付失败：enterGame接口未调用");
            return;
        }

        mOrderInfo = orderInfo;

        // The same order text is used for the history record and for the dialog body.
        String info = SampleUtils.getOrderInfoContent(orderInfo) + "\n";
        HistoryUtils.put(new HistoryUtils.Record("pay", System.currentTimeMillis(), info));

        showPayDialog(activity, info);
    }

    private void showPayDialog(Activity activity, String info) {
        LogUtil.d(LogType.DEBUG, LOG_TAG, "showPayDialog");

        SimplePayDialog payDialog = new SimplePayDialog(activity, "Tgs 支付", info);
        payDialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button reports the kept order (null when none was given); failure adds a
                // fixed message.
                TgsSdk.getInstance().getPayListener().onSuccess(getPurchaseInfo());
            }
        });

        payDialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TgsSdk.getInstance().getPayListener().onFailed("支付失败", getPurchaseInfo());
            }
        });

        payDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TgsSdk.getInstance().getPayListener().onCancel(getPurchaseInfo());
            }
        });

        payDialog.show();
    }

    private PurchaseInfo getPurchaseInfo() {
        // PurchaseInfo carries only the game-side order id and goods id, both taken from the kept
        // order.
        return mOrderInfo == null ? null : new PurchaseInfo(mOrderInfo.getCpOrderId(), mOrderInfo.getGoodsId());
    }

    @Override
    public String getChannelPayParams() {
        return null;
    }

    @Override
    public void queryPurchase(Activity activity) {

    }

    @Override
    public void getProductList(Activity activity, ArrayList<String> productIds) {
        ArrayList<GoodsInfo> products = new ArrayList<>();
        // Each requested id becomes a GoodsInfo built from the id alone. The listener always gets
        // success with an empty message, even when the id list is empty.
        for (String productId : productIds) {
            products.add(new GoodsInfo(productId));
        }
        TgsSdk.getInstance().getPayProductListListener().onProductListFinish(true, "", products);
    }

    @Override
    public void consumePurchase(Activity activity, String token) {

    }
}
