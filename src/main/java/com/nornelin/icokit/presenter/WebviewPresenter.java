/*
 * Backs a web-view screen that posts comments, follows a game, binds a Facebook account and logs
 * in through Facebook. Every request method cancels the shared httpSubscriber, wraps a listener
 * field in a new one and sends the request only while the view is set. Most listeners forward a
 * cast payload or a success flag to the view. The Facebook login goes through the loopinkit
 * HttpMethod rather than ICOKitHttpMethod. Its success path, dealSuccess, saves the session in
 * UserDao before telling the view. Comment, follow-game and bind use ICOKitHttpMethod; all errors
 * go to onRequestError.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nornelin.icokit.interfaces.IWebView;
import com.nornelin.icokit.model.bean.PostComment;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: WebviewPresenter
 */
public class WebviewPresenter extends MvpBasePresenter<IWebView> {

    IWebView mIWebView;
    /**
     * One slot for all four requests, so only the most recent request's listener receives its
     * result.
     */
    HttpSubscriber httpSubscriber = null;

    public WebviewPresenter(IWebView iWebView){
        this.mIWebView = iWebView;
    }

    private SubscriberOnNextListener commentOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIWebView) {
                mIWebView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIWebView) {
                // The payload is cast to PostComment and passed on even if it is null.
                PostComment postComment = (PostComment) httpResult.getData();
                mIWebView.onPostCommentSuccess(postComment);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener followGameOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIWebView) {
                mIWebView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIWebView) {
                // Auto-unboxing; a false result tells the view nothing.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIWebView.followGameSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener bindFBOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIWebView) {
                mIWebView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIWebView) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIWebView.bindFBSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener fbLoginOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIWebView) {
                mIWebView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIWebView) {
                // All login work, including saving the user locally, is done in dealSuccess, and
                // the view is notified only from there.
                dealSuccess(httpResult);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIWebView) {
                mIWebView.onRequestError(e);
            }
        }
    };

    private Context mContext;
    /**
     * Does nothing, and so never tells the view, unless the status is 0 and the data is present.
     * It computes the clock offset, picks the account name and then updates or inserts the local
     * user.
     */
    private void dealSuccess(HttpResult result) {
        if (result.getStatus() == 0 && result.getData() != null) {
            LoopinUser mLoopinUser = (LoopinUser) result.getData();

            long serverTime = result.getTime();
            long systemTime = System.currentTimeMillis();
            // Local clock minus server time, e.g. a local 1000500 and a server 1000000 give "500";
            // it is saved only when a new DBUser is inserted.
            String diff = String.valueOf(systemTime - serverTime);

            String account;
            // Uses the username when it is non-empty; otherwise the email becomes the account
            // name.
            if (!TextUtils.isEmpty(mLoopinUser.getUser().getUsername())) {
                account = mLoopinUser.getUser().getUsername();
            } else {
                account = mLoopinUser.getUser().getEmail();
            }

            // The stored uid is a string, so the numeric uid is turned into one before comparing.
            if (UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().getUid().equals("" + mLoopinUser.getUser().getUid())) {
                DBUser tempUser = UserDao.getInstance().getUser();
                // A known user only gets the new sid and login flag; the stored profile fields and
                // clock offset keep their old values.
                tempUser.setSid(mLoopinUser.getSid());
                tempUser.setIsLogin(true);
                UserDao.getInstance().updateUser(tempUser);
            } else {
                // Otherwise a full record is built from the server profile, with the level turned
                // into a string and isLogin set to true.
                DBUser user = new DBUser(mLoopinUser.getUser().getUid() + "", mLoopinUser.getSid(), account,
                        mLoopinUser.getUser().getNickname(),mLoopinUser.getUser().getAvatar(),
                        mLoopinUser.getUser().getEmail(),
                        mLoopinUser.getUser().getGender() ,
                        mLoopinUser.getUser().getBirthday(),
                        mLoopinUser.getUser().getArea(),
                        String.valueOf(mLoopinUser.getUser().getLevel()),diff,true);
                UserDao.getInstance().insertUser(user);
            }
            // Runs after the database write, so the view can read the saved user.
            mIWebView.loginOrRegisterSuccess(mLoopinUser);

        }

    }

    public void postComment() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(commentOnNext);
        if (null != mIWebView) {
            ICOKitHttpMethod.getInstance().postComment(httpSubscriber, mIWebView.getCommentParams());
        }
    }

    public void followGame() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(followGameOnNext);
        if (null != mIWebView) {
            ICOKitHttpMethod.getInstance().followGame(httpSubscriber, mIWebView.getFollowGameParams());
        }
    }

    /**
     * Sends the Facebook token under "accessToken", plus the stored session id under
     * UrlBuilder.sid when a local user exists; without one, the request is sent without a sid.
     */
    public void bindFB(Context context, String token) {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(bindFBOnNext);
        if (null != mIWebView) {
            Map<String, String> map = new HashMap<String, String>();
            if (UserDao.getInstance().getUser() != null) {
                map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            }
            map.put("accessToken", token);
            ICOKitHttpMethod.getInstance().bindFB(httpSubscriber, map);
        }
    }

    /**
     * Unlike bindFB, this sends no session id: only the token under UrlBuilder.accessToken is
     * posted.
     */
    public void facebookLogin(Context context, String token) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(fbLoginOnNext);
        if (null != mIWebView) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(UrlBuilder.accessToken, token);
            // Posts to the "/account/fblogin" path through the loopinkit HttpMethod singleton, not
            // ICOKitHttpMethod.
            HttpMethod.getInstance().facebookLoginRequest(httpSubscriber, map, "/account/fblogin");
        }
    }
}
