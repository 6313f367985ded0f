/*
 * Changes the password. changePwd sends the view's params through HttpMethod. On a true result,
 * the listener marks the stored user as logged out and saves that before telling the view, so the
 * persisted state already shows logged out when the view reacts.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IChangePwdView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

public class ChangePwdPresenter extends MvpBasePresenter<IChangePwdView> {

    IChangePwdView mIChangePwdView;
    HttpSubscriber httpSubscriber = null;

    public ChangePwdPresenter(IChangePwdView iChangePwdView) {
        mIChangePwdView = iChangePwdView;
    }

    public void changePwd(){
        if(httpSubscriber!=null){
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(changePwdOnNext);
        // The previous subscriber is replaced even when no view exists, but the request is sent
        // only with a view.
        if(mIChangePwdView!=null){
            HttpMethod.getInstance().userChangePwd(httpSubscriber, mIChangePwdView.getParams());
        }
    }

    private SubscriberOnNextListener changePwdOnNext = new SubscriberOnNextListener<HttpResult>() {

        @Override
        public void onStart() {
            if(mIChangePwdView!=null){
                mIChangePwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIChangePwdView!=null){
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess){
                    // A stored user must exist at this point, because getUser's result is used
                    // without a null check.
                    DBUser dbUser = UserDao.getInstance().getUser();
                    dbUser.setIsLogin(false);
                    // The update is saved before onChangeSuccess, so anything the view does next
                    // reads the logged-out flag.
                    UserDao.getInstance().updateUser(dbUser);
                    mIChangePwdView.onChangeSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {

            if(mIChangePwdView!=null){
                mIChangePwdView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIChangePwdView!=null){
                mIChangePwdView.onRequestError(e);
            }
        }
    };
}
