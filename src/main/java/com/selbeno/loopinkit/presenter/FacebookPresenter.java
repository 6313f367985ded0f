/*
 * Runs the two Facebook sign-in requests: fetching a login URL for an IFacebookUrlView, and
 * exchanging a Facebook access token for a Loopin session for an ILoginOrRegView. Each public
 * request first unsubscribes whatever request the shared httpSubscriber still holds, then wraps
 * one of two listeners, so only the latest request reports back. The constructor used decides
 * which view is attached, and every listener checks for its view before forwarding. A successful
 * login flows through dealSuccess, which saves the user with UserDao before telling the view.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IFacebookUrlView;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class FacebookPresenter extends MvpBasePresenter {
    /**
     * Shared by facebookLogin and getFacebookUrl; starting either request cancels the other's
     * pending result.
     */
    HttpSubscriber httpSubscriber = null;
    /**
     * Set only by facebookLogin; dealSuccess reads it, so a login result is handled only after
     * facebookLogin has supplied a context.
     */
    private Context mContext;
    /**
     * Only one of the two views is set, by the matching constructor; the no-argument constructor
     * leaves both null.
     */
    IFacebookUrlView mIFacebookUrlView;
    ILoginOrRegView mLoginOrRegisterView;

    /**
     * Callbacks for the URL request; the result data is cast to FacebookUrl without checking the
     * status field.
     */
    private SubscriberOnNextListener getUrlOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIFacebookUrlView) {
                mIFacebookUrlView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIFacebookUrlView != null) {
                FacebookUrl facebookUrl = (FacebookUrl) httpResult.getData();

                mIFacebookUrlView.getFacebookUrlSuccess(facebookUrl);
                LLogger.i("facebookUrl: " + facebookUrl.getUrl());
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIFacebookUrlView) {
                mIFacebookUrlView.onRequestError(e);
            }
            // The toast is shown even when no URL view is attached, unlike the other error paths.
            ToastUtil.getInstance(Loopin.getContext()).showToast(e.getMessage());
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIFacebookUrlView) {
                mIFacebookUrlView.onRequestError(e);
            }
        }
    };

    /**
     * Callbacks for the token login; errors go to the view and are also posted on RxBus, but only
     * while a login view is attached.
     */
    private SubscriberOnNextListener subscriberOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mLoginOrRegisterView) {
                mLoginOrRegisterView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mLoginOrRegisterView != null) {
                dealSuccess(httpResult);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mLoginOrRegisterView) {
                mLoginOrRegisterView.onRequestError(e);
                RxBus.getInstance().postApiException(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mLoginOrRegisterView) {
                mLoginOrRegisterView.onRequestError(e);
                RxBus.getInstance().postThrowable(e);
            }
        }
    };

    public FacebookPresenter(ILoginOrRegView loginView) {
        mLoginOrRegisterView = loginView;
    }

    public FacebookPresenter(IFacebookUrlView iFacebookUrlView) {
        mIFacebookUrlView = iFacebookUrlView;
    }

    public FacebookPresenter() {
    }

    /**
     * Acts only when status is 0 and data is non-null; any other result produces no view callback.
     * For two specific host package names, a stored user id in SecurePreferences is blanked before
     * the new user is saved.
     */
    private void dealSuccess(HttpResult httpResult) {
        if (httpResult.getStatus() == 0) {
            if (null != httpResult.getData()) {
                if (mContext.getPackageName().equals("com.selbeno.threeswordsmen")
                        || mContext.getPackageName().equals("com.selbeno.dosat2")) {
                    SharedPreferences mSharedPreferencesApp = new SecurePreferences(mContext);
                    SharedPreferences.Editor editor = mSharedPreferencesApp.edit();
                    String SHARE_USER_ID = "com.selbeno.gamesdk.pref.userid";
                    if (!TextUtils.isEmpty(mSharedPreferencesApp.getString(SHARE_USER_ID, ""))){
                        editor.putString("com.selbeno.gamesdk.pref.userid", "");
                        editor.commit();
                    }
                }

                LoopinUser mLoopinUser = (LoopinUser) httpResult.getData();
                long serverTime = httpResult.getTime();
                // Local clock minus server time, kept as a decimal string; for example, local
                // 1000500 and server 1000000 give "500".
                String timeDiff = "" + (System.currentTimeMillis() - serverTime);
                String account;
                // Prefers the username and falls back to the email when the username is null or
                // empty.
                if (!TextUtils.isEmpty(mLoopinUser.getUser().getUsername())) {
                    account = mLoopinUser.getUser().getUsername();
                } else {
                    account = mLoopinUser.getUser().getEmail();
                }

                DBUser user = new DBUser("" + mLoopinUser.getUser().getUid(), mLoopinUser.getSid(), account,
                        mLoopinUser.getUser().getNickname(), mLoopinUser.getUser().getAvatar(), mLoopinUser.getUser().getEmail(),
                        mLoopinUser.getUser().getGender(), mLoopinUser.getUser().getBirthday(), mLoopinUser.getUser().getArea(),
                        mLoopinUser.getUser().getLevel() + "", timeDiff, true);
                // The user is persisted before the view is notified, so the view can read it from
                // UserDao.
                UserDao.getInstance().insertUser(user);
                mLoginOrRegisterView.loginOrRegisterSuccess(mLoopinUser);
            }
        }
    }

    /**
     * The previous request is cancelled even when no login view is attached, but the token is only
     * sent when one is.
     */
    public void facebookLogin(Context context, String token) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(subscriberOnNext);

        if (mLoginOrRegisterView != null) {
            Map<String, String> params = new HashMap();

            params.put(UrlBuilder.accessToken, token);
            HttpMethod.getInstance().facebookLoginRequest(httpSubscriber, params, "/account/fblogin");
        }
    }

    public void getFacebookUrl() {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(getUrlOnNext);
        Map<String, String> params = new HashMap();
        // Sends an empty parameter map; the response is handled by getUrlOnNext.
        HttpMethod.getInstance().getFacebookRequest(httpSubscriber, params, "/fblogin");
    }

}
