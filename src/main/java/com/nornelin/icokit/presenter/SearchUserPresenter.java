/*
 * Lists users for a search and sends an invite or a game invite to one of them, reporting through
 * an ISearchUserView. A single httpSubscriber field is shared by getUserList, inviteUser and
 * inviteUserGame, so starting any of them cancels whichever request was still pending, even one of
 * another kind. Request parameters come from the view. Both invite methods remember the target in
 * mUser so the shared operationOnNext can flag that user as invited on success.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.ISearchUserView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

public class SearchUserPresenter extends MvpBasePresenter<ISearchUserView> {

    ISearchUserView mISearchUserView;
    HttpSubscriber httpSubscriber = null;
    /**
     * User from the latest invite call; a second invite overwrites it and cancels the first, so
     * the success flag lands on the most recent target.
     */
    DiscoverySearch.UserList mUser;
    public SearchUserPresenter( ISearchUserView searchUserView){
        mISearchUserView = searchUserView;
    }
    private SubscriberOnNextListener getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mISearchUserView != null) {
                // The response data is treated as the user list and passed to the view unchanged.
                List<DiscoverySearch.UserList> list = (List<DiscoverySearch.UserList>) httpResult.getData();
                mISearchUserView.onListSuccess(list);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener operationOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mISearchUserView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                // Only a true result marks the stored user invited and passes that same object to
                // onInviteSuccess; false reports nothing.
                if (isSuccess){
                    mUser.setIsInvite(true);
                    mISearchUserView.onInviteSuccess(mUser);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mISearchUserView != null) {
                mISearchUserView.onRequestError(e);
            }
        }
    };

    public void getUserList(){
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(getListOnNext);
        if (mISearchUserView != null) {
            ICOKitHttpMethod.getInstance().getUserMore(
                    httpSubscriber,mISearchUserView.getListParams()
            );
        }
    }

    public void inviteUser(DiscoverySearch.UserList user){
        // Set before the request starts so operationOnNext has the user when the response arrives.
        mUser = user;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(operationOnNext);
        if (mISearchUserView != null) {
            // The user argument is only remembered for the success update; the request itself uses
            // the view's operation parameters.
            ICOKitHttpMethod.getInstance().invite(
                    httpSubscriber,mISearchUserView.getOperationParams()
            );
        }
    }

    public void inviteUserGame(DiscoverySearch.UserList user){
        mUser = user;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(operationOnNext);
        if (mISearchUserView != null) {
            // Same as inviteUser but through the game invite endpoint; success is handled
            // identically.
            ICOKitHttpMethod.getInstance().gameInvite(
                    httpSubscriber,mISearchUserView.getOperationParams()
            );
        }
    }
}
