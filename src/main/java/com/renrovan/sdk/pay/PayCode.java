package com.renrovan.sdk.pay;

public interface PayCode {
	/**
	 * 支付成功
	 */
	int SUCCEED = 1;
	/**
	 * 支付取消
	 */
	int CANCEL = -1;
	/**
	 * 支付失败
	 */
	int FAIL = -2;
	/**
	 * 尚未初始化
	 */
	int NONE_INITIAL = -3;
}
