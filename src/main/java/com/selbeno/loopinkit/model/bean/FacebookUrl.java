package com.selbeno.loopinkit.model.bean;

/**
 * Address of the Facebook login web page.
 */
public class FacebookUrl {

    /**
     * This is set only when the answer is parsed; no setter exists.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
