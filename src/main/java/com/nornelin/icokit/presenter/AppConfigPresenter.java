/*
 * Loads the app configuration and the user's notice counts through ICOKitHttpMethod and hands the
 * results to the view given to the constructor. Each request wraps a SubscriberOnNextListener in
 * an HttpSubscriber; onNext casts the HttpResult data to the expected bean, and both API errors
 * and other errors go to onRequestError. Requests are sent only while the view field is non-null,
 * and every callback checks it again before use. The notice response is stored through NewMsgDao
 * before the view is told.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.interfaces.IAppConfigView;
import com.nornelin.icokit.model.bean.AppConfig;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.nornelin.icokit.network.ICOKitHttpMethod;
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

public class AppConfigPresenter extends MvpBasePresenter<IAppConfigView> {
    HttpSubscriber dataReportSubscriber;
    IAppConfigView mIAppConfigView;
    /**
     * Holds the pending config request so that the next getAppConfig can unsubscribe it before
     * starting another.
     */
    HttpSubscriber httpSubscriber = null;

    public AppConfigPresenter(IAppConfigView mIAppConfigView) {
        this.mIAppConfigView = mIAppConfigView;
    }



    public void getAppConfig(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        // Replaced even when the view is null; then nothing is sent, and the unused subscriber is
        // only kept for the next call to cancel.
        httpSubscriber=new HttpSubscriber<HttpResult>(appConfigOnNext);
        if(mIAppConfigView!=null){
            // The config endpoint is called with an empty parameter map.
            Map<String, String> params = new HashMap<>();
            ICOKitHttpMethod.getInstance().getAppConfig(httpSubscriber,params);
        }
    }



    private SubscriberOnNextListener appConfigOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIAppConfigView!=null){
                // Unchecked cast: the data is assumed to be an AppConfig.
                AppConfig data = (AppConfig) httpResult.getData();
                mIAppConfigView.onGetConfigSuccess(data);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIAppConfigView!=null){
                mIAppConfigView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if(mIAppConfigView!=null){
                mIAppConfigView.onRequestError(t);
            }
        }
    };



    public void getUserNotice(){
        // A local subscriber rather than the field, so a notice request is never cancelled by
        // getAppConfig or by a later getUserNotice.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(userNoticeOnNext);
        if(mIAppConfigView!=null) {
            Map<String, String> map = new HashMap<>();
            // The session id is added only when a user is logged in; otherwise the request goes
            // out with an empty map.
            if(UserDao.getInstance().getUser()!=null){
                 map.put(UrlBuilder.sid,UserDao.getInstance().getUser().getSid());
            }
         ICOKitHttpMethod.getInstance().userNotice(httpSubscriber,map);
        }
    }



    private SubscriberOnNextListener userNoticeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIAppConfigView != null) {
                DBMsg userNotice = (DBMsg) httpResult.getData();
                // Upsert: with no stored notice the whole server record is inserted; otherwise
                // only new_member and new_message are copied onto the stored row before it is
                // updated, so its other fields keep their local values.
                if(NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice()==null){
                    NewMsgDao.getInstance(ICOKit.getContext()).insertNewMsg(userNotice);
                }else{
                    DBMsg temp= NewMsgDao.getInstance(ICOKit.getContext()).getUserNotice();
                    temp.setNew_member(userNotice.getNew_member());
                    temp.setNew_message(userNotice.getNew_message());
                    NewMsgDao.getInstance(ICOKit.getContext()).updateUserNotice(temp);
                }
                // The view gets no payload; the new counts are available through NewMsgDao.
                mIAppConfigView.onGetUserNoticeSuccess();
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIAppConfigView != null) {
                mIAppConfigView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mIAppConfigView != null) {
                mIAppConfigView.onRequestError(t);
            }
        }
    };

    /**
     * Every callback is empty, so any result delivered to this listener is discarded.
     */
    private SubscriberOnNextListener reportOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {


        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {

        }

        @Override
        public void onOtherError(Throwable t) {
        }


    };
}
