/*
 * Callback for the result of pay initialization, carrying PayCode result constants.
 */
package com.renrovan.sdk.pay;

public interface OnSDKPayInitFinish extends PayCode {
	void onSdkPayInitFinish(int ret, String msg, String payServerName);
}
