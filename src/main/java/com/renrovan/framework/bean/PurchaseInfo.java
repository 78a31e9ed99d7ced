package com.renrovan.framework.bean;

/**
 * A finished or failed order, as the pay listener reports it.
 */
public class PurchaseInfo {
    private final String orderId;
    private final String productId;

    public PurchaseInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
