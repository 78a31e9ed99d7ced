/*
 * Declares one argument-free callback, onMustUpdate, for implementers to react to.
 */
package com.renrovan.framework.listener;

public interface IMustUpdateListener {
	
	/**
	 * 强制更新监听
	 */
	void onMustUpdate();

}
