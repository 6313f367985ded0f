/*
 * Shows a search result in three sections (guilds, games and members), each with a RecyclerView,
 * an empty-state placeholder and a "more" link. A result comes either from the "discoverySearch"
 * argument or later from the RxBus. The first result after the view exists goes through init(),
 * which builds the adapters. Each later result goes to the adapters' updateDataChanged and to
 * updateSearchItem. The keyword comes from the arguments or from String events on the bus, and is
 * only read when a "more" link opens SearchListActivity. Both bus subscriptions last from onCreate
 * to onDestroy.
 */
package com.nornelin.icokit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.view.activity.CreateGuildActivity;
import com.nornelin.icokit.view.activity.SearchListActivity;
import com.nornelin.icokit.view.activity.UserActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.adapter.SearchGameAdapter;
import com.nornelin.icokit.view.adapter.SearchGuildAdapter;
import com.nornelin.icokit.view.adapter.SearchMemberAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.fragment.BaseFragment;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 搜索调用的fragment
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Latest result shown or waiting to be shown. It is set from the arguments in onCreate and
     * replaced by each bus result; when it is null, init() builds no adapters.
     */
    private DiscoverySearch mDiscoverySearch;
    /**
     * These three values are sent as the "searchType" extra by onClick, one for each "more" link.
     */
    public static final int SEARCH_GUILD = 1;
    public static final int SEARCH_GAME = 2;
    public static final int SEARCH_USER = 3;
    /**
     * Forwarded as the "keyWord" extra; stays null if neither the arguments nor the bus supplied
     * one.
     */
    private String keyWord;

    /**
     * The three adapters stay null until init() runs with a non-null result. The bus handler
     * treats a null guild adapter as "setup still pending".
     */
    private SearchGuildAdapter mSearchGuildAdapter;
    private SearchGameAdapter mSearchGameAdapter;
    private SearchMemberAdapter mSearchMemberAdapter;
    /**
     * The hosting activity, taken in onCreate; it backs every Intent, layout manager and resource
     * lookup here.
     */
    private Context mContext;
    /**
     * Kept so that onDestroy can unsubscribe both.
     */
    private Subscription searchSubscription;
    private Subscription keyWordSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getSerializable returns null for a missing key, which leaves the fragment
            // waiting for a bus result.
            mDiscoverySearch = (DiscoverySearch) bundle.getSerializable("discoverySearch");
            keyWord = bundle.getString("keyWord");
        }

        /**
         * 搜索结果通过RxBus传递到此页面来显示
         */
        searchSubscription = RxBus.getInstance().toObservable(DiscoverySearch.class)
                .subscribe(new Action1<DiscoverySearch>() {
                    @Override
                    public void call(final DiscoverySearch discoverySearch) {
                        //更新数据源
                        LLogger.i("searchSubscription");
                        // The adapters exist only once init() has run with a result after
                        // onCreateView; until then the result is kept for init(), which runs at
                        // once if the view exists (a fragment opened without a result).
                        mDiscoverySearch = discoverySearch;
                        if (mSearchGuildAdapter == null) {
                            if (mView != null) {
                                init();
                            }
                            return;
                        }
                        // A failing result is logged here, so the subscription stays for the
                        // results after it.
                        try {
                            // This runs before the adapters get their data, and it also rebinds
                            // the item click listeners to this result. If it throws, the three
                            // adapters keep showing the previous lists.
                            updateSearchItem(discoverySearch);
                            mSearchGuildAdapter.updateDataChanged(discoverySearch.getGroup_list());
                            mSearchGameAdapter.updateDataChanged(discoverySearch.getGame_list());
                            mSearchMemberAdapter.updateDataChanged(discoverySearch.getUser_list());
                        } catch (Exception e) {
                            LLogger.e("searchSubscription error :" + e.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        /**
         * 接收RxBus传来的keyword
         */
        keyWordSubscription = RxBus.getInstance().toObservable(String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String key) {
                        // The last String on the bus wins. Nothing on screen changes; only later
                        // "more" clicks see the new value.
                        keyWord = key;
                    }
                });
    }


    /**
     * Root of the inflated layout; it is non-null once onCreateView has run. The bus handler
     * checks it to know whether init() can already touch the views.
     */
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.loopin_fragment_search, null);
        // Must come before init(), which dereferences the button and the "more" views found here.
        initView(mView);
        // With an argument result this builds the lists; otherwise it only wires the clicks and
        // waits for the bus.
        init();

        return mView;
    }


    /**
     * Looks up every section view by id. findViewById returns null for an id missing from the
     * layout, and the first later use of that field would then throw.
     */
    private void initView(View view) {

        llSearchGuild = (LinearLayout) view.findViewById(R.id.loopin_ll_search_guild);
        llSearchGame = (LinearLayout) view.findViewById(R.id.loopin_ll_search_game);
        llSearchMember = (LinearLayout) view.findViewById(R.id.loopin_ll_search_member);
        tvGuildMore = (TextView) view.findViewById(R.id.loopin_tv_search_guild_more);
        tvGameMore = (TextView) view.findViewById(R.id.loopin_tv_search_game_more);
        tvMemberMore = (TextView) view.findViewById(R.id.loopin_tv_search_member_more);
        rlNoGuild = (RelativeLayout) view.findViewById(R.id.loopin_rl_search_no_guild);
        rlNoGame = (RelativeLayout) view.findViewById(R.id.loopin_rl_search_no_game);
        rlNoMember = (RelativeLayout) view.findViewById(R.id.loopin_rl_search_no_member);
        mRvGuild = (RecyclerView) view.findViewById(R.id.loopin_rv_search_guild);
        mRvGame = (RecyclerView) view.findViewById(R.id.loopin_rv_search_game);
        mRvMember = (RecyclerView) view.findViewById(R.id.loopin_rv_search_member);
        btnCreateGuild = (Button) view.findViewById(R.id.btn_create_guild);

    }

    /**
     * Can run from onCreateView or from the bus handler, whichever sees both a view and a result
     * first. Each run creates fresh adapters for the current views.
     */
    private void init() {
        btnCreateGuild.setOnClickListener(this);
        tvGuildMore.setOnClickListener(this);
        tvGameMore.setOnClickListener(this);
        tvMemberMore.setOnClickListener(this);
        // Click listeners are set before this check so the "more" links and create button work
        // even without initial results; the lists and adapters are then set up by the first
        // result from the bus.
        if (mDiscoverySearch == null) {
            return;
        }
        // The TYPE_MORE passed to each adapter is interpreted by the adapter; this class only
        // relies on it together with the threshold of 3 used in updateSearchItem.
        mSearchGuildAdapter = new SearchGuildAdapter(mContext, SearchGuildAdapter.TYPE_MORE);
        mSearchGameAdapter = new SearchGameAdapter(mContext, SearchGameAdapter.TYPE_MORE);
        mSearchMemberAdapter = new SearchMemberAdapter(mContext, SearchMemberAdapter.TYPE_MORE);

        //搜索工会
        mSearchGuildAdapter.setOnItemClickListener(new SearchGuildAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        // Each RecyclerView gets its own manager because a LayoutManager cannot be attached to two
        // RecyclerViews at once.
        final LinearLayoutManager guildLayoutManager = new LinearLayoutManager(mContext);
        final LinearLayoutManager gameLayoutManager = new LinearLayoutManager(mContext);
        final LinearLayoutManager memberLayoutManager = new LinearLayoutManager(mContext);

        mRvGuild.setLayoutManager(guildLayoutManager);
        mRvGuild.setItemAnimator(new DefaultItemAnimator());
        // The divider takes the list orientation, the white200 color and 1, whose meaning is set
        // by DividerItemDecoration.
        mRvGuild.addItemDecoration(new DividerItemDecoration(mContext, guildLayoutManager.getOrientation(), mContext.getResources().getColor(R.color.white200), 1));
        mRvGame.setLayoutManager(gameLayoutManager);
        mRvGame.setItemAnimator(new DefaultItemAnimator());
        mRvGame.addItemDecoration(new DividerItemDecoration(mContext, gameLayoutManager.getOrientation(), mContext.getResources().getColor(R.color.white200), 1));
        mRvMember.setLayoutManager(memberLayoutManager);
        mRvMember.setItemAnimator(new DefaultItemAnimator());
        mRvMember.addItemDecoration(new DividerItemDecoration(mContext, gameLayoutManager.getOrientation(), mContext.getResources().getColor(R.color.white200), 1));
        mRvGuild.setAdapter(mSearchGuildAdapter);
        mRvGame.setAdapter(mSearchGameAdapter);
        mRvMember.setAdapter(mSearchMemberAdapter);
        // Here the adapters are filled before updateSearchItem, the reverse of the bus path. Both
        // orders end in the same state when neither call throws.
        mSearchGuildAdapter.updateDataChanged(mDiscoverySearch.getGroup_list());
        mSearchGameAdapter.updateDataChanged(mDiscoverySearch.getGame_list());
        mSearchMemberAdapter.updateDataChanged(mDiscoverySearch.getUser_list());
        updateSearchItem(mDiscoverySearch);


    }

    /**
     * Filled by initView and read by updateSearchItem, init and onClick.
     */
    public LinearLayout llSearchGuild;
    public LinearLayout llSearchGame;
    public LinearLayout llSearchMember;
    public TextView tvGuildMore;
    public TextView tvGameMore;
    public TextView tvMemberMore;
    public RelativeLayout rlNoGuild;
    public RelativeLayout rlNoGame;
    public RelativeLayout rlNoMember;
    public RecyclerView mRvGuild;
    public RecyclerView mRvGame;
    public RecyclerView mRvMember;
    public Button btnCreateGuild;


    /**
     * Applies one search result to the three sections (guild, game, member). For each list: size 0
     * hides the section and shows its empty placeholder; size 1 or 2 shows the section and hides
     * the "more" link; size 3 or more shows the section and the "more" link. Each list is
     * dereferenced without a null check.
     */
    private void updateSearchItem(final DiscoverySearch discoverySearch) {

        // When a list is empty, its "more" link is left untouched because the whole section
        // containing it is hidden.
        if (discoverySearch.getGroup_list().size() == 0) {
            llSearchGuild.setVisibility(View.GONE);
            rlNoGuild.setVisibility(View.VISIBLE);
        } else if (discoverySearch.getGroup_list().size() > 0 && discoverySearch.getGroup_list().size() < 3) {
            llSearchGuild.setVisibility(View.VISIBLE);
            tvGuildMore.setVisibility(View.GONE);
            rlNoGuild.setVisibility(View.GONE);
        } else {
            llSearchGuild.setVisibility(View.VISIBLE);
            tvGuildMore.setVisibility(View.VISIBLE);
            rlNoGuild.setVisibility(View.GONE);
        }

        if (discoverySearch.getGame_list().size() == 0) {
            llSearchGame.setVisibility(View.GONE);
            rlNoGame.setVisibility(View.VISIBLE);
        } else if (discoverySearch.getGame_list().size() > 0 && discoverySearch.getGame_list().size() < 3) {
            llSearchGame.setVisibility(View.VISIBLE);
            tvGameMore.setVisibility(View.GONE);
            rlNoGame.setVisibility(View.GONE);
        } else {
            llSearchGame.setVisibility(View.VISIBLE);
            tvGameMore.setVisibility(View.VISIBLE);
            rlNoGame.setVisibility(View.GONE);
        }

        if (discoverySearch.getUser_list().size() == 0) {
            llSearchMember.setVisibility(View.GONE);
            rlNoMember.setVisibility(View.VISIBLE);
        } else if (discoverySearch.getUser_list().size() > 0 && discoverySearch.getUser_list().size() < 3) {
            llSearchMember.setVisibility(View.VISIBLE);
            tvMemberMore.setVisibility(View.GONE);
            rlNoMember.setVisibility(View.GONE);
        } else {
            llSearchMember.setVisibility(View.VISIBLE);
            tvMemberMore.setVisibility(View.VISIBLE);
            rlNoMember.setVisibility(View.GONE);
        }


        // These listeners capture the discoverySearch parameter, so they are rebuilt for every
        // result. A click at a given position indexes this captured list and assumes the adapter
        // shows the same list in the same order.
        mSearchGuildAdapter.setOnItemClickListener(new SearchGuildAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Intent intent = new Intent(mContext, WebViewActivity.class);
                // The guild id is appended to "" and sent as a String, while the game id at the
                // next listener is sent with its own type. Each receiver must read the type it is
                // given.
                intent.putExtra("groupId", discoverySearch.getGroup_list().get(position).getId() + "");
                intent.putExtra("titleStr", discoverySearch.getGroup_list().get(position).getName());
                // Guilds open "/index/guild.html" and games open "/index/index.html", both in the
                // same WebViewActivity.
                intent.putExtra("indexUrl", "/index/guild.html");
                // FLAG_ACTIVITY_NEW_TASK lets the launch work even when mContext is not the
                // activity currently in front.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mSearchGameAdapter.setOnItemClickLitener(new SearchGameAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("gameItemId", discoverySearch.getGame_list().get(position).getId() );
                intent.putExtra("titleStr", discoverySearch.getGame_list().get(position).getName());
                intent.putExtra("indexUrl", "/index/index.html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mSearchMemberAdapter.setOnItemClickLitener(new SearchMemberAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Intent intent = new Intent(mContext, UserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Members open UserActivity rather than the web view, keyed by uid with the
                // nickname as the title.
                intent.putExtra("uid", discoverySearch.getUser_list().get(position).getUid());
                intent.putExtra("titleStr", discoverySearch.getUser_list().get(position).getNickname());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds nothing to the base behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty; data reaches this fragment through its arguments and the bus, not through lazy
     * loading.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Both subscriptions are made in onCreate, so they are dropped with the fragment, not with its
     * view, which may be made again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (keyWordSubscription != null) {
            keyWordSubscription.unsubscribe();
        }
    }


    @Override
    public void onClick(View v) {

        // Built for every click, but only the three "more" branches use it; the create button
        // builds its own Intent.
        Intent intent = new Intent(mContext, SearchListActivity.class);
        int id = v.getId();
        // Each "more" link sends its searchType constant, the current keyword and a localized
        // section title to the full list screen.
        if (id == R.id.loopin_tv_search_guild_more) {
            intent.putExtra("searchType", SEARCH_GUILD);
            intent.putExtra("keyWord", keyWord);
            intent.putExtra("titleStr", mContext.getString(R.string.loopin_guild));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.loopin_tv_search_game_more) {
            intent.putExtra("searchType", SEARCH_GAME);
            intent.putExtra("keyWord", keyWord);
            intent.putExtra("titleStr", mContext.getString(R.string.loopin_game));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.loopin_tv_search_member_more) {
            intent.putExtra("searchType", SEARCH_USER);
            intent.putExtra("keyWord", keyWord);
            intent.putExtra("titleStr", mContext.getString(R.string.loopin_member));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.btn_create_guild) {
            // Opens guild creation with only a title; no search data is passed.
            final Intent it = new Intent(mContext, CreateGuildActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("titleStr", mContext.getString(R.string.loopin_create));
            startActivity(it);
        }
    }


}
