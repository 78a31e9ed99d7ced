/*
 * Receives CatappultPay results; num is 0 on success, -1 for local checks, otherwise the billing
 * response code.
 */
package com.renrovan.sdk.pay.catappult;

import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.SkuDetails;

import java.util.List;

public interface CatappultPayListener {
    void onInitCallback(int num, String msg, String extra);
    void onGetProductListCallback(int num, String msg, List<SkuDetails> list);
    void onBuyItemCallback(int num, String msg, Purchase purchase);
}
