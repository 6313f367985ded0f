/*
 * Declares a single callback that receives a PayResult when a payment finishes.
 */
package com.selbeno.loopinkit.interfaces;

import com.selbeno.loopinkit.model.bean.PayResult;

/**
 * 支付回调
 */
public interface PayCallback {
    void onPayResult(PayResult payResult);
}
