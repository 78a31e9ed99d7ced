/*
 * Single argument-free callback for the user rejecting privacy terms.
 */
package com.renrovan.framework.listener;

public interface IRejectPrivacyListener {
	void onRejectPrivacy();
}
