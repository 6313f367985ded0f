/*
 * Signs a user in by account and password, quick login or Facebook token, or registers a new
 * account, then stores the result locally. All four request methods share one subscriber field and
 * one reply listener, so starting a request drops the reply of the one still in flight. On a reply
 * with status 0 and data, dealSuccess writes the user to UserDao and only then tells the view.
 * Errors go to the view and are also posted on RxBus.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.ServiceFactory;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginOrRegisterPresenter extends MvpBasePresenter<ILoginOrRegView> {

    /**
     * Null when the no-argument constructor is used; each request method then replaces the
     * subscriber but sends nothing.
     */
    ILoginOrRegView mLoginOrRegisterView;
    HttpSubscriber httpSubscriber = null;
    IUserService mIUserService;
    private Context mContext;

    public LoginOrRegisterPresenter() {
    }

    public LoginOrRegisterPresenter(ILoginOrRegView loginView) {
        mLoginOrRegisterView = loginView;
        mIUserService = ServiceFactory.instanceUserService();
    }


    /**
     * The password is MD5-hashed from its UTF-8 bytes before it is sent. If hashing throws, pwd
     * stays empty and the request is still sent.
     */
    public void login(Context context) {
        mContext = context;
        // Cancels the previous request, whichever of the four methods started it, because they all
        // reuse this field.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(subscriberOnNext);

        if (mLoginOrRegisterView != null) {
            String account = mLoginOrRegisterView.getUserAccount();
            String pwd = "";
            try {
                pwd = UrlBuilder.generateHashMD5(mLoginOrRegisterView.getUserPwd().getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.username, account);
            params.put(UrlBuilder.password, pwd);

            HttpMethod.getInstance().loginRequest(httpSubscriber, params, "/account/login");
        }
    }

    public void quickLogin(Context context) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(subscriberOnNext);

        if (mLoginOrRegisterView != null) {

            Map<String, String> params = new HashMap<>();

            // Sends an empty parameter map; what the request carries is left to quickLoginRequest.
            HttpMethod.getInstance().quickLoginRequest(httpSubscriber, params);
        }
    }

    public void register(Context context) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(subscriberOnNext);

        if (mLoginOrRegisterView != null) {
            String account = mLoginOrRegisterView.getUserAccount();
            // Unlike login, the password is sent as typed, without hashing.
            String pwd = mLoginOrRegisterView.getUserPwd();

            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.username, account);
            params.put(UrlBuilder.password, pwd);

            HttpMethod.getInstance().registerRequest(httpSubscriber, params, "/account/register");
        }
    }

    public void facebookLogin(Context context, String token) {
        mContext = context;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(subscriberOnNext);
        if (mLoginOrRegisterView != null) {

            Map<String, String> params = new HashMap<>();
            // The Facebook access token is the only parameter.
            params.put(UrlBuilder.accessToken, token);
            HttpMethod.getInstance().facebookLoginRequest(httpSubscriber, params, "/account/fblogin");
        }
    }

    private SubscriberOnNextListener subscriberOnNext = new SubscriberOnNextListener<HttpResult>() {
        public void onStart() {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestStart();
            }
        }

        public void onNext(HttpResult httpResult) {
            if (mLoginOrRegisterView != null) {
                dealSuccess(httpResult);
            }
        }

        public void onCompleted() {

        }

        // The error goes to the view and is also broadcast on RxBus, so other screens can react.
        public void onApiError(ApiException e) {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestError(e);
                RxBus.getInstance().postApiException(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestError(e);
                RxBus.getInstance().postThrowable(e);
            }
        }

    };

    /**
     * Acts only when status is 0 and data is present. Otherwise nothing happens and the view gets
     * no success or error call.
     */
    private void dealSuccess(HttpResult httpResult) {
        if (httpResult.getStatus() == 0 && httpResult.getData() != null) {

            // For these two host packages, clears the legacy user id that
            // QuickUpdatePresenter.oldUserUpdate reads. Once it is cleared, that migration no
            // longer sends a request.
            if (mContext.getPackageName().equals("com.selbeno.threeswordsmen") ||
                    mContext.getPackageName().equals("com.selbeno.dosat2")) {
                SharedPreferences preferences = new SecurePreferences(mContext);
                SharedPreferences.Editor editor = preferences.edit();
                String userId = preferences.getString("com.selbeno.gamesdk.pref.userid", "");
                if (!TextUtils.isEmpty(userId)) {
                    editor.putString("com.selbeno.gamesdk.pref.userid", "");
                    editor.commit();
                }
            }


            LoopinUser mLoopinUser = (LoopinUser) httpResult.getData();
            // Offset of the local clock from the server clock. For example, local 1000500 minus
            // server 1000000 gives "500". It is saved only when a new user is inserted; the update
            // branch leaves the stored value unchanged.
            final long serverTime = httpResult.getTime();
            long currentTime = System.currentTimeMillis();
            String timeDiff = String.valueOf(currentTime - serverTime);

            String account;

            // Falls back to the email as the account name when the username is empty.
            if (!TextUtils.isEmpty(mLoopinUser.getUser().getUsername())) {
                account = mLoopinUser.getUser().getUsername();
            } else {
                account = mLoopinUser.getUser().getEmail();
            }

            // Uids are compared as strings. A matching stored user is updated in place and marked
            // logged in; otherwise a new row is inserted.
            if (UserDao.getInstance().getUser() != null &&
                    UserDao.getInstance().getUser().getUid().equals("" + mLoopinUser.getUser().getUid())) {

                DBUser tempUser = UserDao.getInstance().getUser();
                tempUser.setAvatar(mLoopinUser.getUser().getAvatar());
                tempUser.setNickName(mLoopinUser.getUser().getNickname());
                tempUser.setUserName(mLoopinUser.getUser().getUsername());
                tempUser.setAreaId(mLoopinUser.getUser().getArea());
                tempUser.setGender(mLoopinUser.getUser().getGender());
                tempUser.setEmail(mLoopinUser.getUser().getEmail());
                tempUser.setLevel(String.valueOf(mLoopinUser.getUser().getLevel()));
                tempUser.setSid(mLoopinUser.getSid());
                tempUser.setIsLogin(true);

                UserDao.getInstance().updateUser(tempUser);
            } else {
                //no stored user with this uid, insert a new one
                DBUser user = new DBUser(mLoopinUser.getUser().getUid() + "", mLoopinUser.getSid(), account,
                        mLoopinUser.getUser().getNickname(), mLoopinUser.getUser().getAvatar(),
                        mLoopinUser.getUser().getEmail(), mLoopinUser.getUser().getGender(),
                        mLoopinUser.getUser().getBirthday(), mLoopinUser.getUser().getArea(),
                        String.valueOf(mLoopinUser.getUser().getLevel()), timeDiff, true);

                UserDao.getInstance().insertUser(user);
            }

            // The view is notified only after the user has been written to UserDao.
            mLoginOrRegisterView.loginOrRegisterSuccess(mLoopinUser);

        }
    }
}
