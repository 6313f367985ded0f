/*
 * Handles card payment. payCard stores the amount and currency, replaces any running request, and
 * sends the card fields, order id and pay channel to the charge path. On success the listener
 * first tells the view, then posts a PayResult on RxBus so other listeners learn the amount and
 * currency.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.IPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class CardPayPresenter extends MvpBasePresenter<IPayView> {
    private IPayView mIPayView;

    public CardPayPresenter(IPayView sView) {
        mIPayView = sView;
    }

    HttpSubscriber httpSubscriber = null;
    private String amount;
    /**
     * These are not sent with the request. They are kept only to build the PayResult, and each
     * payCard call overwrites them. Cancelling the earlier subscriber keeps a stale reply from
     * pairing with new values.
     */
    private String currency;

    public void payCard(String payChannelId, String cardCode, String cardSerial, String telco, String orderid, String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(payCardOnNext);
        Map<String, String> params = new HashMap<>();
        // The cardSerial argument goes under the pin key and cardCode under the cardNo key.
        params.put(UrlBuilder.pin, cardSerial);
        params.put(UrlBuilder.cardNo, cardCode);
        params.put(UrlBuilder.telco, telco);
        params.put(UrlBuilder.orderid, orderid);
        params.put(UrlBuilder.paychannelid, payChannelId);
        HttpMethod.getInstance().payCard(httpSubscriber, params, "/pay/nhantien/chargecard");
    }



    private SubscriberOnNextListener payCardOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {
            if (mIPayView != null) {
                mIPayView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPayView != null) {
                mIPayView.onPaySuccess();
                // The amount and currency come from the most recent payCard call.
                PayResult payResult = new PayResult(0, "", amount, currency);
                // The bus post happens after the view callback, and only while a view is held.
                RxBus.getInstance().post(payResult);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {

            if (mIPayView != null) {
                mIPayView.onPayFailed(e.getMessage());
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPayView != null) {
                mIPayView.onPayFailed(e.getMessage());
            }
        }
    };
}
