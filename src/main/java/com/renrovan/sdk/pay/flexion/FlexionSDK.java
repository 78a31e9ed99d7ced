/*
 * Drives Flexion in-app billing through static state and forwards every result to one
 * FlexionListener on the UI thread. initAndSetUp starts the startup flow and sets a flag that
 * initialize later turns into an init callback, so initAndSetUp must finish first. The first
 * getProductList creates the billing service with a purchase listener and caches the returned
 * items. buyItem only buys ids in that cache and allows one purchase at a time through isBuying.
 * Purchase outcomes arrive in FlexionPurchaseListener, and successful or incomplete purchases
 * returned along the way are finished and reported as successes.
 */
package com.renrovan.sdk.pay.flexion;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.flexionmobile.fdk.BillingService;
import com.flexionmobile.fdk.FLX;
import com.flexionmobile.fdk.Item;
import com.flexionmobile.fdk.ItemDefinition;
import com.flexionmobile.fdk.ItemType;
import com.flexionmobile.fdk.Purchase;
import com.flexionmobile.fdk.PurchaseListener;
import com.flexionmobile.fdk.PurchaseResult;
import com.flexionmobile.fdk.PurchaseResultCode;
import com.renrovan.sdk.debug.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlexionSDK {
	private static final String TAG = "TGS.FlexionSDK";
	private static final int PERIOD = 30000;
	private static BillingService billingService;
	/**
	 * True from the start of a purchase until FlexionPurchaseListener or the purchase error
	 * handler clears it; while set, buyItem refuses with IAS_ERROR_PAYMENT_IS_PAYING.
	 */
	private static boolean isBuying;
	private static Activity mActivity;
	private static FlexionListener flexionListener;
	/**
	 * Set on the first initialize and never cleared, so only the first call reports the startup
	 * result.
	 */
	private static boolean isInit;
	/**
	 * Items from every successful product query are appended and never removed, so the same id can
	 * appear more than once; buyItem only needs some match.
	 */
	private static final List<Item> mSkuDetailsList = new ArrayList<>();

	//成功
	public static final int IAS_ERROR_NO_ERROR = 0;
	//支付中
	public static final int IAS_ERROR_PAYMENT_IS_PAYING = 1;
	//客户取消支付
	public static final int IAS_ERROR_PAYMENT_IS_CANCEL = 2;
	//未知错误
	public static final int IAS_ERROR_UNKNOWN_ERROR = -1;
	//JSON解析失败
	public static final int IAS_ERROR_JSON_ERROR = 6;
	//取消订单失败
	public static final int IAS_ERROR_CANCEL_ORDER_FAILURE = 7;
	//创建订单失败
	public static final int IAS_ERROR_CREATE_ORDER_FAILURE = 8;
	//CP商品不存在
	public static final int PAY_CP_PRODUCT_NOT_EXIST = 10;
	//CP渠道不存在
	public static final int PAY_CP_CHANNEL_NOT_EXIST = 11;

	/**
	 * Null arguments keep the previously stored listener and activity, so a later call can pass
	 * null to reuse them.
	 */
	public static void initialize(Activity activity, FlexionListener fListener) {
		Debug.D(TAG, "initialize");
		if (fListener != null) {
			flexionListener = fListener;
		}
		if (activity != null) {
			mActivity = activity;
		}
		// A repeated call always reports success, even if the first call reported the startup flow
		// as failed.
		if (isInit) {
			initCallback(IAS_ERROR_NO_ERROR, "Native Already Initialized! Start QueryPurchase!", "");
			return;
		}
		isInit = true;
		isBuying = false;
		// Reads the flag set by initAndSetUp's success handler. If that flow has not yet succeeded
		// when this runs, failure is reported, and because isInit is already true, the next call
		// reports success instead.
		if (isSetUpSDKSuccess) {
			initCallback(IAS_ERROR_NO_ERROR, "initStartupFlow success", "");
		} else {
			initCallback(IAS_ERROR_UNKNOWN_ERROR, "initStartupFlow failed.", "");
		}
	}


	/**
	 * Written by the startup flow's success handler and read by initialize; nothing resets it.
	 */
	private static boolean isSetUpSDKSuccess = false;

	/**
	 * Must have succeeded before initialize runs for initialize to report success.
	 */
	public static void initAndSetUp(final Activity activity) {
		Debug.D(TAG, "initAndSetUp: ");
		FLX.initStartupFlow()
				.activity(activity)
				.onSuccess(result -> {
					Debug.D(TAG, "initAndSetUp:  success");
					isSetUpSDKSuccess = true;
				})
				.onError(result -> {
					Debug.D(TAG, "initAndSetUp failed: "+result.message());

					// On failure the whole startup flow is started again with the same activity,
					// with no count or delay, until it succeeds.
					initAndSetUp(activity);
				})
				.start();
	}

	/**
	 * 根据 productId 获取产品信息
	 */
	public static void getProductList(ArrayList<String> productArray) {
		Debug.D(TAG, "getProductList，" + productArray);
		// A null or empty list is reported as IAS_ERROR_UNKNOWN_ERROR with an empty message, and
		// no query runs.
		if (productArray == null || productArray.size() == 0) {
			getProductListCallback(IAS_ERROR_UNKNOWN_ERROR, "", null);
			return;
		}
		List<ItemDefinition> itemDefinitionList = new ArrayList<>();
		for (String consumeItemId : productArray) {
			itemDefinitionList.add(ItemDefinition.of(ItemType.IN_APP, consumeItemId));
		}


		// Once a billing service exists, later queries only refresh item definitions; the purchase
		// listener and the handling of returned purchases belong to the creation path below.
		if (billingService != null) {
			billingService.refreshItemDefinitions(itemDefinitionList)
					.onSuccess(result -> {
						Debug.D(TAG, "getProductList: success");
						for (Item item : result.getItems()) {
							if (item != null) {
								Debug.D(TAG, "item != null");
								if (mSkuDetailsList != null) {
									mSkuDetailsList.add(item);
								}
								String title = item.getTitle();
								String description = item.getDescription();
								String price = item.getPrice();
								Long priceAmountMicros = item.getPriceAmountMicros();
								String priceCurrencyCode = item.getPriceCurrencyCode();
								Debug.D(TAG, title + "," + description + "," + price + "," + priceAmountMicros + "," + priceCurrencyCode);
							} else {
								Debug.D(TAG, "item == null");
							}
						}
						// The whole cached list is returned, not only this query's items, so
						// results from earlier calls are included.
						getProductListCallback(IAS_ERROR_NO_ERROR, "Get Product List Success", mSkuDetailsList);
					})
					.onError(result -> {
						Debug.D(TAG, "getProductList: failed with" + result.message());
						getProductListCallback(IAS_ERROR_UNKNOWN_ERROR, "Get Product List Failed, responseCode: " + result.responseCode() + ",desc: " + result.message(), null);
					})
					.start();
			return;
		}

		// Create the billing service instance for the current user
		FLX.createBillingService(mActivity)
				.itemDefinitions(itemDefinitionList)
				.purchaseListener(new FlexionPurchaseListener())
				.onSuccess(result -> {
					Debug.D(TAG, "getProductList: success");
					// Stored here so the next getProductList takes the refresh path and buyItem
					// and consumePurchase can run; it stays null while every creation attempt
					// fails.
					billingService = result.getBillingService();

					for (Item item : result.getItems()) {
						if (item != null) {
							Debug.D(TAG, "item != null");
							if (mSkuDetailsList != null) {
								mSkuDetailsList.add(item);
							}
							String title = item.getTitle();
							String description = item.getDescription();
							String price = item.getPrice();
							Long priceAmountMicros = item.getPriceAmountMicros();
							String priceCurrencyCode = item.getPriceCurrencyCode();
							Debug.D(TAG, title + "," + description + "," + price + "," + priceAmountMicros + "," + priceCurrencyCode);
						} else {
							Debug.D(TAG, "item == null");
						}
					}
					getProductListCallback(IAS_ERROR_NO_ERROR, "Get Product List Success", mSkuDetailsList);

					//未完成订单处理
					List<PurchaseResult> purchaseResultList = result.getPurchases();
					// Purchases returned with the new service are finished first, then reported as
					// successes only when their result is SUCCESS or INCOMPLETE; other results are
					// finished without a callback.
					for (PurchaseResult purchaseResult : purchaseResultList) {
						Debug.D(TAG, "未完成订单: purchaseResult: " + purchaseResult.toString());
						//完成支付:
						purchaseResult.finishTransaction();
						//刷新CP道具
						if (purchaseResult.getResultCode() == (PurchaseResultCode.SUCCESS) ||
								purchaseResult.getResultCode() == (PurchaseResultCode.INCOMPLETE)) {
							buyItemListCallback(IAS_ERROR_NO_ERROR, "Flexion queryUnConsumeItem success", purchaseResult.getPurchase());
						}
					}
				})
				.onError(result -> {
					Debug.D(TAG, "getProductList: failed with" + result.message());
					getProductListCallback(IAS_ERROR_UNKNOWN_ERROR, "Get Product List Failed. responseCode: " + result.responseCode() + ",desc: " + result.message(), null);
				})
				.start();
	}


	/**
	 * 商品订单支付
	 */
	public static void buyItem(String productId, String payload) {
		Debug.D(TAG, "buyItem");
		// Checks run in this order: no cached items gives PAY_CP_PRODUCT_NOT_EXIST, no service
		// gives IAS_ERROR_UNKNOWN_ERROR, and a purchase in progress gives
		// IAS_ERROR_PAYMENT_IS_PAYING.
		if (mSkuDetailsList == null || mSkuDetailsList.size() == 0) {
			buyItemListCallback(PAY_CP_PRODUCT_NOT_EXIST, "mSkuDetailsList is empty!", null);
			return;
		}

		if (billingService == null) {
			buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR, "billingService is null!", null);
			return;
		}
		if (isBuying) {
			buyItemListCallback(IAS_ERROR_PAYMENT_IS_PAYING, "isBuying is true!", null);
			return;
		}
		Debug.D(TAG, "buyItem ProductId: " + productId);
		Item tempSkuDetails = null;
		// The loop scans the whole cache without breaking. It only confirms that a product query
		// returned productId, since the purchase below is built from productId itself.
		for (Item item : mSkuDetailsList) {
			String currentProductId = item.getId();
			Debug.D(TAG, "currentProductId: " + currentProductId);
			if (currentProductId.equals(productId)) {
				tempSkuDetails = item;
			}
		}

		if (tempSkuDetails == null) {
			buyItemListCallback(PAY_CP_PRODUCT_NOT_EXIST, "productId: " + productId + " not exist!", null);
			return;
		}

		// Set only after every check passes, so a refused call leaves a running purchase
		// untouched.
		isBuying = true;

		billingService.purchase(ItemDefinition.of(ItemType.IN_APP, productId))
				.developerPayload(payload)
				.onSuccess(result -> {
					Debug.D(TAG, "支付回调,启动成功.");

					//未完成订单处理
					List<PurchaseResult> purchaseResultList = result.getPurchases();
					for (PurchaseResult purchaseResult : purchaseResultList) {
						Debug.D(TAG, "未完成订单: purchaseResult: " + purchaseResult.toString());
						//完成支付:
						purchaseResult.finishTransaction();
						//刷新CP道具
						if (purchaseResult.getResultCode() == (PurchaseResultCode.SUCCESS) ||
								purchaseResult.getResultCode() == (PurchaseResultCode.INCOMPLETE)) {
							buyItemListCallback(IAS_ERROR_NO_ERROR, "Flexion queryUnConsumeItem success", purchaseResult.getPurchase());
						}
					}
				})
				.onError(result -> {
					// Clearing the flag lets the next buyItem proceed; the EmptyPurchase carries
					// the caller's payload as its order id so the failure can be matched to the
					// request.
					isBuying = false;
					Debug.D(TAG, "onError: 支付回调, 支付失败: " + result.message());
					buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR, result.message(), new EmptyPurchase(payload));
				})
				.start();
	}


	/**
	 * Receives each purchase outcome from the billing service created in getProductList.
	 */
	private static class FlexionPurchaseListener implements PurchaseListener {

		@Override
		public void processPurchase(PurchaseResult purchaseResult) {
			// Cleared for every outcome before it is handled, ending the one-purchase-at-a-time
			// guard.
			isBuying = false;

			//完成支付:
			purchaseResult.finishTransaction();
			// Each transaction is finished before its result code is read. SUCCESS and INCOMPLETE
			// both report IAS_ERROR_NO_ERROR with the purchase. PENDING reports
			// IAS_ERROR_UNKNOWN_ERROR, USER_CANCELLED reports IAS_ERROR_PAYMENT_IS_CANCEL, and any
			// other code reports IAS_ERROR_UNKNOWN_ERROR with the description; these three pass a
			// null purchase.
			if (purchaseResult.getResultCode() == PurchaseResultCode.SUCCESS) {
				Debug.D(TAG, "onPending: 支付回调, 支付成功...");
				//刷新CP道具
				buyItemListCallback(IAS_ERROR_NO_ERROR, "Flexion buyItem success", purchaseResult.getPurchase());

			} else if (purchaseResult.getResultCode() == PurchaseResultCode.PENDING) {
				Debug.D(TAG, "onPending: 支付回调, 支付进行中...");
				buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR, "Flexion purchase pending", null);
			} else if (purchaseResult.getResultCode() == PurchaseResultCode.USER_CANCELLED) {
				Debug.D(TAG, "onUserCanceled: 支付回调, 用户取消");
				buyItemListCallback(IAS_ERROR_PAYMENT_IS_CANCEL, "Flexion purchase cancel", null);
			} else if (purchaseResult.getResultCode() == PurchaseResultCode.INCOMPLETE) {
				Debug.D(TAG, "onUserCanceled: 支付回调, INCOMPLETE");
				//刷新CP道具
				buyItemListCallback(IAS_ERROR_NO_ERROR, "Flexion buyItem success,but status is INCOMPLETE", purchaseResult.getPurchase());

			} else {
				Debug.D(TAG, "onUserCanceled: 支付回调, 支付错误");
				buyItemListCallback(IAS_ERROR_UNKNOWN_ERROR, "Flexion purchase error," + purchaseResult.getDescription(), null);
			}

		}
	}


	/**
	 * Placeholder purchase for a failed launch: only getOrderId returns data, the value given to
	 * the constructor, and every other getter returns null.
	 */
	private static class EmptyPurchase implements Purchase {
		private final String mOrderId;

		public EmptyPurchase(String orderId) {
			mOrderId = orderId;
		}

		@Override
		public String getOrderId() {
			return mOrderId;
		}

		@Override
		public String getDeveloperPayload() {
			return null;
		}

		@Override
		public Item getItem() {
			return null;
		}

		@Override
		public String getProvider() {
			return null;
		}

		@Override
		public String getPurchaseJson() {
			return null;
		}

		@Override
		public Date getPurchaseTime() {
			return null;
		}

		@Override
		public String getSignature() {
			return null;
		}

		@Override
		public String getToken() {
			return null;
		}
	}


	/**
	 * 将消耗性道具标记为完成
	 */
	public static void consumePurchase(String productId) {
		Debug.D(TAG, "consumePurchase");
		// Without a billing service this returns silently, with no callback.
		if (billingService == null) {
			return;
		}
		billingService.queryIncompletePurchases().onSuccess(result -> {
			final List<PurchaseResult> purchases = result.getPurchases();
			for (PurchaseResult p : purchases) {
				//完成支付:
				if (p.getItemDefinition().getItemId().equals(productId)) {
					p.finishTransaction();
				}
			}
		}).onError(result -> {
			//处理错误
			Debug.D(TAG, "consumePurchase: error" + result.message());
		}).start();
	}


	/**
	 * Each callback helper logs first, then drops the call if no listener or no activity is
	 * stored, and otherwise posts it to the UI thread so listeners run there and not on billing
	 * threads.
	 */
	private static void initCallback(int num, String msg, String extra) {
		Debug.D(TAG, "code: " + num + ",message: " + msg);
		if (flexionListener == null) {
			Debug.E(TAG, "Null FlexionListener");
			return;
		}
		if (mActivity == null) {
			Debug.E(TAG, "Null Activity");
			return;
		}
		mActivity.runOnUiThread(() -> flexionListener.onInitCallBack(num, msg, extra));
	}

	private static void getProductListCallback(int num, String msg, List<Item> list) {
		Debug.D(TAG, "code: " + num + ",message: " + msg);
		if (flexionListener == null) {
			Debug.E(TAG, "Null FlexionListener");
			return;
		}
		if (mActivity == null) {
			Debug.E(TAG, "Null Activity");
			return;
		}
		mActivity.runOnUiThread(() -> flexionListener.onGetProductListCallBack(num, msg, list));
	}

	private static void buyItemListCallback(int num, String msg, Purchase extra) {
		Debug.D(TAG, "code: " + num + ",message: " + msg);
		if (flexionListener == null) {
			Debug.E(TAG, "Null FlexionListener");
			return;
		}
		if (mActivity == null) {
			Debug.E(TAG, "Null Activity");
			return;
		}
		mActivity.runOnUiThread(() -> flexionListener.onBuyItemCallBack(num, msg, extra));
	}

	/**
	 * 获取 Flexion 支付渠道
	 */
	public static String getPaymentChannel(Activity activity) {
		// Reads the string meta-data entry CHANNEL from the app's manifest. A null activity
		// returns null, and any exception, such as a missing package or an absent meta-data
		// bundle, is logged and also yields null.
		String payChannel = null;
		try {
			if (activity == null) {
				Debug.D(TAG, "Fail get flexion pay payment channel while activity null.");
				return null;
			}
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			payChannel = appInfo.metaData.getString("CHANNEL");
		} catch (Exception ex) {
			Debug.D(TAG, "Exception get flexion pay payment channel. e=" + ex.getMessage());
			ex.printStackTrace();
		}
		return payChannel;
	}

}
