/*
 * Fetches the pay channels for one product and either opens PayActivity or reports failure through
 * a PayCallback. getPayChannel stores the order, time, product id and context in fields, then
 * sends the request. getPayChannelsOnNext reads those fields when the reply arrives, so they must
 * stay unchanged until then. setPayCallback must be called before any reply arrives, because every
 * failure path calls mPayCallback.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.PayActivity;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the pay channels for a product and opens the pay screen
 */

public class GetPayChannelPresenter extends MvpBasePresenter {

    /**
     * Holds the current request; each getPayChannel call replaces it.
     */
    HttpSubscriber httpSubscriber = null;
    private Context mContext;
    PayCallback mPayCallback;
    /**
     * Kept so the reply listener can pass them to PayActivity as intent extras.
     */
    private String mGameOrder = "";
    private String mGameTime = "";
    private String mProductId = "";

    public void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    public void getPayChannel(Context context, String gameOrder, String productId, String time) {
        mContext = context;
        mGameOrder = gameOrder;
        mGameTime = time;
        mProductId = productId;

        // Cancels an earlier request, so only the latest call's reply can open the pay screen.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(getPayChannelsOnNext);

        Map<String, String> params = new HashMap<>();
        params.put(UrlBuilder.productID, productId);
        HttpMethod.getInstance().getPayChannels(httpSubscriber, params, "/order/paychannels");
    }

    private SubscriberOnNextListener getPayChannelsOnNext = new SubscriberOnNextListener<HttpResult>() {
        public void onStart() {

        }

        public void onNext(HttpResult httpResult) {
            Loopin.getInstance().hideProgressDialog();
            PayChannels payChannels = (PayChannels) httpResult.getData();
            // An empty channel list is treated as a failure: it shows a toast and sends status 201
            // to the callback instead of opening the screen.
            if (payChannels.getPay_channel().size() >= 1) {
                Intent intent = new Intent(mContext, PayActivity.class);
                intent.putExtra("payChannels", payChannels);
                intent.putExtra("gameOrder", mGameOrder);
                intent.putExtra("gameTime", mGameTime);
                intent.putExtra("productId", mProductId);
                // Lets startActivity work when mContext is not an Activity, since starting from a
                // non-Activity context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // Looks the message up by name at runtime in the host package, so the string must
                // exist in the app that embeds this kit.
                int resid = mContext.getResources().getIdentifier("invalid_pay_channel", "string", mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(resid);
                PayResult payResult = new PayResult(201, mContext.getResources().getString(resid), "", "");
                mPayCallback.onPayResult(payResult);
            }
        }

        public void onCompleted() {
        }

        public void onApiError(ApiException e) {
            Loopin.getInstance().hideProgressDialog();
            ToastUtil.getInstance(mContext).showToast(e.getMessage());
            // API errors pass on the server's own status and message.
            PayResult payResult = new PayResult(e.getStatus(), e.getMessage(), "", "");
            mPayCallback.onPayResult(payResult);
        }

        @Override
        public void onOtherError(Throwable e) {
            Loopin.getInstance().hideProgressDialog();
            ToastUtil.getInstance(mContext).showToast(e.getMessage());
            // Status -1 marks any failure that is not an ApiException.
            PayResult payResult = new PayResult(-1, e.getMessage(), "", "");
            mPayCallback.onPayResult(payResult);
        }
    };
}
