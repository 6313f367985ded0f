/*
 * Shows paged search results for one of three kinds (guilds, games or members), chosen by the
 * "searchType" intent extra and queried with the "keyWord" extra. init asks the presenter for page
 * 1. onGetDataComplete casts the result data to that kind's list type, appends it to the matching
 * list (clearing the list first on a refresh), sets the adapter for that kind, and routes item
 * taps to a web page or a user screen. Pull-to-refresh goes back to page 1, and scrolling to the
 * last item asks for the next page. page, isRefresh and isLoading are shared by these callbacks,
 * so only one next-page request is in flight at a time.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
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
import com.nornelin.icokit.interfaces.ISearchMoreView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.presenter.SearchMorePresenter;
import com.nornelin.icokit.view.adapter.SearchGameAdapter;
import com.nornelin.icokit.view.adapter.SearchGuildAdapter;
import com.nornelin.icokit.view.adapter.SearchMemberAdapter;
import com.nornelin.icokit.view.fragment.SearchFragment;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.model.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索类表页
 */

public class SearchListActivity extends MvpActivity<ISearchMoreView, SearchMorePresenter>
        implements View.OnClickListener, ISearchMoreView
{

    /**
     *搜索的类型 1：表示搜索公会 2：游戏  3：成员
     */
    private int searchType;
    /**
     *搜索的关键字
     */
    private String keyWords="";

    /**
     * 当前页
     */
    private int page = 1;
    /**
     * 是否刷新
     */
    private boolean isRefresh = true;
    /**
     * Shared by the RecyclerView and the scroll listeners, which read the last visible position
     * from it to decide when to ask for the next page.
     */
    LinearLayoutManager layoutManager;
    /**
     * 下拉刷新控件
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 待显示的数据源
     */
    List<DiscoverySearch.UserList> userList = new ArrayList<>();
    /**
     * Each of these lists holds every page loaded so far for its kind. The click handlers index
     * them by adapter position when the tap happens, so they see pages added after the listener
     * was set.
     */
    List<DiscoverySearch.GameList> gameList = new ArrayList<>();
    List<DiscoverySearch.GuildList> guildList = new ArrayList<>();

    /**
     * 公会列表
     */

    SearchGuildAdapter searchGuildAdapter;

    //列表
    public RecyclerView mRecyclerView;
    //返回按钮
    public ImageButton ibBack;
    //标题
    public TextView tvTitle;

    //会员列表
    SearchMemberAdapter searchMemberAdapter;

    //游戏列表
    SearchGameAdapter searchGameAdapter;

    //是否滚动加载
    private boolean isLoading = false;

    private Context mContext;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_list);
        initView();
        // init must run after initView because it sets tvTitle and starts a request whose
        // onRequestStart uses mSwipeRefreshLayout.
        init();

    }
    @NonNull @Override public SearchMorePresenter createPresenter() {
        return new SearchMorePresenter(this);
    }

    private void init() {
        searchType = getIntent().getIntExtra("searchType", 0);
        keyWords = getIntent().getStringExtra("keyWord");
        tvTitle.setText(getIntent().getStringExtra("titleStr"));
        // page is still 1 here, so onRequestStart turns on the spinner and the result replaces the
        // empty list.
        getPresenter().getListData(mContext,searchType,keyWords,page);

    }

    private void initView() {
        ibBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        tvTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.loopin_rv_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);
        ibBack.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(mContext);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange100);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A refresh resets paging so the result replaces the list instead of being
                // appended, and clears isLoading so scrolling can page again afterwards.
                isRefresh = true;
                page = 1;
                isLoading = false;
                // The spinner is hidden here, but onRequestStart turns it back on because page is
                // 1. onGetDataComplete or onRequestError then hide it again.
                mSwipeRefreshLayout.setRefreshing(false);
                getPresenter().getListData(mContext, searchType, keyWords, page);
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(mContext, layoutManager.getOrientation(), getResources().getColor(R.color.gray98), 1));
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.loopin_ib_back) {
            finish();
        }
    }

    @Override public void onRequestStart() {
        // Only the first page shows the pull-to-refresh spinner. Later pages load without it, and
        // isLoading alone holds back further scroll requests.
        if (page == 1) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override public void onRequestError(Throwable e) {
        // Clearing the spinner and isLoading lets the scroll listeners ask again, because they
        // skip while either is set; a failed next page takes page back so it is asked for again.
        mSwipeRefreshLayout.setRefreshing(false);
        if (isLoading) {
            isLoading = false;
            page = page - 1;
        }
    }

    @Override public void onGetDataComplete(HttpResult httpResult) {
        mSwipeRefreshLayout.setRefreshing(false);
        // The type of data in the result depends on searchType: SEARCH_GUILD is guilds,
        // SEARCH_GAME is games, SEARCH_USER is members. Each case casts the data to its own list
        // type.
        switch (searchType){
            case SearchFragment.SEARCH_GUILD:
                List<DiscoverySearch.GuildList> guildListTemp = (List<DiscoverySearch.GuildList> ) httpResult.getData();
                // The adapter is created and attached on the first result only; later pages reuse
                // it and just pass it the updated list.
                if (searchGuildAdapter==null){
                    searchGuildAdapter = new SearchGuildAdapter(mContext, SearchGuildAdapter.TYPE_ALL);
                    mRecyclerView.setAdapter(searchGuildAdapter);
                }
                isLoading = false;//设置未滚动加载成功的监听
                // isRefresh is true for the first load and for pull-to-refresh, and the scroll
                // listener sets it to false. For example, a first page of 10 guilds followed by a
                // second page of 10 leaves 20 in guildList.
                if (isRefresh){
                    guildList.clear();
                }
                guildList.addAll(guildListTemp);
                searchGuildAdapter.updateDataChanged(guildList);//设置数据源

                searchGuildAdapter.setOnItemClickListener(new SearchGuildAdapter.onItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        //跳转游戏公会页
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("groupId", guildList.get(position).getId());
                        intent.putExtra("titleStr", guildList.get(position).getName());
                        // WebViewActivity receives the guild's id and name plus this page path.
                        // FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started from
                        // mContext.
                        intent.putExtra("indexUrl", "/index/guild.html");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });

                //监听滚动数据逻辑
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // The next page is requested when the last item is on screen. For example,
                        // with 20 items this happens once position 19 is visible. No request is
                        // made while the spinner shows or a next-page load is pending.
                        if (lastVisibleItem + 1 == searchGuildAdapter.getItemCount()) {
                            boolean refreshing = mSwipeRefreshLayout.isRefreshing();
                            if (!refreshing && !isLoading) {
                                // isLoading is set before the request so further scroll events
                                // skip. page is raised before the request, and onRequestError
                                // lowers it again if that page fails.
                                isLoading = true;
                                isRefresh = false;
                                page = page + 1;
                                getPresenter().getListData(mContext, searchType, keyWords, page);
                            }
                        }
                    }
                });
                searchGuildAdapter.updateDataChanged(guildList);//设置数据源
                break;
            case SearchFragment.SEARCH_GAME:
                // Same flow as the guild case, but taps open WebViewActivity with a game id and a
                // different page path.
                List<DiscoverySearch.GameList> gameListTemp = (List<DiscoverySearch.GameList> ) httpResult.getData();
                if (searchGameAdapter==null){
                    searchGameAdapter = new SearchGameAdapter(mContext, SearchGameAdapter.TYPE_ALL);
                    mRecyclerView.setAdapter(searchGameAdapter);
                }
                isLoading = false;//设置未滚动加载成功的监听
                if (isRefresh){
                    gameList.clear();
                }
                gameList.addAll(gameListTemp);

                searchGameAdapter.setOnItemClickLitener(new SearchGameAdapter.onItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // Concatenating with "" turns the id and the name into String extras, so a
                        // null name is sent as the text "null".
                        intent.putExtra("gameItemId", gameList.get(position).getId() + "");
                        intent.putExtra("titleStr", gameList.get(position).getName() + "");
                        intent.putExtra("indexUrl", "/index/index.html");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                //监听滚动数据逻辑
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // The same last-item check as the guild case, made against the game
                        // adapter's count.
                        if (lastVisibleItem + 1 == searchGameAdapter.getItemCount()) {
                            boolean refreshing = mSwipeRefreshLayout.isRefreshing();
                            if (!refreshing && !isLoading) {
                                isLoading = true;
                                isRefresh = false;
                                page = page + 1;
                                getPresenter().getListData(mContext, searchType, keyWords, page);
                            }
                        }
                    }
                });
                searchGameAdapter.updateDataChanged(gameList);//设置数据源

                break;
            case SearchFragment.SEARCH_USER:
                // Same flow again for members, but a tap opens UserActivity with the member's uid
                // and nickname.
                List<DiscoverySearch.UserList> userListTemp = (List<DiscoverySearch.UserList>) httpResult.getData();
                if(searchMemberAdapter==null){
                    searchMemberAdapter = new SearchMemberAdapter(mContext, SearchMemberAdapter.TYPE_ALL);
                    mRecyclerView.setAdapter(searchMemberAdapter);
                }
                isLoading = false;//设置未滚动加载成功的监听
                if (isRefresh){
                    userList.clear();
                }
                userList.addAll(userListTemp);
                searchMemberAdapter.setOnItemClickLitener(new SearchMemberAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent=new Intent(mContext, UserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("uid", userList.get(position).getUid());
                        intent.putExtra("titleStr", userList.get(position).getNickname());
                        startActivity(intent);
                    }
                });
                //监听滚动数据逻辑
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // The same last-item check, made against the member adapter's count.
                        if (lastVisibleItem + 1 == searchMemberAdapter.getItemCount()) {
                            boolean refreshing = mSwipeRefreshLayout.isRefreshing();
                            if (!refreshing && !isLoading) {
                                isLoading = true;
                                isRefresh = false;
                                page = page + 1;
                                getPresenter().getListData(mContext, searchType, keyWords, page);
                            }
                        }
                    }
                });
                searchMemberAdapter.updateDataChanged(userList);//设置数据源
                break;
        }
    }
}
