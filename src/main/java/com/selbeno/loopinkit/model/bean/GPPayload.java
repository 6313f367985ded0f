/*
 * Wraps a Google Play purchase string and its signature, both fixed at construction, plus a
 * payment channel set afterwards.
 */
package com.selbeno.loopinkit.model.bean;

/**
 *  GooglePlay对象封装类
 */
public class GPPayload {
    private String purchase;//订单信息
    private String signature;//加密签名
    private String payChannel;//支付渠道

    public GPPayload(String purchase, String signature){
        this.purchase = purchase;
        this.signature = signature;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The only mutable field; it stays null until this setter is called.
     */
    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
