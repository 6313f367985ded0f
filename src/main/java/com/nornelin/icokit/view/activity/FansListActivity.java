/*
 * Shows one of four paged lists of user relations: who liked, followers, a grid of likes, or the
 * users followed. The "requestType" intent extra picks the list. The presenter fetches each page.
 * Before each request it reads page and listUid through getListParams, and it returns rows to
 * onListSuccess. The shared state is page, isRefresh and isLoadingMore. onRefresh sets them up for
 * a fresh first page, and onLoadMoreRequested sets them up to append the next page. Pages hold 10
 * rows, and any shorter page is taken as the last one. Tapping a follow icon sends a follow
 * request for that row, and onOperationSuccess redraws that row.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IFansView;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.presenter.FansPresenter;
import com.nornelin.icokit.view.adapter.FansAdapter;
import com.nornelin.icokit.view.adapter.UserLikeGridAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansListActivity extends MvpActivity<IFansView, FansPresenter>
    implements IFansView, BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RecyclerView loopinRvList;
    SwipeRefreshLayout loopinSrlList;
    ImageView loopinIvEmptyList;
    TextView loopinTvEmptyList;
    AutoLinearLayout loopinLlEmptyList;
    /**
     * These values arrive in the "requestType" extra. Any other value, including the default 0,
     * sets no layout manager and makes no request.
     */
    public static final int TYPE_WHO_LIKE = 101;
    public static final int TYPE_FOLLOWER = 102;
    public static final int TYPE_GRID_LIKE = 103;
    public static final int TYPE_MY_CONCERNS = 104;
    private int type;
    /**
     * The page number starts at 1 and is sent with every list request.
     */
    private int page = 1;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridLayoutManager;
    UserLikeGridAdapter userLikeGridAdapter;
    FansAdapter fansAdapter;
    private String listUid, operationUid;
    /**
     * When isRefresh is true, the next list response replaces the shown rows instead of being
     * appended. isCurrentUser tells FansAdapter whether the list belongs to the logged-in user.
     */
    private boolean isRefresh, isCurrentUser;
    /** True while a next page asked for by the list is on its way. */
    private boolean isLoadingMore;
    private Context mContext;
    /**
     * This is the row of the last tapped child view, which onOperationSuccess updates.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_list);
        initView();
        init();
    }

    @Override
    @NonNull
    public FansPresenter createPresenter() {
        // The presenter gets this activity as its view.
        return new FansPresenter(this);
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinRvList = (RecyclerView) findViewById(R.id.loopin_rv_list);
        loopinSrlList = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);
        loopinIvEmptyList = (ImageView) findViewById(R.id.loopin_iv_empty_list);
        loopinTvEmptyList = (TextView) findViewById(R.id.loopin_tv_empty_list);
        loopinLlEmptyList = (AutoLinearLayout) findViewById(R.id.loopin_ll_empty_list);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        // The first response has to install the data, so it is handled like a refresh.
        isRefresh = true;
        type = getIntent().getIntExtra("requestType", 0);
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));

        listUid = getIntent().getStringExtra("uid");
        // The intent must carry a "uid" extra, and a user must be logged in, because both values
        // are dereferenced here.
        if (listUid.equals(UserDao.getInstance().getUser().getUid()))
            isCurrentUser = true;
        else isCurrentUser = false;

        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(mContext);
        // The grid of likes shows 4 avatars per row.
        gridLayoutManager = new GridLayoutManager(mContext, 4);

        loopinRvList.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Relation relation = (Relation) adapter.getItem(position);
                mPosition = position;
                operationUid = relation.getUid();
                int id = view.getId();
                if (id == R.id.loopin_iv_fans_ship) {
                    // A follow request goes out only for a relationship of "0"; with any other
                    // value the tap does nothing.
                    if (relation.getRelationship().equals("0")) {
                        getPresenter().followUser(relation);
                    }
                } else if (id == R.id.loopin_riv_fans_head || id == R.id.loopin_riv_user_head) {
                    Intent userIntent = new Intent(mContext, UserActivity.class);
                    userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    userIntent.putExtra("uid", relation.getUid());
                    userIntent.putExtra("titleStr", relation.getNickname());
                    startActivity(userIntent);
                }
            }
        });
        switch (type) {
            case TYPE_WHO_LIKE:
                loopinRvList.setLayoutManager(layoutManager);
                loopinRvList.setItemAnimator(new DefaultItemAnimator());
                loopinRvList.addItemDecoration(new DividerItemDecoration(mContext,
                    layoutManager.getOrientation(),
                    mContext.getResources().getColor(R.color.white200), 1));
                getPresenter().getWhoLikeList();
                break;
            case TYPE_FOLLOWER:
                loopinRvList.setLayoutManager(layoutManager);
                loopinRvList.setItemAnimator(new DefaultItemAnimator());
                loopinRvList.addItemDecoration(new DividerItemDecoration(mContext,
                    layoutManager.getOrientation(),
                    mContext.getResources().getColor(R.color.white200), 1));
                getPresenter().getFansList();
                break;
            case TYPE_GRID_LIKE:
                loopinRvList.setLayoutManager(gridLayoutManager);
                loopinRvList.setItemAnimator(new DefaultItemAnimator());
                getPresenter().getWhoLikeList();
                break;
            case TYPE_MY_CONCERNS:
                loopinRvList.setLayoutManager(layoutManager);
                loopinRvList.setItemAnimator(new DefaultItemAnimator());
                loopinRvList.addItemDecoration(new DividerItemDecoration(mContext,
                    layoutManager.getOrientation(),
                    mContext.getResources().getColor(R.color.white200), 1));
                getPresenter().getConcernsList();
                break;
        }
    }

    @Override
    public void onListSuccess(List<Relation> data) {
        Loopin.getInstance().hideProgressDialog();
        isLoadingMore = false;
        // An empty first page hides the list and shows a blank picture that matches the list type.
        // The method returns before any adapter is made, so no adapter is attached.
        if (isRefresh && data.size() == 0) {
            loopinSrlList.setVisibility(View.GONE);
            loopinLlEmptyList.setVisibility(View.VISIBLE);
            switch (type) {
                case TYPE_WHO_LIKE:
                    loopinIvEmptyList.setBackgroundResource(R.drawable.loopin_blank_like);
                    break;
                case TYPE_FOLLOWER:
                    loopinIvEmptyList.setBackgroundResource(R.drawable.loopin_blank_follow);
                    break;
                case TYPE_GRID_LIKE:
                    loopinIvEmptyList.setBackgroundResource(R.drawable.loopin_blank_like);
                    break;
                case TYPE_MY_CONCERNS:
                    loopinIvEmptyList.setBackgroundResource(R.drawable.loopin_blank_follow);
                    break;
            }
            return;
        }
        loopinSrlList.setRefreshing(false);
        if (type == TYPE_GRID_LIKE) {
            // The adapter is made once, on the first response that gets this far. After that,
            // responses only change its data.
            if (userLikeGridAdapter == null) {
                userLikeGridAdapter = new UserLikeGridAdapter(data);
                loopinRvList.setAdapter(userLikeGridAdapter);
                userLikeGridAdapter.openLoadAnimation();
                userLikeGridAdapter.openLoadMore(10);
                userLikeGridAdapter.setOnLoadMoreListener(this);
                userLikeGridAdapter.isFirstOnly(false);
            }
            // A refresh replaces all rows and removes footer views.
            if (isRefresh) {
                userLikeGridAdapter.setNewData(data);
                userLikeGridAdapter.removeAllFooterView();
            }
            // Pages after the first are appended. On page 1, setNewData has already shown the
            // rows.
            if (page > 1 && data.size() > 0) {
                userLikeGridAdapter.addData(data);
            }
            if (data.size() < 10) {
                userLikeGridAdapter.loadComplete();
            }
            // The grid loads every page on its own. With 25 likes, page 1 brings 10 rows and page
            // 2 is requested. Page 2 brings 10 more and page 3 is requested. Page 3 brings 5 rows,
            // which calls loadComplete and stops the chain.
            if (data.size() >= 10) {
                page++;
                isRefresh = false;
                getPresenter().getWhoLikeList();
            }
        } else {
            // The other lists load more rows only when the adapter asks, through
            // onLoadMoreRequested.
            if (fansAdapter == null) {
                fansAdapter = new FansAdapter(data, isCurrentUser);
                loopinRvList.setAdapter(fansAdapter);
                fansAdapter.openLoadAnimation();
                fansAdapter.openLoadMore(10);
                fansAdapter.setOnLoadMoreListener(this);
                fansAdapter.isFirstOnly(false);
            }
            if (isRefresh) {
                fansAdapter.setNewData(data);
                fansAdapter.removeAllFooterView();
            }
            if (page > 1 && data.size() > 0) {
                fansAdapter.addData(data);
            }
            // A page with fewer than 10 rows, including an empty page after a load-more, ends the
            // paging.
            if (data.size() < 10) {
                fansAdapter.loadComplete();
            }
        }
    }

    @Override
    public void onOperationSuccess(Relation data) {
        Loopin.getInstance().hideProgressDialog();
        // The row at mPosition is replaced with the relation the server returned, so the follow
        // icon shows the new relationship.
        fansAdapter.updateItem(mPosition, data);
    }


    @Override
    public Map<String, String> getListParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null)
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        // The page size is fixed at 10, which matches the size-10 checks in onListSuccess.
        params.put(UrlBuilder.page, "" + page);
        // This is the user whose list is shown, not necessarily the logged-in user.
        params.put(UrlBuilder.uid, listUid);
        params.put("pageSize", "" + 10);
        return params;
    }


    @Override
    public Map<String, String> getOperationParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null)
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        // This is the uid of the row tapped last, set by the child click listener.
        params.put(UrlBuilder.uid, operationUid);
        return params;
    }

    @Override
    public void onRequestStart() {
        // During a pull-to-refresh the swipe spinner already shows progress, so no dialog opens.
        if (!loopinSrlList.isRefreshing())
            Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        // A failed next page takes page back, so the next load-more asks for it again.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        loopinSrlList.setRefreshing(false);
        // Only onLoadMoreRequested sets this flag, and it returns early for the grid, so
        // fansAdapter is the adapter in use here.
        if (isLoadingMore) {
            isLoadingMore = false;
            page--;
            fansAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The grid already loads its pages in a chain from onListSuccess.
        if (type == TYPE_GRID_LIKE) return;
        // page is advanced before the request because getListParams reads it then.
        page++;
        isRefresh = false;
        isLoadingMore = true;
        switch (type) {
            case TYPE_WHO_LIKE:
                getPresenter().getWhoLikeList();
                break;
            case TYPE_FOLLOWER:
                getPresenter().getFansList();
                break;
            case TYPE_MY_CONCERNS:
                getPresenter().getConcernsList();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // isLoadingMore is cleared so that a failed refresh does not decrement page.
        page = 1;
        isRefresh = true;
        isLoadingMore = false;
        switch (type) {
            case TYPE_WHO_LIKE:
                getPresenter().getWhoLikeList();
                break;
            case TYPE_FOLLOWER:
                getPresenter().getFansList();
                break;
            case TYPE_GRID_LIKE:
                getPresenter().getWhoLikeList();
                break;
            case TYPE_MY_CONCERNS:
                getPresenter().getConcernsList();
                break;
        }
    }
}
