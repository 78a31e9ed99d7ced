/*
 * Receives FlexionSDK results on the UI thread; num holds one of FlexionSDK's IAS or PAY codes.
 */
package com.renrovan.sdk.pay.flexion;

import com.flexionmobile.fdk.Item;
import com.flexionmobile.fdk.Purchase;

import java.util.List;

public interface FlexionListener {
	void onInitCallBack(int num, String msg, String extra);

	void onGetProductListCallBack(int num, String msg, List<Item> list);

	void onBuyItemCallBack(int num, String msg, Purchase purchase);

}
