/*
 * A picker screen that lists games, game servers or countries and hands the chosen entry back to
 * the caller with setResult. The "adapterType" extra picks the mode in init. Games and servers are
 * requested through DiscoveryPresenter and arrive later in onSuccess or onServerListSuccess, while
 * countries are read at once from CountryDao. Each mode sets its item click listener once its data
 * is in place, and every choice ends with RESULT_OK and finish. In server mode with
 * "isSettingServer", a tap first sends a guild setting request, and the result is returned only
 * from onSettingSuccess.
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
import com.nornelin.icokit.interfaces.IRecommendView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.GameServer;
import com.nornelin.icokit.model.bean.RecommendList;
import com.nornelin.icokit.model.dao.CountryDao;
import com.nornelin.icokit.presenter.DiscoveryPresenter;
import com.nornelin.icokit.view.adapter.CountryAdapter;
import com.nornelin.icokit.view.adapter.NormalGameAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalListActivity extends MvpActivity<IRecommendView, DiscoveryPresenter> implements IRecommendView {
    /**
     * These are the values of the "adapterType" extra. Any other value, including the default 0,
     * matches no case in init and sets no adapter.
     */
    public static final int TYPE_GAME = 101;
    public static final int TYPE_SERVER = 102;
    public static final int TYPE_COUNTRY = 103;

    LinearLayoutManager layoutManager;
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private NormalGameAdapter adapter;
    private int mType;
    private String gameId;
    private String groupId;
    /**
     * serverId and serverName are stored on a server tap and read by backResult. backResult may
     * run later from onSettingSuccess, so these fields carry the choice across the request.
     */
    private String serverId;
    private String serverName;
    /**
     * True when the caller wants the chosen server saved for groupId before the screen returns.
     */
    private boolean isSettingServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_list);
        initView();
        init();
    }

    @NonNull
    @Override
    public DiscoveryPresenter createPresenter() {
        return new DiscoveryPresenter(this);
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.loopin_rv_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        mType = getIntent().getIntExtra("adapterType", 0);
        gameId = getIntent().getStringExtra("gameId");
        groupId = getIntent().getStringExtra("groupId");
        isSettingServer = getIntent().getBooleanExtra("isSettingServer",false);
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation(), mContext.getResources().getColor(R.color.gray98), 1));

        // Games and servers first get an empty NormalGameAdapter, which is filled when the
        // presenter replies. gameId is used only for the server request.
        switch (mType) {
            case TYPE_GAME:
                adapter = new NormalGameAdapter(mContext, TYPE_GAME);
                mRecyclerView.setAdapter(adapter);
                getPresenter().getListData(mContext);
                break;
            case TYPE_SERVER:
                adapter = new NormalGameAdapter(mContext, TYPE_SERVER);
                mRecyclerView.setAdapter(adapter);
                getPresenter().getServerData(mContext, gameId);
                break;

            case TYPE_COUNTRY:
                // Country data is local, so pull to refresh is turned off at once, and the list
                // and its click listener are set up here rather than in a callback.
                mSwipeRefreshLayout.setEnabled(false);
                final List<DBCountry> countries = CountryDao.getInstance(mContext).getCountries();
                CountryAdapter countryAdapter = new CountryAdapter(countries);
                countryAdapter.openLoadAnimation();
                countryAdapter.isFirstOnly(false);
                mRecyclerView.setAdapter(countryAdapter);
                countryAdapter.setOnItemClickListener(new CountryAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent();
                        // Returns "countryId" and "countryName" of the tapped row.
                        intent.putExtra("countryId", countries.get(position).getCountryId());
                        intent.putExtra("countryName", countries.get(position).getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onSuccess(List<RecommendList> arrayList) {

        // Dismisses the dialog shown by onRequestStart and turns off pull to refresh once the data
        // has arrived.
        Loopin.getInstance().hideProgressDialog();
        mSwipeRefreshLayout.setEnabled(false);
        final List<DiscoverySearch.GameList> gameList = new ArrayList<>();
        DiscoverySearch discoverySearch = new DiscoverySearch();
        // Each RecommendList becomes a DiscoverySearch.GameList, and this non-static inner class
        // needs the enclosing discoverySearch instance. Example: an entry with id 42 gives a
        // GameList whose id is the string "42".
        for (int i = 0; i < arrayList.size(); i++) {
            DiscoverySearch.GameList gameInfo = discoverySearch.new GameList();
            gameInfo.setId(arrayList.get(i).getId() + "");
            gameInfo.setLogo(arrayList.get(i).getLogo());
            gameInfo.setName(arrayList.get(i).getName());
            gameList.add(gameInfo);
        }
        adapter.updateGameDataChanged(gameList);
        // The listener is set after the data and returns "gameId" and "gameName" for the tapped
        // row.
        adapter.setOnItemClickListener(new NormalGameAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("gameId", gameList.get(position).getId());
                intent.putExtra("gameName", gameList.get(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onServerListSuccess(final List<GameServer> list) {
        mSwipeRefreshLayout.setEnabled(false);
        Loopin.getInstance().hideProgressDialog();
        adapter.updateServerDataChanged(list);
        adapter.setOnItemClickListener(new NormalGameAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                serverId = list.get(position).getId();
                serverName = list.get(position).getName();
                // With isSettingServer the choice is sent to the server first, and the screen
                // stays open until onSettingSuccess. Otherwise it returns at once. The sid is
                // added only when a user is logged in, "region" carries the server id, and groupId
                // comes from the Intent.
                if (isSettingServer){
                    Map<String, String> params = new HashMap<>();
                    if (UserDao.getInstance().getUser()!=null) {
                        params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
                    }
                    params.put("region", list.get(position).getId());
                    params.put(UrlBuilder.groupId, groupId);
                    getPresenter().guildSetting(params);
                }else {
                    backResult();
                }
            }
        });
    }

    /**
     * This screen supplies no search key.
     */
    @Override
    public String getSearchKey() {
        return null;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    /**
     * Only the progress dialog is dismissed. The screen stays open and keeps whatever list it has.
     */
    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void getSearch(DiscoverySearch discoverySearch) {

    }

    /**
     * Called after guildSetting succeeds, and returns the serverId and serverName stored by the
     * last server tap.
     */
    @Override
    public void onSettingSuccess() {
        Loopin.getInstance().hideProgressDialog();
        backResult();
    }

    /**
     * The shared exit for server mode, used directly on a tap or after the setting request.
     */
    private void backResult(){
        Intent intent = new Intent();
        intent.putExtra("serverId", serverId);
        intent.putExtra("serverName", serverName);
        setResult(RESULT_OK, intent);
        finish();
    }

}
