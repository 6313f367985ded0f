/*
 * Fetches the user's red-dot notice value and forwards it to a RedDotListener. getUserNotice
 * cancels any earlier request via unSub, then sends the session id when a user is logged in; the
 * string value from the response is parsed to an int before RedDotNotice is called. Errors are
 * ignored, so a failed request leaves the listener untouched.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class RedDotPresenter extends MvpBasePresenter{
    private RedDotListener mRedDotListener;
    /**
     * Latest notice request; unSub cancels it and getUserNotice replaces it.
     */
    HttpSubscriber httpSubscriber = null;
    public RedDotPresenter(RedDotListener redDotListener){
        mRedDotListener = redDotListener;
    }

    private SubscriberOnNextListener userNoticeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mRedDotListener != null) {
                DBMsg dBMsg = (DBMsg) httpResult.getData();
                // The value arrives as text; for example "3" becomes 3 here.
                mRedDotListener.RedDotNotice(Integer.parseInt(dBMsg.getSdkEntryRedDot()));
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
        }

        @Override
        public void onOtherError(Throwable e) {
        }
    };

        public void getUserNotice(){
            unSub();

        httpSubscriber = new HttpSubscriber(userNoticeOnNext);
        if (mRedDotListener != null) {

            Map<String, String> map = new HashMap<String, String>();
            // With no logged-in user the map is sent empty rather than the request being skipped.
            if (UserDao.getInstance().getUser() != null) {
                map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            }

            ICOKitHttpMethod.getInstance().userNotice(
                    httpSubscriber,
                    map
            );
        }
    }

    public void unSub() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
    }
}
