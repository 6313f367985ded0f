/*
 * Presents a user's profile screen: it loads the user's home info and post list, likes a post, and
 * follows or unfollows the user. Each public method reads its request parameters from the view,
 * creates an HttpSubscriber around one of the listener fields and hands it to the ICOKitHttpMethod
 * singleton. When the response arrives, the listener casts HttpResult.getData() to the expected
 * type and passes the outcome back to the view. Like and follow results are applied to the object
 * passed in (mUserPost or mUser) before it is returned to the view. Errors of both kinds go to the
 * view's onRequestError.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IUserView;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserPost;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

/**
 * @Title: UserPresenter
 */
public class UserPresenter extends MvpBasePresenter<IUserView> {

    /**
     * View reference set by the constructor; every listener callback checks it for null before
     * use, and each request method sends nothing while it is null.
     */
    IUserView mIUserView;

    /**
     * Shared by getPostList, postLike, followUser and unFollowUser: starting any of them
     * unsubscribes the previous one, so only the most recent of these four requests reaches its
     * listener.
     */
    HttpSubscriber httpSubscriber = null;
    /**
     * Kept apart from httpSubscriber so that a home-info load is cancelled only by another
     * getUserHome call, not by list, like or follow requests.
     */
    HttpSubscriber userHomeSubscriber = null;

    public UserPresenter(IUserView mIUserView){
        this.mIUserView = mIUserView;
    }

    /**
     * Handles the post-list response; its onStart is empty, so a list load does not call the
     * view's onRequestStart, unlike the other requests here.
     */
    private SubscriberOnNextListener getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserView) {
                // The data is cast unchecked to a list of UserPost, so the list elements are only
                // checked when the view reads them.
                List<UserPost> info = (List<UserPost>) httpResult.getData();
                mIUserView.getPostListSuccess(info);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener getUserHomeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIUserView) {
                mIUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserView) {
                // The payload is cast straight to User; a different payload type throws
                // ClassCastException inside onNext.
                User info = (User) httpResult.getData();
                mIUserView.getUserHomeSuccess(info);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }
    };

    /**
     * Post handed to postLike and held so postLikeOnNext can update it; each postLike call
     * overwrites it.
     */
    private UserPost mUserPost;
    private SubscriberOnNextListener postLikeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIUserView) {
                mIUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserView) {
                mUserPost.setLiked("1");
                // Counts are kept as strings: "12" is parsed, incremented and stored back as "13";
                // a non-numeric count makes Integer.valueOf throw NumberFormatException.
                mUserPost.setLike_num(Integer.valueOf(mUserPost.getLike_num())+1+"");
                mIUserView.postLikeSuccess(mUserPost);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }
    };

    /**
     * User handed to followUser or unFollowUser, shared by both listeners; the latest call
     * replaces it.
     */
    private User mUser;
    private SubscriberOnNextListener followUserOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIUserView) {
                mIUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserView) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                // Auto-unboxing of the Boolean payload; when it is false the user is left
                // unchanged and the view hears nothing, not even an error.
                if (isSuccess) {
                    // "1" marks the user as followed; unFollowUserOnNext writes "0" for the
                    // reverse.
                    mUser.setConcern_state("1");
                    mIUserView.followSuccess(mUser);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener unFollowUserOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIUserView) {
                mIUserView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserView) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mUser.setConcern_state("0");
                    mIUserView.unFollowSuccess(mUser);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserView) {
                mIUserView.onRequestError(e);
            }
        }
    };

    /**
     * Parameters come from getPostsParams at call time, so the view must have them ready before
     * calling.
     */
    public void getPostList() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        // A new subscriber is made even when the view is null, but in that case no request is
        // sent.
        httpSubscriber = new HttpSubscriber<HttpResult>(getListOnNext);
        if (null != mIUserView) {
            ICOKitHttpMethod.getInstance().userPostList(httpSubscriber, mIUserView.getPostsParams());
        }
    }

    public void getUserHome() {
        if (userHomeSubscriber != null) {
            userHomeSubscriber.unsubscribe();
        }
        userHomeSubscriber = new HttpSubscriber<HttpResult>(getUserHomeOnNext);
        if (null != mIUserView) {
            // Uses getUserParams, the same source followUser and unFollowUser read.
            ICOKitHttpMethod.getInstance().userHomeInfo(userHomeSubscriber, mIUserView.getUserParams());
        }
    }

    public void postLike(UserPost post) {
        // Stored before the request so the success callback updates this same post object.
        mUserPost = post;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(postLikeOnNext);
        if (null != mIUserView) {
            ICOKitHttpMethod.getInstance().postLike(httpSubscriber, mIUserView.getPostLikeParams());
        }
    }

    public void followUser(User user) {
        // Stored first so followUserOnNext can set the follow state on this object.
        mUser = user;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(followUserOnNext);
        if (null != mIUserView) {
            ICOKitHttpMethod.getInstance().followUser(httpSubscriber, mIUserView.getUserParams());
        }
    }

    public void unFollowUser(User user) {
        // Overwrites any user a pending followUser stored; that earlier request is unsubscribed
        // just below.
        mUser = user;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(unFollowUserOnNext);
        if (null != mIUserView) {
            ICOKitHttpMethod.getInstance().unFollowUser(httpSubscriber, mIUserView.getUserParams());
        }
    }
}
