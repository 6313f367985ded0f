/*
 * Presents the bank payment step. payBank cancels any request still running, then posts the bank
 * code, pay channel, order id and a fixed android client name to the bank pay path through
 * HttpMethod. One listener forwards start, success and both kinds of error to the view passed to
 * the constructor, rather than to the presenter's attached view.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IBankPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class BankPayPresenter extends MvpBasePresenter<IBankPayView> {
    private IBankPayView mIBankPayView;
    /**
     * Static, so one callback is shared by every instance and outlives any single presenter.
     */
    static PayCallback mPayCallback;

    public static void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    public BankPayPresenter(IBankPayView sView) {
        mIBankPayView = sView;
    }

    HttpSubscriber httpSubscriber = null;


    public void payBank(String payChannelId, String bankCode, String orderid) {
        // Cancelling the earlier request first stops a stale reply from reaching the view after a
        // newer request is sent.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(payBankOnNext);
        Map<String, String> params = new HashMap<>();
        params.put("bankcode", bankCode);
        params.put("paychannelid", payChannelId);
        params.put("orderid", orderid);
        params.put("clientname", "android");
        HttpMethod.getInstance().payBank(httpSubscriber, params, "/pay/nhantien/bankpay");
    }


    /**
     * The listener reads mIBankPayView when each callback runs, so initialising this field before
     * the constructor body runs is harmless.
     */
    private SubscriberOnNextListener payBankOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {
            if (mIBankPayView != null) {
                mIBankPayView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIBankPayView != null) {
                // The cast requires the response data to be a BankResult; any other type throws
                // ClassCastException inside onNext.
                BankResult bankResult = (BankResult) httpResult.getData();
                mIBankPayView.onPaySuccess(bankResult);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {

            if (mIBankPayView != null) {
                // Both error paths pass only the exception message to the view.
                mIBankPayView.onPayFailed(e.getMessage());
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIBankPayView != null) {
                mIBankPayView.onPayFailed(e.getMessage());
            }
        }
    };
}
