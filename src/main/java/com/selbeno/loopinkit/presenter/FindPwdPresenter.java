/*
 * Runs a three-step password reset, one request per step. Step one sends the account typed in the
 * view, step two sends the email returned by step one together with a verification code, and step
 * three sends the reset token with the new password. Each step reads its input from the view's
 * single edit field through getEditStr. Before a request is sent, the previous one on the shared
 * subscriber is cancelled. Each step has its own listener, and all three pass their results to the
 * same onSuccess: an Email, a ResetPwd, or the raw HttpResult. The caller carries the email and
 * token from one step to the next.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.bean.ResetPwd;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class FindPwdPresenter extends MvpBasePresenter<IFindPwdView> {
    /**
     * One subscriber for all three steps; starting a step cancels any earlier step still in
     * flight.
     */
    HttpSubscriber httpSubscriber = null;
    /**
     * May be null; then each step only cancels and replaces the subscriber, and no request is
     * sent.
     */
    IFindPwdView mFindPwdView;

    public FindPwdPresenter(IFindPwdView findPwdView) {
        mFindPwdView = findPwdView;
    }

    /**
     * Step-one listener: forwards an Email only when status is 0 and data is non-null; otherwise
     * onNext makes no view callback.
     */
    private SubscriberOnNextListener findOneOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mFindPwdView != null) {
                if (httpResult.getStatus() == 0) {
                    if (null != httpResult.getData()) {
                        Email email = (Email) httpResult.getData();
                        mFindPwdView.onSuccess(email);
                    }
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }
    };

    /**
     * Step-two listener: same checks as step one, but the data is cast to ResetPwd.
     */
    private SubscriberOnNextListener findTwoOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mFindPwdView != null) {
                if (httpResult.getStatus() == 0) {
                    if (null != httpResult.getData()) {
                        ResetPwd resetPwd = (ResetPwd) httpResult.getData();
                        mFindPwdView.onSuccess(resetPwd);
                    }
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }
    };

    /**
     * Step-three listener: checks only the status and passes the whole HttpResult, since no typed
     * data is read.
     */
    private SubscriberOnNextListener findThreeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mFindPwdView != null) {
                if (httpResult.getStatus() == 0) {
                    mFindPwdView.onSuccess(httpResult);
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mFindPwdView) {
                mFindPwdView.onRequestError(e);
            }
        }
    };

    /**
     * Sends the text in the view's edit field as the username to the first reset endpoint.
     */
    public void findPwdOne(Context context) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(findOneOnNext);

        if (null != mFindPwdView) {
            String account = mFindPwdView.getEditStr();
            Map<String, String> params = new HashMap();

            params.put(UrlBuilder.username, account);
            HttpMethod.getInstance().findPwdOneRequest(httpSubscriber, params, "/account/resPwd_1");
        }
    }

    /**
     * The email comes from the caller, normally taken from step one's Email; the edit field now
     * holds the verification code.
     */
    public void findPwdTwo(Context context, String email) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(findTwoOnNext);

        if (null != mFindPwdView) {
            String vCode = mFindPwdView.getEditStr();
            Map<String, String> params = new HashMap();

            params.put(UrlBuilder.email, email);
            params.put(UrlBuilder.verifyCode, vCode);
            HttpMethod.getInstance().findPwdTwoRequest(httpSubscriber, params, "/account/resPwd_2");
        }
    }

    /**
     * The token comes from the caller, normally taken from step two's ResetPwd; the edit field now
     * holds the new password.
     */
    public void findPwdThree(Context context, String token) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(findThreeOnNext);

        if (null != mFindPwdView) {
            String pwd = mFindPwdView.getEditStr();

            Map<String, String> params = new HashMap();
            params.put(UrlBuilder.resetToken, token);
            params.put(UrlBuilder.password, pwd);
            HttpMethod.getInstance().findPwdThreeRequest(httpSubscriber, params, "/account/resPwd_3");
        }
    }
}
