/*
 * Payment view that is told of success, or of failure with a message.
 */
package com.selbeno.loopinkit.view.interfaces;

public interface IPayView extends IBaseView {

    void onPaySuccess();

    void onPayFailed(String message);

}
