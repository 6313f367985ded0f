/*
 * Two-step email binding. sendCode calls bindEmail_1 with the view's send-code parameters and
 * hands the returned Email to onSendCodeSuccess. bindEmail calls bindEmail_2 with the view's bind
 * parameters and reports onBindSuccess. Both steps share one httpSubscriber, so starting either
 * cancels a step still pending, and calling bindEmail before the send-code reply arrives drops
 * that reply. Errors of both kinds go to onRequestError.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IBindEmailView;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

public class BindEmailPresenter extends MvpBasePresenter<IBindEmailView> {
    IBindEmailView mIBindEmailView;
    HttpSubscriber httpSubscriber = null;

    public BindEmailPresenter(IBindEmailView mIBindEmailView) {
        this.mIBindEmailView = mIBindEmailView;
    }

    public void sendCode(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        // The subscriber is created before the null check, so the field tracks the latest call
        // even when no request is sent.
        httpSubscriber = new HttpSubscriber<HttpResult>(sendCodeOnNext);
        if(mIBindEmailView!=null){
            ICOKitHttpMethod.getInstance().bindEmail_1(httpSubscriber,mIBindEmailView.getSendCodeParams());
        }
    }

    public void bindEmail(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(bindEmailOnNext);
        if(mIBindEmailView!=null){
            ICOKitHttpMethod.getInstance().bindEmail_2(httpSubscriber,mIBindEmailView.getBindEmailParams());
        }
    }

    private SubscriberOnNextListener sendCodeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            // Both listeners signal loading through onRequestStart when their subscriber starts.
            if(mIBindEmailView!=null){
                mIBindEmailView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIBindEmailView != null) {
                // Unchecked cast: the data is assumed to be an Email bean.
                Email email = (Email) httpResult.getData();
                mIBindEmailView.onSendCodeSuccess(email);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIBindEmailView != null) {
                mIBindEmailView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIBindEmailView != null) {
                mIBindEmailView.onRequestError(t);
            }
        }
    };

    private SubscriberOnNextListener bindEmailOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIBindEmailView!=null){
                mIBindEmailView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIBindEmailView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                // A false result is silent: neither onBindSuccess nor onRequestError is called.
                if (isSuccess) {
                    mIBindEmailView.onBindSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIBindEmailView != null) {
                mIBindEmailView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIBindEmailView != null) {
                mIBindEmailView.onRequestError(t);
            }
        }
    };
}
