/*
 * View contract for bank payment results: success carries the BankResult, failure a message.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.BankResult;

public interface IBankPayView extends IBaseView {

    void onPaySuccess(BankResult bankResult);

    void onPayFailed(String message);

}
