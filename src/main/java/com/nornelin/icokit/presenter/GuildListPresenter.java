/*
 * Loads the guild list and runs keyword searches for an IGuildListView. Both requests share
 * httpSubscriber, so a search cancels a pending list load, and the other way round. A search posts
 * its key on the RxBus, sends the sid of a logged-in user plus the keyword through
 * getDiscoverySearch, and posts the DiscoverySearch result on the bus after giving it to the view.
 * A list load sends the view's getParams map unchanged and reads the payload as
 * RecommendList.GroupList items.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IGuildListView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.RecommendList;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * guild list
 */
public class GuildListPresenter extends MvpBasePresenter<IGuildListView> {
    IGuildListView mIGuildListView;
    HttpSubscriber httpSubscriber = null;

    public GuildListPresenter(IGuildListView IGuildListView) {
        mIGuildListView = IGuildListView;
    }

    //获取列表数据
    public void getGuildList() {
        // Unsubscribe any pending request, search included, before starting the list load.
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(getListOnNext);
        if (mIGuildListView != null) {
            // The view's parameter map is passed as is; no sid is added here.
            ICOKitHttpMethod.getInstance().getGroupList(httpSubscriber, mIGuildListView.getParams());
        }
    }

    //搜索
    public void getSearchData(Context context) {
        if (httpSubscriber != null)
            httpSubscriber.unSubscribe();
        httpSubscriber = new HttpSubscriber<>(getSearchOnNext);
        if (mIGuildListView != null) {
            // The key goes on the bus before the request, so bus listeners see it even if the
            // search fails.
            RxBus.getInstance().post(mIGuildListView.getSearchKey());
            Map<String, String> params = new HashMap<>();
            if (UserDao.getInstance().getUser() != null)
                params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put("keyword", mIGuildListView.getSearchKey());
            ICOKitHttpMethod.getInstance().getDiscoverySearch(httpSubscriber, params);
        }
    }

    /*
     * 获取数据回调
     * */
    private SubscriberOnNextListener<HttpResult> getListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIGuildListView != null) {
                mIGuildListView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIGuildListView != null) {
                // Unchecked cast: a wrong element type only fails when the view reads the items.
                List<RecommendList.GroupList> list = (List<RecommendList.GroupList>) httpResult.getData();
                mIGuildListView.onListSuccess(list);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIGuildListView != null) {
                mIGuildListView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            // List loads report every failure type to the view.
            if (mIGuildListView != null) {
                mIGuildListView.onRequestError(e);
            }
        }
    };

    /*
   * 搜索回调
   * */
    private SubscriberOnNextListener<HttpResult> getSearchOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIGuildListView != null) {
                mIGuildListView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIGuildListView != null) {
                DiscoverySearch search = (DiscoverySearch) httpResult.getData();
                mIGuildListView.getSearch(search);
                // Posting the result after the view callback lets bus subscribers pair it with the
                // key posted earlier.
                RxBus.getInstance().post(search);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIGuildListView != null) {
                mIGuildListView.onRequestError(e);
            }
        }

        // For searches, failures other than API errors are not passed to the view.
        @Override
        public void onOtherError(Throwable e) {
        }
    };
}
