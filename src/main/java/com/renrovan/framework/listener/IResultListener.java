package com.renrovan.framework.listener;

/**
 * Single callback carrying the result as text.
 */
public interface IResultListener {
	
	/**
	 * 结果监听
	 * @param obj 字符串结果
	 */
	void onRet(String obj);

}
