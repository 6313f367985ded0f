package com.selbeno.loopinkit.model.bean;

/**
 * A created order; extInfo is the channel's own JSON object, passed on as JSON text.
 */
public class CreateOrder {

    private String orderid;
    private String amount;
    private String currency;
    /**
     * This is left as Object because its shape depends on the channel; nothing in this class reads
     * into it.
     */
    private Object extInfo;

    public String getOrderid() {
        return orderid;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public Object getExtInfo() {
        return extInfo;
    }
}
