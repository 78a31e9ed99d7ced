/*
 * Reuses the three login outcome callbacks under a distinct type for account switching.
 */
package com.renrovan.framework.listener;

public interface ISwitchAccountListener extends ILoginListener {
}
