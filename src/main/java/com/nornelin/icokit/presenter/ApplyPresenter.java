/*
 * Runs the application list screen: loading the list and agreeing to or refusing one application.
 * All three actions share the httpSubscriber field, so starting any of them unsubscribes whichever
 * request is still pending. agreeJoin and rejectJoin keep the given Apply in mApply but send
 * parameters from the view's guildOperationParams, not from the Apply itself, so the view must
 * describe that same application. When the server returns true, the matching listener sets the
 * status and passes the same Apply back for the view to redraw.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IApplyView;
import com.nornelin.icokit.model.bean.Apply;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

public class ApplyPresenter extends MvpBasePresenter<IApplyView> {
    IApplyView mIApplyView;
    HttpSubscriber httpSubscriber = null;
   /**
    * Written by each agreeJoin or rejectJoin. The earlier request is unsubscribed at the same
    * moment, so a success listener sees only the Apply of the latest call.
    */
   private Apply mApply;

    public ApplyPresenter(IApplyView mIApplyView){
        this.mIApplyView=mIApplyView;
    }

    public void getApplyList(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(getListOnNext);
        if(mIApplyView!=null){
            ICOKitHttpMethod.getInstance().getApplyList(httpSubscriber,mIApplyView.getListParams());
        }
    }

    public void agreeJoin(Apply apply){
        this.mApply=apply;
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(agreeOnNext);
        if(mIApplyView!=null){
            ICOKitHttpMethod.getInstance().agreeJoin(httpSubscriber,mIApplyView.guildOperationParams());
        }
    }

    public void rejectJoin(Apply apply){
        this.mApply=apply;
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(rejectOnNext);
        if(mIApplyView!=null){
            ICOKitHttpMethod.getInstance().refuseJoin(httpSubscriber,mIApplyView.guildOperationParams());
        }
    }

    private SubscriberOnNextListener getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            // Loading is signalled when the subscriber starts, before any response arrives.
            if(mIApplyView!=null){
                mIApplyView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIApplyView != null) {
                // Unchecked cast: the data is assumed to be a List of Apply and is passed on
                // unchanged.
                List<Apply> list = (List<Apply>) httpResult.getData();
                mIApplyView.onApplyListSuccess(list);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(t);
            }
        }
    };

    private SubscriberOnNextListener agreeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIApplyView!=null){
                mIApplyView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIApplyView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                // A false result gives the view no callback at all; only true changes the Apply.
                if (isSuccess) {
                    // "1" is the agreed status, which makes ApplyAdapter hide both buttons and
                    // show the result text for this row.
                    mApply.setStatus("1");
                    mIApplyView.onAgreeSuccess(mApply);
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(t);
            }
        }
    };

    private SubscriberOnNextListener rejectOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIApplyView!=null){
                mIApplyView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIApplyView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    // "2" is the refused status; ApplyAdapter then hides the buttons and shows the
                    // other result text.
                    mApply.setStatus("2");
                    mIApplyView.onRejectSuccess(mApply);
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIApplyView != null) {
                mIApplyView.onRequestError(t);
            }
        }
    };
}
