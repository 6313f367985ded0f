/*
 * Serializable holder for IAP and GP parameter strings and a GP channel id, exposed read-only with
 * no setters.
 */
package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;

public class PayExtInfo implements Serializable {

    private String iap;//IAP參數內容
    private String gp;  //GP參數內容
    private String gpChannelId;

    public String getGp() {
        return gp;
    }

    public String getIap() {
        return iap;
    }

    public String getGpChannelId() {
        return gpChannelId;
    }
}
