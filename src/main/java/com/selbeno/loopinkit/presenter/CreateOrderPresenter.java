/*
 * Creates payment orders in two forms that share one listener and one subscriber slot. createOrder
 * sends the app order, product, creation time, pay channel, uid and a fixed extInfo flag to the
 * createOrder path. createOrderV2 sends a context string in place of the order and time. Either
 * call cancels a pending request from both. On success, the listener re-serialises the order's
 * extInfo to JSON and hands both the order and that JSON to the view.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class CreateOrderPresenter extends MvpBasePresenter<ICreateOrderView> {
    ICreateOrderView mICreateOrderView;

    public CreateOrderPresenter(ICreateOrderView iCreateOrderView) {
        this.mICreateOrderView = iCreateOrderView;
    }

    HttpSubscriber httpSubscriber = null;

    private Context mContext;

    public void createOrder(Context context, String gameOrder, String productId, String time, String payChannelId) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(createOrderOnNext);
        // With no stored user, the uid falls back to an empty string and the request is still
        // sent.
        String uId = "";
        if (UserDao.getInstance().getUser() != null) {
            uId = UserDao.getInstance().getUser().getUid();
        }
        Map<String, String> params = new HashMap<>();
        params.put(UrlBuilder.appOrder, gameOrder);
        params.put(UrlBuilder.productID, productId);
        params.put(UrlBuilder.createTime, time);
        params.put("pay_channel_id", payChannelId);
        params.put(UrlBuilder.uid, uId);
        params.put("extInfo", "1");
        HttpMethod.getInstance().createOrder(httpSubscriber, params, "/order/createOrder");
    }

    public void createOrderV2(Context context, String contextStr, String productId, String payChannelId) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(createOrderOnNext);
        String uId = "";
        if (UserDao.getInstance().getUser() != null) {
            uId = UserDao.getInstance().getUser().getUid();
        }
        Map<String, String> params = new HashMap<>();
        // Unlike createOrder, this form passes no path and no createTime or extInfo fields.
        params.put("context", contextStr);
        params.put(UrlBuilder.productID, productId);
        params.put("pay_channel_id", payChannelId);
        params.put(UrlBuilder.uid, uId);
        HttpMethod.getInstance().createOrderV2(httpSubscriber, params);
    }


    private SubscriberOnNextListener createOrderOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {
            if (mICreateOrderView != null) {
                mICreateOrderView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mICreateOrderView != null) {

                // The cast requires the response data to be a CreateOrder; otherwise
                // ClassCastException is thrown inside onNext.
                CreateOrder createOrder = (CreateOrder) httpResult.getData();
                Gson gson = new Gson();

                // Gson turns a null extInfo into the string "null", so the view can receive that
                // text rather than a null reference.
                String gsonStr = gson.toJson(createOrder.getExtInfo());
                LLogger.i("getExtInfo: " + gsonStr);

                mICreateOrderView.createOrderSuccess(createOrder,gsonStr);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {

            if (mICreateOrderView != null) {
                mICreateOrderView.createOrderFailed(e.getMessage());
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mICreateOrderView != null) {
                mICreateOrderView.createOrderFailed(e.getMessage());
            }
        }
    };
}
