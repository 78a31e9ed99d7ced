/*
 * Plugin hooks for logging registration events and purchases described by PurchaseInfo.
 */
package com.renrovan.framework.plugin;

public interface IPluginStatistics {
    void logRegister(String userInfo, String message);
    void logPurchase(PurchaseInfo purchaseInfo);
}
