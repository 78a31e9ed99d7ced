/*
 * Wraps the AppCoins billing client behind static methods and reports every outcome to one
 * CatappultPayListener. init builds the client and starts its connection. The setup listener then
 * reports the init result and, on success, replays and consumes purchases the user already owns.
 * getProductList and buyItem need a client from init, and buyItem also needs the client to report
 * itself ready. Purchases finished through the billing flow arrive in purchasesUpdatedListener,
 * which reports each one and then consumes it. Codes sent to the listener are 0 for success, -1
 * for checks made here, and the billing library's raw response code otherwise.
 */
package com.renrovan.sdk.pay.catappult;

import android.app.Activity;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.SkuDetails;
import com.appcoins.sdk.billing.SkuDetailsParams;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.listeners.SkuDetailsResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.renrovan.sdk.debug.Debug;

import java.util.ArrayList;
import java.util.List;

public class CatappultPay {

    private static final String TAG = "sdktgs.CatappultPay";

    /**
     * Activity from init; buyItem reads it on its worker thread to launch the billing flow and to
     * post the result back to the UI thread.
     */
    private static Activity activity;
    /**
     * Null until init runs; each public entry point checks it and reports -1 instead of calling
     * through.
     */
    private static AppcoinsBillingClient catappultBillingClient;

    private static CatappultPayListener catappultPayListener;

    /**
     * The listener and activity are stored before the client is built, because the connection and
     * purchase listeners handed to the client read these statics. Calling init again replaces the
     * client, the listener and the activity.
     */
    public static void init(String packageName, Activity activity, CatappultPayListener listener) {
        catappultPayListener = listener;
        CatappultPay.activity = activity;
        catappultBillingClient = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(activity, packageName, purchasesUpdatedListener);
        catappultBillingClient.startConnection(catappultBillingStateListener);
    }

