/*
 * Loads one more page of search results for guilds, games or users and passes the raw HttpResult
 * to an ISearchMoreView. getListData cancels the previous page request, builds one parameter map
 * and picks the endpoint from searchType. Every branch uses the same getListOnNext callbacks, so
 * the view gets onGetDataComplete whatever kind was searched and must interpret the data itself.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.ISearchMoreView;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.view.fragment.SearchFragment;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class SearchMorePresenter extends MvpBasePresenter<ISearchMoreView> {

    ISearchMoreView mISearchMoreView;
    /**
     * Only one page request is live at a time; each getListData replaces it, so when calls overlap
     * only the newest response reaches the view.
     */
    HttpSubscriber httpSubscriber = null;

    public SearchMorePresenter(ISearchMoreView searchMoreView) {
        mISearchMoreView = searchMoreView;
    }

    private SubscriberOnNextListener getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mISearchMoreView != null) {
                mISearchMoreView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mISearchMoreView != null) {
                mISearchMoreView.onGetDataComplete(httpResult);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mISearchMoreView != null) {
                mISearchMoreView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mISearchMoreView != null) {
                mISearchMoreView.onRequestError(e);
            }
        }
    };

    /**
     * searchType 1 means guilds, 2 means games, and any other value falls back to users; the context
     * argument is not used.
     */
    public void getListData(final Context context, int searchType, String keyWord, int page) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(getListOnNext);
        // With no view attached the subscriber is still replaced but no request is sent.
        if (mISearchMoreView != null) {
            Map<String, String> params = new HashMap<String,String>();
            params.put(UrlBuilder.keyword,keyWord);
            // The page number is sent as text, so page 2 becomes "2".
            params.put(UrlBuilder.page,page+"");
            // The session id is added only for a logged-in user; anonymous searches still go out
            // without it.
            if (UserDao.getInstance().getUser() !=null){
                params.put(UrlBuilder.sid,UserDao.getInstance().getUser().getSid());
            }
            if (searchType == SearchFragment.SEARCH_GUILD) {
                ICOKitHttpMethod.getInstance().getGuildMore(
                        httpSubscriber,params
                );
            } else if (searchType == SearchFragment.SEARCH_GAME) {
                ICOKitHttpMethod.getInstance().getGameMore(
                        httpSubscriber,params
                );
            } else {
                ICOKitHttpMethod.getInstance().getUserMore(
                        httpSubscriber,params
                );
            }

        }
    }

}
