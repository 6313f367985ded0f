/*
 * Shows a guild's message list loaded page by page from GuildMsgPresenter, with pull-to-refresh
 * and adapter load-more. The page field is shared state: onRefresh resets it to 1,
 * onLoadMoreRequested increments it, getListParams sends it, and getListSuccess and onRequestError
 * branch on it. The code assumes a page size of 10, and a result shorter than that ends load-more.
 * The adapter is created on the first non-empty result and reused after that, while refreshes
 * replace its data.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IGuildMsgView;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.presenter.GuildMsgPresenter;
import com.nornelin.icokit.view.adapter.GuildMsgAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuildMsgActivity extends MvpActivity<IGuildMsgView, GuildMsgPresenter> implements IGuildMsgView,
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RecyclerView loopinRvList;
    SwipeRefreshLayout loopinSrlList;
    AutoLinearLayout loopinLlEmptyList;

    private GuildMsgAdapter guildMsgAdapter;

    /**
     * Pages are numbered from 1; page 1 means a fresh load or a refresh.
     */
    private int page = 1;

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_list);
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinRvList = (RecyclerView) findViewById(R.id.loopin_rv_list);
        loopinSrlList = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);
        loopinLlEmptyList = (AutoLinearLayout) findViewById(R.id.loopin_ll_empty_list);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        groupId = getIntent().getStringExtra("groupId");
        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        loopinRvList.setLayoutManager(layoutManager);
        loopinRvList.setItemAnimator(new DefaultItemAnimator());
        loopinRvList.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation(),
                mContext.getResources().getColor(R.color.white200), 1));
        // The first load runs here at page 1, before any refresh or load-more.
        getPresenter().getGuildMsgList();
    }

    @NonNull
    @Override
    public GuildMsgPresenter createPresenter() {
        return new GuildMsgPresenter(this);
    }

    @Override
    public void getListSuccess(List<MMessage> list) {
        loopinSrlList.setRefreshing(false);
        // An empty first page shows the empty view and empties any existing adapter; a later
        // non-empty result hides it again.
        if (page == 1 && list.size() == 0) {
            loopinLlEmptyList.setVisibility(View.VISIBLE);
            if (guildMsgAdapter != null) {
                guildMsgAdapter.setNewData(list);
            }
        } else {
            loopinLlEmptyList.setVisibility(View.GONE);
            if (guildMsgAdapter == null) {
                guildMsgAdapter = new GuildMsgAdapter(list);
                loopinRvList.setAdapter(guildMsgAdapter);
                guildMsgAdapter.openLoadAnimation();
                // The load-more page size of 10 matches the size check below that ends paging.
                guildMsgAdapter.openLoadMore(10);
                guildMsgAdapter.setOnLoadMoreListener(this);
                // With false, the item animation plays each time an item appears, not only on its
                // first show.
                guildMsgAdapter.isFirstOnly(false);
            }
            // A first page replaces all data and drops the footer views, for example after a
            // refresh that follows earlier load-more pages.
            if (page == 1) {
                guildMsgAdapter.setNewData(list);
                guildMsgAdapter.removeAllFooterView();
            }
            if (page > 1 && list.size() > 0) {
                guildMsgAdapter.addData(list);
            }
            // A short page ends paging. For example, page 3 returning 7 items calls loadComplete,
            // while exactly 10 items leaves load-more on for page 4.
            if (list.size() < 10) {
                guildMsgAdapter.loadComplete();
            }
        }
    }

    @Override
    public Map<String, String> getListParams() {
        Map<String, String> params = new HashMap<>();
        // The session id is read from the stored user and sent with the current page and groupId.
        params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put(UrlBuilder.page, page + "");
        params.put(UrlBuilder.groupId, groupId);
        return params;
    }

    @Override
    public void onRequestStart() {
        // Only first-page loads show the refresh spinner; load-more relies on the adapter's own
        // footer.
        if (page == 1) {
            loopinSrlList.setRefreshing(true);
        }
    }

    @Override
    public void onRequestError(Throwable e) {
        // A failed load-more takes page back, so the next request asks for the failed page again.
        loopinSrlList.setRefreshing(false);
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        if (page > 1) {
            page--;
            guildMsgAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes getListSuccess replace the adapter data instead of appending to it.
        page = 1;
        getPresenter().getGuildMsgList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, so getListParams sends the new page number.
        page ++;
        getPresenter().getGuildMsgList();
    }
}