    public static void getProductList(ArrayList<String> productList) {
        if (catappultBillingClient == null) {
            Debug.D(TAG, "getProductList: billing client is null");
            if (catappultPayListener != null) {
                catappultPayListener.onGetProductListCallback(-1, "billing client is null", null);
            }
            return;
        }

        // An empty list is rejected here rather than sent as a query; the callback gets -1 with a
        // null list.
        if (productList == null || productList.isEmpty()) {
            Debug.D(TAG, "getProductList: product list is null or empty");
            if (catappultPayListener != null) {
                catappultPayListener.onGetProductListCallback(-1, "product list is null", null);
            }
            return;
        }

        SkuDetailsParams params =  new SkuDetailsParams();
        // Only in-app SKUs are queried, matching the type used for purchases and for
        // checkPurchases.
        params.setItemType(SkuType.inapp.toString());
        params.setMoreItemSkus(productList);
        catappultBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                // Success is mapped to 0; any other response code is passed through unchanged with
                // a null list.
                if (responseCode == ResponseCode.OK.getValue()) {
                    if (catappultPayListener != null) {
                        catappultPayListener.onGetProductListCallback(0, "success", skuDetails);
                    }
                } else {
                    if (catappultPayListener != null) {
                        catappultPayListener.onGetProductListCallback(responseCode, "error", null);
                    }
                }

                Debug.D(TAG, "onSkuDetailsResponse: responseCode: " + responseCode);
            }
        });
    }

    public static void buyItem(String productId, String payload) {
        if (catappultBillingClient == null) {
            Debug.D(TAG, "buyItem: billing client is null");
            if (catappultPayListener != null) {
                catappultPayListener.onBuyItemCallback(-1, "billing client is null", null);
            }
            return;
        }

        // isReady comes from the billing client; when it is false the purchase is refused with -1
        // and no flow starts.
        if (!catappultBillingClient.isReady()) {
            Debug.D(TAG, "buyItem: billing client is not ready");
            if (catappultPayListener != null) {
                catappultPayListener.onBuyItemCallback(-1, "billing client is not ready", null);
            }
            return;
        }
        Debug.D(TAG, "Launching purchase flow.");

        // launchBillingFlow runs on a new thread, and its return code is handed back through the
        // activity, so onBuyResult and the listener run on the UI thread.
        new Thread(() -> {
            final Activity activity = CatappultPay.activity;
            String itemType = SkuType.inapp.toString();
            String developerPayload = "BDS";
            // The caller's payload and the fixed developer payload string are both passed in the
            // flow parameters; the third argument is null.
            BillingFlowParams params = new BillingFlowParams(productId, itemType, null, payload, developerPayload);

            int responseCode = catappultBillingClient.launchBillingFlow(activity, params);
            activity.runOnUiThread(() -> onBuyResult(responseCode));
        }).start();

    }

    /**
     * Only a failed launch is reported here; a successful launch reports nothing, and the purchase
     * result comes later through purchasesUpdatedListener.
     */
    private static void onBuyResult(int responseCode) {
        if (responseCode != ResponseCode.OK.getValue()) {
            Debug.D(TAG, "buyItem: launchBillingFlow failed: " + responseCode);
            if (catappultPayListener != null) {
                catappultPayListener.onBuyItemCallback(responseCode, "launchBillingFlow failed", null);
            }
        }
    }

    /**
     * Called after each successful setup. On a worker thread it fetches the in-app purchases the
     * user already owns, reports each as a success with code 0 and then consumes it, so an item
     * bought but not consumed earlier is delivered again.
     */
    private static void checkPurchases() {
        new Thread(() -> {
            List<Purchase> purchases = catappultBillingClient.queryPurchases(SkuType.inapp.toString()).getPurchases();

            // The listener hears of the purchase before consumption is even requested; the consume
            // result is only logged.
            for (Purchase purchase : purchases) {
               if (catappultPayListener != null) {
                   catappultPayListener.onBuyItemCallback(0, "success", purchase);
               }

                String token = purchase.getToken();
                catappultBillingClient.consumeAsync(token, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        if (responseCode == ResponseCode.OK.getValue()) {
                            Debug.D(TAG, "onConsumeResponse: " + token);
                        }
                        else {
                            Debug.D(TAG, "onConsumeResponse: " + responseCode);
                        }
                    }
                });
            }
         }).start();
    }

    private static AppCoinsBillingStateListener catappultBillingStateListener = new AppCoinsBillingStateListener() {
        @Override
        public void onBillingSetupFinished(int responseCode) {
            // Any non-OK setup code is reported as -1 with the code in the message, and no
            // purchase check runs.
            if (responseCode != ResponseCode.OK.getValue()) {
                Debug.D(TAG, "Problem setting up in-app billing: " + responseCode);
                if (catappultPayListener != null) {
                    catappultPayListener.onInitCallback(-1, "Problem setting up in-app billing: " + responseCode, "");
                }
                return;
            }
            Debug.D(TAG, "onBillingSetupFinished");
            if (catappultPayListener != null) {
                catappultPayListener.onInitCallback(0, "success", "");
            }
            checkPurchases();
        }

        @Override
        public void onBillingServiceDisconnected() {
            Debug.D(TAG, "onBillingServiceDisconnected");
            if (catappultPayListener != null) {
                catappultPayListener.onInitCallback(-1, "onBillingServiceDisconnected", "");
            }
            // Reconnects at once with this same listener, so a later successful setup reports init
            // success again and reruns checkPurchases.
            catappultBillingClient.startConnection(this);
        }
    };

    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // On OK each purchase is reported with code 0 and then consumed. On any other code
            // only a log line is written, so a cancelled or failed flow never reaches
            // onBuyItemCallback from here.
            if (responseCode == ResponseCode.OK.getValue()) {
                for (Purchase purchase : purchases) {
                    if (catappultPayListener != null) {
                        catappultPayListener.onBuyItemCallback(0, "success", purchase);
                    }

                    String token = purchase.getToken();
                    catappultBillingClient.consumeAsync(token, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String token) {
                            if (responseCode == ResponseCode.OK.getValue()) {
                                Debug.D(TAG, "onConsumeResponse: " + token);
                            }
                            else {
                                Debug.D(TAG, "onConsumeResponse: " + responseCode);
                            }
                        }
                    });
                }
            }
            else {
                Debug.D(TAG, "onPurchasesUpdated: error" + responseCode);
            }
        }
    };
}
