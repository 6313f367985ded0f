/*
 * Same single-method shape as PayCallback: one PayResult is delivered to onPayResult.
 */
package com.selbeno.loopinkit.interfaces;

import com.selbeno.loopinkit.model.bean.PayResult;

/**
 * 支付回调
 */
public interface PayResultListener {
    void onPayResult(PayResult payResult);
}
