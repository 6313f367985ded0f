/*
 * Drives the member list: loading members, changing one member's authority, removing a member and
 * marking a notice read, each through ICOKitHttpMethod with a listener that reports back to the
 * view from the constructor. getMemberList, memberOperation and removeMember share the
 * httpSubscriber field, so starting any of them unsubscribes whichever of them is still pending.
 * noticeRead uses its own local subscriber. Before an operation request goes out, the target
 * member and the requested authority are stored in fields. The success callback can then update
 * that member object and hand it back to the view.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IGetMemberView;
import com.nornelin.icokit.model.bean.Member;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;
import java.util.Map;

public class MemberPresenter extends MvpBasePresenter<IGetMemberView>{

    /**
     * Subscriber of the latest getMemberList, memberOperation or removeMember request; null until
     * the first of them runs.
     */
    HttpSubscriber httpSubscriber = null;

    /**
     * Listener for getMemberList: hands the data, cast unchecked to a list of Member, to
     * onMemberSuccess.
     */
    private SubscriberOnNextListener getMemberOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGetMemberView != null){
                List<Member> list = (List<Member>) httpResult.getData();
                mIGetMemberView.onMemberSuccess(list);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener memberOperationOnNext = new SubscriberOnNextListener<HttpResult>() {
        // Shared by memberOperation and removeMember. onNext reads mType and mMember, which hold
        // what the latest of those calls set.
        @Override
        public void onStart() {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGetMemberView != null){
                Boolean isSuccess = (Boolean) httpResult.getData();

                // Only the authority values "0", "10" and "20" are copied onto mMember; for
                // example a request with authority "10" sets it to "10", while any other string
                // leaves it unchanged and onOperationSuccess still fires.
                if(isSuccess) {
                    if(mType.equals("0")){
                        mMember.setAuthority("0");
                    }else if(mType.equals("10")){
                        mMember.setAuthority("10");
                    }else if(mType.equals("20")){
                        mMember.setAuthority("20");
                    }
                    // Also reached from removeMember, which sets mType to "" so the removed
                    // member's authority is left as it was.
                    mIGetMemberView.onOperationSuccess(mMember);
                }

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }
    };

    /**
     * Listener for noticeRead: onStart is empty, so marking a notice read does not trigger the
     * view's loading state, though errors are still reported.
     */
    private SubscriberOnNextListener noticeReadOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGetMemberView != null){
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess)
                    mIGetMemberView.onMsgReadSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGetMemberView != null){
                mIGetMemberView.onRequestError(e);
            }
        }
    };

    IGetMemberView mIGetMemberView;
    /**
     * Member targeted by the latest memberOperation or removeMember call; it is the caller's own
     * object, so the authority change in onNext shows up wherever that object is used.
     */
    Member mMember;


    public MemberPresenter(IGetMemberView IGetMemberView) {
        mIGetMemberView = IGetMemberView;
    }


    /**
     * Loads the member list with getMemberListParams after unsubscribing any pending shared
     * request, which can be a member operation and not just an earlier load.
     */
    public void getMemberList() {
        if(httpSubscriber != null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(getMemberOnNext);
        if(mIGetMemberView != null) {
            ICOKitHttpMethod.getInstance().getMemberList(httpSubscriber,mIGetMemberView.getMemberListParams());
        }
    }


    /**
     * Authority requested by the latest memberOperation, or "" after removeMember; read by
     * memberOperationOnNext on success.
     */
    String mType = "";
    public void memberOperation(Map<String, String> params,Member member) {
        // Both fields are set before the request starts so they are in place when the reply
        // arrives; a second call before the first reply overwrites them and unsubscribes the first
        // request.
        mMember = member;
        // Taken from the same map that is sent, under the UrlBuilder.authority key, so the local
        // update matches what was requested.
        mType = params.get(UrlBuilder.authority);
        if(httpSubscriber != null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(memberOperationOnNext);
        if(mIGetMemberView != null) {
            ICOKitHttpMethod.getInstance().setMemberShip(httpSubscriber,params);
        }
    }

    /**
     * Removes a member with the caller's params; the shared listener then hands the member back
     * through onOperationSuccess without changing its authority.
     */
    public void removeMember(Map<String, String> params,Member member) {
        mMember = member;
        mType = "";
        if(httpSubscriber != null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(memberOperationOnNext);
        if(mIGetMemberView != null) {
            ICOKitHttpMethod.getInstance().removeMember(httpSubscriber,params);
        }
    }

    /**
     * Marks a notice read with getNoticeReadParams on a local subscriber, so it neither cancels
     * nor is cancelled by the other calls.
     */
    public void noticeRead() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(noticeReadOnNext);
        if(mIGetMemberView != null) {
            ICOKitHttpMethod.getInstance().noticeRead(httpSubscriber, mIGetMemberView.getNoticeReadParams());
        }
    }
}
