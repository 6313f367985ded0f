package com.selbeno.loopinkit.model.bean;

/**
 * Address of the bank's payment page.
 */
public class BankResult {

    /**
     * This is filled only by parsing the answer; there is no setter.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
