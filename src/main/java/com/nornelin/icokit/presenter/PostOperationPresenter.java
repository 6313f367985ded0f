/*
 * Sends one-shot post and follow actions for the current user: delete a post, unfollow a game,
 * follow a user, set a group on top, and pin or unpin a post. Each public method cancels whatever
 * request the shared subscriber still holds and builds a parameter map from the user's sid plus
 * one id. It then hands both to the matching ICOKitHttpMethod call. Each listener calls
 * onRequestStart when its request begins and reports success with a tag naming the operation. Both
 * kinds of error go to onRequestError. Only one of these operations can be pending at a time.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IPublishVIew;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class PostOperationPresenter extends MvpBasePresenter<IPublishVIew> {
    IPublishVIew mIPublishVIew;
    /**
     * All six operations share this one field. Starting any of them cancels whichever earlier one
     * is still waiting, even if it was a different kind.
     */
    HttpSubscriber httpSubscriber = null;

    public PostOperationPresenter(IPublishVIew iPublishVIew) {
        mIPublishVIew = iPublishVIew;
    }

    /**
     * Every success listener here calls the same onSuccess, and the tag string is the only way the
     * view can tell which operation finished. The data in the response is not examined.
     */
    private SubscriberOnNextListener deletePostOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onSuccess("deletePost");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void deletePosted(Context context, String topicId) {
        // The earlier request is cancelled before any check below. A call that ends up sending
        // nothing still stops a request that is already in flight.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(deletePostOnNext);

        // Nothing is sent without a view or a current user, because the sid is taken from that
        // user.
        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            // Each request carries exactly two entries: the user's sid and one id whose key names
            // its kind.
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put(UrlBuilder.topicId, topicId);
            ICOKitHttpMethod.getInstance().deletePost(httpSubscriber, params);
        }
    }

    private SubscriberOnNextListener unFollowOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                // Tag for a finished unfollow. The view must match this exact string.
                mIPublishVIew.onSuccess("unFollow");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void unFollowGame(Context context, String gameId) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        // This replaces any pending delete, follow or pin request in the shared field.
        httpSubscriber = new HttpSubscriber<HttpResult>(unFollowOnNext);

        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            // The game id goes under the gameId key, and no other game data is sent.
            params.put(UrlBuilder.gameId, gameId);
            ICOKitHttpMethod.getInstance().unFollowGame(httpSubscriber, params);
        }
    }

    private SubscriberOnNextListener followUserOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                // This tag differs from "unFollow" only in its operation, and the view tells the
                // two apart by name.
                mIPublishVIew.onSuccess("followUser");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void followUser(Context context, String mid) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(followUserOnNext);

        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            // The mid argument is sent under the uid key.
            params.put(UrlBuilder.uid, mid);
            ICOKitHttpMethod.getInstance().followUser(httpSubscriber, params);
        }
    }

    private SubscriberOnNextListener setGuildTopOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                // Tag for a finished set-top. It reports the same way whatever group was sent.
                mIPublishVIew.onSuccess("setGuildTop");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void setGuildTop(Context context, String groupId) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(setGuildTopOnNext);

        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            // The group id is the only data sent beyond the sid.
            params.put(UrlBuilder.groupId, groupId);
            ICOKitHttpMethod.getInstance().setGuildTop(httpSubscriber, params);
        }
    }

    private SubscriberOnNextListener fixTopPostedOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                // Tag for a finished pin, distinct from "unfixTopPosted" below.
                mIPublishVIew.onSuccess("fixTopPosted");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void fixTopPosted(Context context, String topicId) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(fixTopPostedOnNext);

        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put(UrlBuilder.topicId, topicId);
            // Pinning and unpinning send the same keys and differ only in which ICOKitHttpMethod
            // call they make.
            ICOKitHttpMethod.getInstance().fixTopPosted(httpSubscriber, params);
        }
    }

    private SubscriberOnNextListener unfixTopPostedOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                // Tag for a finished unpin. Like the others, the response body is ignored.
                mIPublishVIew.onSuccess("unfixTopPosted");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null)
                mIPublishVIew.onRequestError(e);
        }
    };

    public void unfixTopPosted(Context context, String topicId) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(unfixTopPostedOnNext);

        if (mIPublishVIew != null && UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put(UrlBuilder.topicId, topicId);
            // Because the subscriber is shared, sending an unpin right after a pin cancels the
            // pin's callback if the pin has not yet finished.
            ICOKitHttpMethod.getInstance().unfixTopPosted(httpSubscriber, params);
        }
    }
}
