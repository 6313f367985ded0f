/*
 * Sends statistics reports to either a public or a private stat path through HttpMethod. The
 * listener's callbacks are all empty, so neither results nor failures reach any view.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.Map;

/**
 * Uses the raw MvpBasePresenter type, since no view is ever read.
 */
public class DataReportPresenter extends MvpBasePresenter {
    HttpSubscriber httpSubscriber = null;
    public void reportPublic(Map<String,String> params){
        // Both report methods share one subscriber, so a new report of either kind cancels a
        // pending one of the other.
        if(httpSubscriber!=null){
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(reportOnNext);
        HttpMethod.getInstance().reportPublic(httpSubscriber,params, "/system/open/stat");
    }

    public void reportPrivate(Map<String,String> params){
        if(httpSubscriber!=null){
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(reportOnNext);
        HttpMethod.getInstance().reportPrivate(httpSubscriber,params, "/system/private/stat");
    }

    private SubscriberOnNextListener reportOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onNext(HttpResult httpResult) {

        }

        @Override
        public void onCompleted() {

        }

        // Both error callbacks are empty, so a failed report is dropped and never retried.
        @Override
        public void onApiError(ApiException e) {

        }

        @Override
        public void onOtherError(Throwable e) {

        }
    };

}
