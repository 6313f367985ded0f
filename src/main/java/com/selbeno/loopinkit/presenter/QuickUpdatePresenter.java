/*
 * Moves accounts from an older SDK to the current one through two independent server calls.
 * quickUpdate reads a guest record from an old file, and oldUserUpdate reads an old user id from
 * SecurePreferences. Each call has its own subscriber, and its listener unsubscribes it after any
 * reply or error. The guest path only sets a flag and deletes the file. The old-user path clears
 * the stored id and saves the returned user to UserDao, the same way login does.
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
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickUpdatePresenter extends MvpBasePresenter {

    /**
     * Separate subscribers let the guest and old-user migrations run at the same time without
     * cancelling each other.
     */
    HttpSubscriber quickHttpSubscriber = null;
    HttpSubscriber oldHttpSubscriber = null;
    private Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private byte[] sKey;
    /**
     * True when there is no guest record or the server confirmed the guest migration. It stays
     * false while the request is pending and after any failure.
     */
    private boolean isQuickUpdate = false;

    public QuickUpdatePresenter(Context context) {
        mContext = context;
        preferences = new SecurePreferences(mContext);
        editor = preferences.edit();
    }

    public boolean getIsUpdate() {
        return isQuickUpdate;
    }

    /**
     * The guest record is JSON with "username" and "userid". If a key is missing, getString
     * throws; the exception is caught and logged, no request is sent and the flag stays false.
     */
    public void quickUpdate() {
        try {
            String quickStr = Utils.getStringFromOldFile(mContext.getPackageName(), "guest.sdk");
            if (!TextUtils.isEmpty(quickStr)) {
                JSONObject jsonObject = new JSONObject(quickStr);
                String userName = jsonObject.getString("username");
                String userId = jsonObject.getString("userid");

                quickHttpSubscriber = new HttpSubscriber(quickUpdateOnNext);

                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", userName);

                HttpMethod.getInstance().quickUpdate(quickHttpSubscriber, params);
            } else {
                // With no guest record there is nothing to migrate, so the guest migration counts
                // as done.
                isQuickUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void oldUserUpdate() {
        // This is the key that LoginOrRegisterPresenter.dealSuccess and this class's dealSuccess
        // clear. An empty value means there is nothing to migrate and no request is sent.
        String userId = preferences.getString("com.selbeno.gamesdk.pref.userid", "");
        if (!TextUtils.isEmpty(userId)) {
            oldHttpSubscriber = new HttpSubscriber(oldUserUpdateOnNext);
            Map<String, String> params = new HashMap<>();
            params.put("userid", userId);
            HttpMethod.getInstance().oldUserUpdate(oldHttpSubscriber, params);
        }
    }

    private SubscriberOnNextListener quickUpdateOnNext = new SubscriberOnNextListener<HttpResult>() {
        public void onStart() {

        }

        public void onNext(HttpResult httpResult) {
            // The server's answer is a Boolean. Only true sets the flag and removes the guest
            // file; false leaves both, so a later call retries.
            Boolean isUpdate = (Boolean) httpResult.getData();
            if (isUpdate) {
                isQuickUpdate = true;
                Utils.deleteFile(mContext.getPackageName(), "guest.sdk");
            }
            // The subscriber is released after each outcome, reply or error, so each request runs
            // only once.
            if (quickHttpSubscriber != null) {
                quickHttpSubscriber.unSubscribe();
            }

        }

        public void onCompleted() { }

        public void onApiError(ApiException e) {
            if (quickHttpSubscriber != null) {
                quickHttpSubscriber.unSubscribe();
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (quickHttpSubscriber != null) {
                quickHttpSubscriber.unSubscribe();
            }
        }
    };

    private SubscriberOnNextListener oldUserUpdateOnNext = new SubscriberOnNextListener<HttpResult>() {
        public void onStart() {

        }

        public void onNext(HttpResult httpResult) {
            // The reply is processed before the subscriber is released.
            dealSuccess(httpResult);
            if (oldHttpSubscriber != null) {
                oldHttpSubscriber.unSubscribe();
            }
        }

        public void onCompleted() { }

        public void onApiError(ApiException e) {
            if (oldHttpSubscriber != null) {
                oldHttpSubscriber.unSubscribe();
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (oldHttpSubscriber != null) {
                oldHttpSubscriber.unSubscribe();
            }
        }
    };

    /**
     * Runs only when status is 0 and data is present. It stores the user like the login flow does
     * but notifies no view.
     */
    private void dealSuccess(HttpResult httpResult) {
        if (httpResult.getStatus() == 0 && httpResult.getData() != null) {
            // Clears the old id first, so a later oldUserUpdate call finds it empty and does not
            // migrate again.
            editor.putString("com.selbeno.gamesdk.pref.userid", "");
            editor.commit();

            LoopinUser mLoopinUser = (LoopinUser) httpResult.getData();
            final long serverTime = httpResult.getTime();
            long currentTime = System.currentTimeMillis();
            // Local clock minus server time, stored only on the insert branch.
            String timeDiff = String.valueOf(currentTime - serverTime);

            String account;

            if (!TextUtils.isEmpty(mLoopinUser.getUser().getUsername())) {
                account = mLoopinUser.getUser().getUsername();
            } else {
                account = mLoopinUser.getUser().getEmail();
            }

            // Uids are compared as strings. A matching stored user is refreshed and marked logged
            // in; otherwise a new row is inserted with the account name chosen above.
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
        }
    }
}
