/*
 * Plain data holder for one purchase, passed to IPluginStatistics.logPurchase.
 */
package com.renrovan.framework.plugin;

public class PurchaseInfo {
    public String orderID;
    public String productID;
    public String productName;
    public String productType;
    public int price;
    public int count;
    public String channel;
    public String currency;
    public boolean success;
}
