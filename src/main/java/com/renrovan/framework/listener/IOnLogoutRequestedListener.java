/*
 * Single argument-free callback announcing a logout request.
 */
package com.renrovan.framework.listener;

public interface IOnLogoutRequestedListener {
	void onLogoutRequested();
}
