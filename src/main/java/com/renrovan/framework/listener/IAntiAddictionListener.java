/*
 * Declares one argument-free callback, onAntiAddiction, for implementers to react to.
 */
package com.renrovan.framework.listener;

public interface IAntiAddictionListener {
	
	/**
	 * 防沉迷监听
	 */
	void onAntiAddiction();

}
