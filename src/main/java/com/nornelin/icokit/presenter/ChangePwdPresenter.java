/*
 * Sends a single password-change request and maps its Boolean reply onto the view's loading,
 * success and error callbacks.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IChangePwdView;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

/**
 * Presenter for the password change; parameters come from the view's getChangePwdParams.
 */
public class ChangePwdPresenter extends MvpBasePresenter<IChangePwdView> {
    /**
     * Holds the pending request. A second changePwd unsubscribes it, so only the latest
     * submission's reply reaches the view.
     */
    HttpSubscriber httpSubscriber = null;
    IChangePwdView mIChangePwdView;

    public ChangePwdPresenter(IChangePwdView mIChangePwdView){
        this.mIChangePwdView=mIChangePwdView;
    }

    public void changePwd(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(changePwdOnNext);
        if(mIChangePwdView!=null){
            ICOKitHttpMethod.getInstance().userChangePwd(httpSubscriber, mIChangePwdView.getChangePwdParams());
        }
    }

    private SubscriberOnNextListener changePwdOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            // onRequestStart runs when the subscriber starts, before any reply.
            if(mIChangePwdView!=null){
                mIChangePwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIChangePwdView != null) {
                Boolean isSuccess=(Boolean) httpResult.getData();
                // Only true reaches onChangeSuccess; false calls nothing, so the view hears
                // neither success nor error.
                if(isSuccess){
                    mIChangePwdView.onChangeSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            // API errors and any other Throwable both go to onRequestError, and the view must tell
            // them apart itself.
            if (mIChangePwdView != null) {
                mIChangePwdView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIChangePwdView != null) {
                mIChangePwdView.onRequestError(t);
            }
        }
    };
}
