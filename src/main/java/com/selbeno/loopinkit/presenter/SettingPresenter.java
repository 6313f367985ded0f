/*
 * Fetches the current account's profile from the server using the stored session id, and copies it
 * into the local user table. getUserInfo sends the request through HttpMethod with userInfoOnNext
 * as the listener. A successful reply goes to dealSuccess, which updates the stored row when the
 * uid matches or inserts a new one, records an AppsFlyer login event and then tells the view. API
 * errors go to the view and to RxBus, and status 30007 also clears the stored login flag. mContext
 * is set only in getUserInfo, so appsflyerLogin relies on that call having run first.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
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
import com.selbeno.loopinkit.view.interfaces.ISettingDialogView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter extends MvpBasePresenter<ISettingDialogView> {

    /**
     * Kept separately from the base presenter's attached view, and every callback checks it for
     * null before using it.
     */
    ISettingDialogView mISettingDialogView;
    protected IUserService userService;
    private Context mContext;
    /**
     * Subscriber of the latest user-info request; each getUserInfo call unsubscribes it and then
     * replaces it.
     */
    HttpSubscriber httpSubscriber = null;

    public SettingPresenter(ISettingDialogView mISettingDialogView) {
        this.mISettingDialogView = mISettingDialogView;
        userService = ServiceFactory.instanceUserService();
    }

    /**
     * appsflyer 登录成功上传事件
     * @param uid 用户uid
     */
    private void appsflyerLogin(String uid) {
        Map<String, Object> afValue = new HashMap<>();
        afValue.put("af_content_id", uid);
        afValue.put("af_content_type", "in_app_login");
        // mContext comes from getUserInfo, which starts the only request whose success leads here.
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", afValue);
    }

    /**
     * 用户信息回调
     */
    private SubscriberOnNextListener userInfoOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mISettingDialogView != null) {
                mISettingDialogView.onRequestStart();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mISettingDialogView != null) {
                dealSuccess(httpResult);
            }
        }
        @Override
        public void onApiError(ApiException e) {
            if (mISettingDialogView != null) {
                mISettingDialogView.onRequestError(e);
                // For status 30007 the stored row is kept, including its sid, but is marked as
                // logged out.
                if (e.getStatus() == 30007){
                    if (UserDao.getInstance().getUser() != null) {
                        DBUser user = UserDao.getInstance().getUser();
                        user.setIsLogin(false);
                        UserDao.getInstance().updateUser(user);
                    }
                }
                // After the view is told, the exception is also posted on RxBus for listeners
                // elsewhere.
                RxBus.getInstance().postApiException(e);

            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mISettingDialogView != null) {
                mISettingDialogView.onRequestError(e);
            }
        }


    };

    /**
     * 登录成功处理请求回来的数据
     *
     * @param httpResult
     */
    private void dealSuccess(HttpResult httpResult) {
        // Only status 0 with non-null data counts as success; any other reply is dropped and the
        // view gets no callback.
        if (httpResult.getStatus() == 0) {
            if (httpResult.getData() != null) {
                LoopinUser.MUser user = (LoopinUser.MUser) httpResult.getData();
                long netTime = httpResult.getTime();
                // Offset of the device clock from the server time; for example, a local 1000500
                // and a server 1000000 give 500. It is stored only when a new row is inserted.
                long deviationTime = System.currentTimeMillis() - netTime;
                String username;
                // The name falls back to the email when the username is empty or null, but this
                // value is used only for a newly inserted row.
                if (!TextUtils.isEmpty(user.getUsername())) {
                    username = user.getUsername();
                } else {
                    username = user.getEmail();
                }

                // The reply carries no sid, so the one already stored is carried over to the
                // updated or new row.
                String sid = "";
                if (UserDao.getInstance().getUser() != null) {
                    sid = UserDao.getInstance().getUser().getSid();
                }
                // The existing row is updated in place only when its uid equals the reply's uid as
                // text, for example stored "42" and reply uid 42; otherwise a new row is inserted.
                if (UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().getUid().equals("" + user.getUid())) {
                    DBUser updateUser = UserDao.getInstance().getUser();
                    updateUser.setAvatar(user.getAvatar());
                    updateUser.setNickName(user.getNickname());
                    updateUser.setUserName(user.getUsername());
                    updateUser.setAreaId(user.getArea());
                    updateUser.setGender(user.getGender());
                    updateUser.setEmail(user.getEmail());
                    updateUser.setLevel(user.getLevel() + "");
                    updateUser.setSid(sid);
                    updateUser.setIsLogin(true);
                    UserDao.getInstance().updateUser(updateUser);
                } else {
                    DBUser addUser = new DBUser(user.getUid() + "", sid,
                            username, user.getNickname(), user.getAvatar(),
                            user.getEmail(),
                            user.getGender(), user.getBirthday(),
                            user.getArea(), user.getLevel() + "", deviationTime + "", true);

                    UserDao.getInstance().insertUser(addUser);
                }
                //appsflyerLogin 上传的uid
                appsflyerLogin(user.getUid() + "");
                // The database is written before the view is notified of success.
                mISettingDialogView.getUserSuccess();
            }
        }
    }

    /**
     * 获取用户信息
     *
     * @param context context
     */
    public void getUserInfo(Context context) {
        mContext = context;
        // Unsubscribing the previous subscriber means only the newest request can deliver
        // callbacks.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(userInfoOnNext);
        if (mISettingDialogView != null) {
            // With no stored user, the request is sent with an empty sid.
            String sid = "";
            if (UserDao.getInstance().getUser() != null) {
                sid = UserDao.getInstance().getUser().getSid();
            }
            Map<String, String> param = new HashMap<>();
            param.put(UrlBuilder.sid, sid);
            HttpMethod.getInstance().getUserInfo(httpSubscriber, param, "/account/userinfo");
        }
    }

    //发送sid
    public void postSid(){
        // Nothing is posted when no user is stored.
        if (UserDao.getInstance().getUser() != null) {
            RxBus.getInstance().post(UserDao.getInstance().getUser().getSid());
        }
    }

}
