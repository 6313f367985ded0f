/*
 * Loads the fan, followed-user and who-liked-me lists for an IFansView, and sends follow requests,
 * taking every parameter map from the view. All four request methods share httpSubscriber and
 * unsubscribe the previous one first, so a follow request replaces a pending list load, and the
 * other way round. The three list methods share getListOnNext, which hands the decoded Relation
 * list to onListSuccess. followUser stores its Relation in mRelation before sending, so
 * operationOnNext can update that same object and return it once the server confirms.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IFansView;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

/**
 * fans and concerns list
 */
public class FansPresenter extends MvpBasePresenter<IFansView> {
    IFansView mIFansView;
    HttpSubscriber httpSubscriber = null;
    /**
     * Relation from the latest followUser call. operationOnNext reads it on success, so it must be
     * set before the request starts, which followUser does first.
     */
    Relation mRelation;

    public FansPresenter(IFansView IFansView) {
        mIFansView = IFansView;
    }

    //获取粉丝列表数据
    public void getFansList() {
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(getListOnNext);
        if (mIFansView != null) {
            // The view supplies the whole parameter map; this presenter adds nothing to it.
            ICOKitHttpMethod.getInstance().getFansList(httpSubscriber, mIFansView.getListParams());
        }
    }

    //谁赞了我数据列表数据
    public void getWhoLikeList() {
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(getListOnNext);
        if (mIFansView != null) {
            ICOKitHttpMethod.getInstance().whoLikeList(httpSubscriber, mIFansView.getListParams());
        }
    }

    //关注其他用户
    public void followUser(Relation relation) {
        this.mRelation = relation;
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(operationOnNext);
        if (mIFansView != null) {
            // The request parameters come from getOperationParams, not from the relation argument;
            // the relation is used only when the reply arrives.
            ICOKitHttpMethod.getInstance().followUser(httpSubscriber, mIFansView.getOperationParams());
        }
    }

    //获取关注列表数据
    public void getConcernsList() {
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(getListOnNext);
        if (mIFansView != null) {
            ICOKitHttpMethod.getInstance().getConcensList(httpSubscriber, mIFansView.getListParams());
        }
    }


    /*
     * 获取数据回调
     * */
    private SubscriberOnNextListener<HttpResult> getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIFansView != null) {
                mIFansView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIFansView != null) {
                List<Relation> list = (List<Relation>) httpResult.getData();
                mIFansView.onListSuccess(list);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIFansView != null) {
                mIFansView.onRequestError(e);
            }
        }

        // Failures other than API errors are not passed to the view for list loads.
        @Override
        public void onOtherError(Throwable e) {
        }
    };
    /*
     * 操作回调
     * */
    private SubscriberOnNextListener<HttpResult> operationOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIFansView != null) {
                mIFansView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIFansView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                // On a true payload the stored relation gets relationship "2", which changes the
                // caller's own Relation object in place; a false payload makes no callback.
                if (isSuccess) {
                    mRelation.setRelationship("2");
                    mIFansView.onOperationSuccess(mRelation);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIFansView != null) {
                mIFansView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
        }
    };
}
