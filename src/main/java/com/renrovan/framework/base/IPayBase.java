package com.renrovan.framework.base;

import android.app.Activity;

import com.renrovan.framework.bean.OrderInfo;

import java.util.ArrayList;

/**
 * A channel's payment calls. Results go to TgsSdk's pay and product-list listeners.
 */
public interface IPayBase {
    void pay(Activity activity, OrderInfo orderInfo);

    String getChannelPayParams();

    void queryPurchase(Activity activity);

    void getProductList(Activity activity, ArrayList<String> productIds);

    void consumePurchase(Activity activity, String token);
}
