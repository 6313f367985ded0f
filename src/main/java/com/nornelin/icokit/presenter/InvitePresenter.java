/*
 * Drives the invite screen: it loads the user's fans and concerns lists and sends guild or game
 * invites. Each call wraps a listener in an HttpSubscriber and passes it, with parameters from the
 * view, to the ICOKitHttpMethod singleton. The two list loads use local subscribers and can run
 * side by side. guildInvite and gameInvite share the httpSubscriber field and one listener, so
 * starting either unsubscribes the other's pending request. Listeners report start, result and
 * errors to the view held from the constructor, checking it for null first.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IInviteView;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

public class InvitePresenter extends MvpBasePresenter<IInviteView>{

    /**
     * Holds the latest invite subscriber only; the list loads never touch it.
     */
    HttpSubscriber httpSubscriber = null;

    /**
     * Listener for getFansList: passes the response data, cast unchecked to a list of Relation, to
     * getFansSuccess without inspecting it.
     */
    private SubscriberOnNextListener getFansListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIInviteView != null){
                mIInviteView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIInviteView != null){
                List<Relation> list = (List<Relation>) httpResult.getData();
                mIInviteView.getFansSuccess(list);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }
    };

    /**
     * Same as the fans listener but reports to getConcernsSuccess.
     */
    private SubscriberOnNextListener getConcernsListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIInviteView != null){
                mIInviteView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIInviteView != null){
                List<Relation> list = (List<Relation>)httpResult.getData();
                mIInviteView.getConcernsSuccess(list);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }
    };

    /**
     * Shared by both invite calls; onNext ignores the response body, so any successful reply
     * counts as an invite success, and the view cannot tell a guild invite from a game invite
     * here.
     */
    private SubscriberOnNextListener inviteOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIInviteView != null){
                mIInviteView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIInviteView != null){
                mIInviteView.onInviteSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIInviteView != null){
                mIInviteView.onRequestError(e);
            }
        }
    };

    IInviteView mIInviteView;

    public InvitePresenter(IInviteView IInviteView) {
        mIInviteView = IInviteView;
    }


    public void getFansList() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(getFansListOnNext);
        if(mIInviteView != null) {
            ICOKitHttpMethod.getInstance().getFansList(httpSubscriber, mIInviteView.getFansParams());
        }
    }

    public void getConcernsList() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(getConcernsListOnNext);
        if(mIInviteView != null) {
            // Fetches the concerns list with getConcernsParams.
            ICOKitHttpMethod.getInstance().getConcensList(httpSubscriber, mIInviteView.getConcernsParams());
        }
    }

    /**
     * Sends a guild invite with getInviteParams.
     */
    public void guildInvite() {
        if(httpSubscriber != null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(inviteOnNext);
        if(mIInviteView != null) {
            ICOKitHttpMethod.getInstance().invite(httpSubscriber, mIInviteView.getInviteParams());
        }
    }

    /**
     * Same as guildInvite, including the same params getter, but calls the gameInvite endpoint.
     */
    public void gameInvite() {
        if(httpSubscriber != null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(inviteOnNext);
        if(mIInviteView != null) {
            ICOKitHttpMethod.getInstance().gameInvite(httpSubscriber, mIInviteView.getInviteParams());
        }
    }


}
