/*
 * Holds a payment's outcome; the values are set once in the constructor and only read afterwards.
 */
package com.selbeno.loopinkit.model.bean;

/**
 * Result of a payment handed to the game: code 0 is paid.
 */
public class PayResult {

    private int code;
    private String desc;
    private String amount;
    private String currency;

    /**
     * amount and currency stay text, as they are in CreateOrder.
     */
    public PayResult(int code, String desc, String amount, String currency) {
        this.code = code;
        this.desc = desc;
        this.amount = amount;
        this.currency = currency;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
