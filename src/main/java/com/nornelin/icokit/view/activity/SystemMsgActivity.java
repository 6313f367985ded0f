/*
 * Shows the system message list with pull-to-refresh and adapter-driven load-more. init turns on
 * the spinner and asks the presenter for messages. The presenter reads getMsgListParams (sid and
 * page) and answers with onSystemMsgSuccess or onRequestError. onRefresh and onLoadMoreRequested
 * set page and isRefresh before each request. A successful refresh replaces the data, a later page
 * is appended, and any page with fewer than ten items ends load-more.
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
import com.nornelin.icokit.interfaces.IMsgView;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.MsgSection;
import com.nornelin.icokit.presenter.MsgPresenter;
import com.nornelin.icokit.view.adapter.SystemMsgAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息列表，通知列表
 */

public class SystemMsgActivity extends MvpActivity<IMsgView, MsgPresenter>
        implements IMsgView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    //返回按钮
    ImageButton loopinIbBack;
    //标题
    TextView loopinTvToolbarTitle;
    //列表
    RecyclerView loopinRvList;
    //刷新控件
    SwipeRefreshLayout loopinSrlList;
    LinearLayoutManager layoutManager;
    SystemMsgAdapter systemMsgAdapter;
    //当前页
    private int page = 1;
    //是否刷新
    private boolean isRefresh = true;
    private Context mContext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_list);
        initView();
        // init must run after initView because it configures the list, spinner and title views
        // looked up there.
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinRvList = (RecyclerView) findViewById(R.id.loopin_rv_list);
        loopinSrlList = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);
        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        loopinTvToolbarTitle.setText(mContext.getString(R.string.loopin_system_msg));//设置标题
        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(mContext);
        loopinRvList.setLayoutManager(layoutManager);
        loopinRvList.setItemAnimator(new DefaultItemAnimator());
        loopinRvList.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation(),
                mContext.getResources().getColor(R.color.white100), 1));
        // The spinner is turned on by hand for the first load, since onRequestStart does nothing
        // in this screen.
        loopinSrlList.setRefreshing(true);
        getPresenter().systemMsgs();
    }

    @NonNull @Override public MsgPresenter createPresenter() {
        return new MsgPresenter(this);
    }

    @Override public void onMsgListSuccess(List<MsgSection> msgSection) {

    }

    @Override public void onMsgReadSuccess() {

    }

    @Override public void onFollowSuccess() {

    }

    @Override public void onInviteSuccess() {

    }

    @Override public void onSystemMsgSuccess(List<MMessage> systemMessages) {
        loopinSrlList.setRefreshing(false);
        // On the first success the adapter is built from that page, with load-more opened at a
        // page size of 10 and this activity as the load-more listener.
        if (systemMsgAdapter == null) {
            systemMsgAdapter = new SystemMsgAdapter(systemMessages);
            loopinRvList.setAdapter(systemMsgAdapter);
            systemMsgAdapter.openLoadAnimation();
            systemMsgAdapter.openLoadMore(10);
            systemMsgAdapter.setOnLoadMoreListener(this);
            systemMsgAdapter.isFirstOnly(false);
        }
        // On a refresh, including the first load, the adapter data is replaced and footers are
        // removed.
        if (isRefresh) {
            systemMsgAdapter.setNewData(systemMessages);
            systemMsgAdapter.removeAllFooterView();
        }
        // Only later, non-empty pages are appended, so page 1 is never added twice on top of
        // setNewData.
        if (page > 1 && systemMessages.size() > 0) {
            systemMsgAdapter.addData(systemMessages);
        }
        // A page shorter than 10 is treated as the last one. For example, 7 items on page 3 ends
        // load-more. A page of exactly 10 leaves it open, so one more request is made, and if that
        // returns 0 items load-more ends then.
        if (systemMessages.size() < 10) {
            systemMsgAdapter.loadComplete();
        }
    }

    @Override public Map<String, String> getMsgListParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        // page is sent as a decimal string. It has already been set by onRefresh or
        // onLoadMoreRequested by the time the presenter reads it.
        params.put(UrlBuilder.page, page + "");
        return params;
    }

    @Override public Map<String, String> getMsgReadParams() {
        return null;
    }

    @Override public Map<String, String> getFollowParams() {
        return null;
    }

    @Override public Map<String, String> getInviteParams() {
        return null;
    }

    @Override public Map<String, String> getNoticeReadParams() {
        return null;
    }

    @Override public void onRequestStart() {

    }

    @Override public void onRequestError(Throwable e) {
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        loopinSrlList.setRefreshing(false);
        // A failed next page takes page back, so the next load-more asks for it again.
        if (!isRefresh) {
            page = page - 1;
            // The adapter is told that this load-more attempt failed.
            systemMsgAdapter.loadMoreFail();
        }
    }

    /**
     * SwipeRefreshLayout刷新监听
     */
    @Override public void onRefresh() {
        // Going back to page 1 in replace mode makes onSystemMsgSuccess call setNewData instead of
        // appending.
        page = 1;
        isRefresh = true;
        getPresenter().systemMsgs();
    }

    /**
     * baseAdapter加载更多监听
     */
    @Override public void onLoadMoreRequested() {
        // page is raised before the request so that getMsgListParams sends the new value;
        // isRefresh false tells onSystemMsgSuccess to append.
        page = page + 1;
        isRefresh = false;
        getPresenter().systemMsgs();
    }
}
