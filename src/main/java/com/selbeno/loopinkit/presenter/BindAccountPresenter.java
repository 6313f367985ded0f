/*
 * Binds an account. bindAccount takes its parameters from the currently attached view and posts
 * them through HttpMethod. The listener then reports start, success and errors to whichever view
 * is attached when each callback arrives.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IBindAccView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.Map;

public class BindAccountPresenter extends MvpBasePresenter<IBindAccView> {

    HttpSubscriber httpSubscriber = null;

    public void bindAccount(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        Map<String, String> params = null;
        httpSubscriber = new HttpSubscriber(bindAccOnNext);
        // With no view attached, the new subscriber is created, but no request is sent.
        if(getView()!=null){
            params = getView().getParams();
            HttpMethod.getInstance().bindAccount(httpSubscriber, params);
        }
    }


    private SubscriberOnNextListener bindAccOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {
            // getView() is checked on every callback, so detaching the view between request and
            // reply silences the remaining callbacks.
            if (getView() != null) {
                getView().onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (getView() != null) {
                // onBindSuccess fires only when the data is true. A false result produces no view
                // callback at all.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess){
                    getView().onBindSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {

            if (getView() != null) {
                getView().onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (getView() != null) {
                getView().onRequestError(e);
            }
        }
    };
}
