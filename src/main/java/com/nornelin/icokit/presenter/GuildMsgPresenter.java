/*
 * Fetches the guild message list for an IGuildMsgView. getGuildMsgList unsubscribes the previous
 * subscriber, wraps getMsgListOnNext in a new one and sends the view's list params. The listener
 * reports the start, passes the decoded MMessage list to getListSuccess, and sends API and other
 * failures to onRequestError; each step first checks the view for null.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IGuildMsgView;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

/**
 * Guild messages
 */
public class GuildMsgPresenter extends MvpBasePresenter<IGuildMsgView> {
    IGuildMsgView mIGuildMsgView;
    /**
     * A single slot, so calling the load again replaces a request that is still pending.
     */
    HttpSubscriber httpSubscriber = null;

    public GuildMsgPresenter(IGuildMsgView IGuildMsgView) {
        mIGuildMsgView = IGuildMsgView;
    }

    //获取公会信息列表数据
    public void getGuildMsgList() {
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(getMsgListOnNext);
        if (mIGuildMsgView != null) {
            // The view supplies the whole parameter map; nothing is added here.
            ICOKitHttpMethod.getInstance().getGuildMsgList(httpSubscriber, mIGuildMsgView.getListParams());
        }
    }

    /*
         * 获取数据回调
         * */
    private SubscriberOnNextListener<HttpResult> getMsgListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIGuildMsgView != null) {
                mIGuildMsgView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIGuildMsgView != null) {
                // Unchecked cast: a wrong element type only fails when the view reads the items.
                List<MMessage> mMessages = (List<MMessage>) httpResult.getData();
                mIGuildMsgView.getListSuccess(mMessages);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIGuildMsgView != null) {
                mIGuildMsgView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIGuildMsgView != null) {
                mIGuildMsgView.onRequestError(e);
            }
        }
    };
}
