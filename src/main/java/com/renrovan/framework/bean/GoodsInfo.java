package com.renrovan.framework.bean;

/**
 * One product of the channel's product list.
 */
public class GoodsInfo {
    private final String productId;

    public GoodsInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
