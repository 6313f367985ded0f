/*
 * Loads the discovery screen's recommend list, runs keyword searches, fetches a game's server list
 * and saves guild settings, and sends each reply back to the IRecommendView given to the
 * constructor. Each of the four request methods first unsubscribes whatever httpSubscriber holds,
 * then wraps one listener field in a new HttpSubscriber and stores it there, so all four share one
 * slot and starting one replaces the one before. Parameter maps are built per call and include the
 * current user's sid when UserDao has a user. The listeners used by these methods check the view
 * for null, cast HttpResult.getData() to the type their request returns, and pass API and other
 * failures to onRequestError.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IRecommendView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.GameServer;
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

import rx.subjects.BehaviorSubject;

/**
 * discovery recommend presenter
 */
public class DiscoveryPresenter extends MvpBasePresenter<IRecommendView> {
    /**
     * View that every callback reports to. It is set once in the constructor and checked for null
     * before each use, so with a null view the request methods only swap the subscriber and send
     * nothing.
     */
    IRecommendView mIRecommendView;
    /**
     * Subscriber of the latest request started by any request method; it stays null until the
     * first call.
     */
    HttpSubscriber httpSubscriber = null;

    public DiscoveryPresenter(IRecommendView IRecommendView) {
        mIRecommendView = IRecommendView;
    }

    //获取列表数据
    public void getListData(Context context) {
        // Unsubscribe the previous request before replacing it, so this slot never tracks two
        // requests.
        if (httpSubscriber != null)
            httpSubscriber.unSubscribe();
        httpSubscriber = new HttpSubscriber<>(getDataOnNext);
        if (mIRecommendView != null) {
            Map<String, String> params = new HashMap<>();
            // The sid goes into the map only for a logged-in user, so an anonymous request is sent
            // with an empty map.
            if (UserDao.getInstance().getUser() != null)
                params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            ICOKitHttpMethod.getInstance().getRecommendList(httpSubscriber, params);
        }
    }

    //搜索
    public void getSearchData(Context context) {
        if (httpSubscriber != null)
            httpSubscriber.unSubscribe();
        httpSubscriber = new HttpSubscriber<>(getSearchOnNext);
        if (mIRecommendView != null) {
            // The search key is posted on the RxBus before the request is sent, so bus listeners
            // see the query even if the request later fails.
            RxBus.getInstance().post(mIRecommendView.getSearchKey());
            Map<String, String> params = new HashMap<>();
            if (UserDao.getInstance().getUser() != null)
                params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            // The keyword is always added, so the map holds one entry, or two when there is a sid.
            params.put("keyword", mIRecommendView.getSearchKey());
            ICOKitHttpMethod.getInstance().getDiscoverySearch(httpSubscriber, params);
        }
    }

    /**
     * 服务器
     */
    public void getServerData(Context context, String gameId) {
        if (httpSubscriber != null)
            httpSubscriber.unSubscribe();
        httpSubscriber = new HttpSubscriber<>(getServerListOnNext);
        if (mIRecommendView != null) {
            Map<String, String> params = new HashMap<>();
            if (UserDao.getInstance().getUser() != null)
                params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            // The gameId is passed on as given, next to the optional sid.
            params.put(UrlBuilder.gameId, gameId);
            ICOKitHttpMethod.getInstance().getServerList(httpSubscriber, params);
        }
    }

    /**
     * 设置公会
     */
    public void guildSetting(Map<String, String> params) {
        // Unlike the other request methods, no sid is added here: the caller's map is sent
        // unchanged.
        if (httpSubscriber != null)
            httpSubscriber.unSubscribe();
        httpSubscriber = new HttpSubscriber<>(settingOnNext);
        if (mIRecommendView != null) {
            ICOKitHttpMethod.getInstance().guildSetting(httpSubscriber, params);
        }
    }


    /*
     * 获取数据回调
     * */
    private SubscriberOnNextListener<HttpResult> getDataOnNext = new SubscriberOnNextListener<HttpResult>() {
        // The recommend-list load does nothing on start, so the view gets no onRequestStart for
        // it, unlike the other requests.
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIRecommendView != null) {
                // The cast to a list is unchecked, so a wrong element type only shows up when the
                // view reads the items.
                List<RecommendList> recommends = (List<RecommendList>) httpResult.getData();
                mIRecommendView.onSuccess(recommends);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }
    };

    /*
     * 获取数据回调
     * */
    private SubscriberOnNextListener<List<RecommendList>> cacheDataOnNext = new SubscriberOnNextListener<List<RecommendList>>() {
        @Override
        public void onStart() {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestStart();
            }
        }

        // This listener receives an already typed list, so onNext passes it straight on without a
        // cast.
        @Override
        public void onNext(List<RecommendList> recommendLists) {
            if (mIRecommendView != null) {
                mIRecommendView.onSuccess(recommendLists);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
        }
    };

    /**
     * 服务器列表
     */
    private SubscriberOnNextListener<HttpResult> getServerListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIRecommendView != null) {
                // The payload is read as a list of GameServer and handed to the view's server-list
                // callback, not to onSuccess.
                List<GameServer> gameServers = (List<GameServer>) httpResult.getData();
                mIRecommendView.onServerListSuccess(gameServers);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }
    };

    /*
    * 搜索回调
    * */
    private SubscriberOnNextListener<HttpResult> getSearchOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIRecommendView != null) {
                // The payload must be a DiscoverySearch; any other type throws ClassCastException
                // here.
                DiscoverySearch search = (DiscoverySearch) httpResult.getData();
                mIRecommendView.getSearch(search);
                // The result is posted on the RxBus after the view has it, so bus subscribers see
                // both the key and the result of each search.
                RxBus.getInstance().post(search);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }
    };

    /**
     * 设置公会回调
     */
    private SubscriberOnNextListener<HttpResult> settingOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIRecommendView != null) {
                // Only a true payload calls onSettingSuccess; a false one makes no view call at
                // all, neither success nor error.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIRecommendView.onSettingSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIRecommendView != null) {
                mIRecommendView.onRequestError(e);
            }
        }
    };

    /*****************************缓存************************************/
    BehaviorSubject<List<RecommendList>> cache;
}
