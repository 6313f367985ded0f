/*
 * Submits a report built from the view's own parameters and tells an IReportView about start,
 * success or failure. report cancels the previous request before starting a new one, so only the
 * latest submission can call back.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IReportView;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

public class ReportPresenter extends MvpBasePresenter<IReportView> {

    IReportView mIReportView;
    HttpSubscriber httpSubscriber = null;

    public ReportPresenter(IReportView reportView) {
        mIReportView = reportView;
    }

    private SubscriberOnNextListener reportOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIReportView != null) {
                mIReportView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIReportView != null) {
                // The response data is a Boolean; only true calls onReportSuccess, and false
                // produces no further callback, leaving the view after onRequestStart with neither
                // success nor error.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess){
                    mIReportView.onReportSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIReportView != null) {
                mIReportView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIReportView != null) {
                mIReportView.onRequestError(e);
            }
        }
    };


    public void report(){
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(reportOnNext);
        if (mIReportView != null) {
            // Parameters are read from the view at call time, so they reflect its state when
            // report is invoked.
            ICOKitHttpMethod.getInstance().report(
                    httpSubscriber,mIReportView.getReportParams()
            );
        }
    }
}
