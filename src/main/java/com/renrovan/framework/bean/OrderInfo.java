/*
 * Mutable holder for three strings that the game sets before PayBuyItem; each stays null until its
 * setter runs, and no setter checks its input.
 */
package com.renrovan.framework.bean;

/**
 * An order as the game fills it for PayBuyItem.
 */
public class OrderInfo {
    /**
     * The game's own order id; GameActivity builds it from the current time.
     */
    private String cpOrderId;
    private String goodsId;
    private String extraParams;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
}
