/*
 * Shows a paged list of guilds from GuildListPresenter, with pull-to-refresh, load-more, and a
 * search box that lays a SearchFragment over the list. onCreateView wires the views, and init then
 * queues the first list request 300 ms later through mHandler. The fields page and isRefresh are
 * shared state: onRefresh and onLoadMoreRequested set them, getParams sends page with each
 * request, and onListSuccess reads both to choose between replacing and appending rows. A search
 * submit calls the presenter, which answers through getSearch; that shows the overlay and back
 * button, and the back button removes the overlay again.
 */
package com.nornelin.icokit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.EditChangeListener;
import com.nornelin.icokit.interfaces.IGuildListView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.RecommendList;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.presenter.GuildListPresenter;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.adapter.GuildAdapter;
import com.nornelin.icokit.view.viewUtil.MTextWatcher;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuildListFragment extends MvpFragment<IGuildListView, GuildListPresenter>
        implements IGuildListView,
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {


    RecyclerView loopinRvList;
    SwipeRefreshLayout loopinSrlList;
    public TextView tvSearch;
    public EditText edtSearch;
    public ImageView ivEdtClear;
    public ImageButton ibBack;
    /**
     * The 1-based page index sent by getParams; it is reset to 1 on refresh and incremented on
     * load-more.
     */
    private int page = 1;
    private int type;
    private Context mContext;
    private View view;
    private static final int MSG_GET_LIST = 0x3E9;
    /**
     * When true, the next list result replaces the data and onRequestStart shows the refresh
     * spinner.
     */
    private boolean isRefresh;
    GuildAdapter guildAdapter;
    List<User.UserGroup> mList = new ArrayList<>();
    /**
     * Read from a string resource in init and sent with every list request.
     */
    String gameId;
    FragmentManager fragmentManager;
    /**
     * A single instance created in initView; showSearchFragment replaces its arguments before each
     * show or add.
     */
    SearchFragment mSearchFragment;
    /**
     * mContext is set first because initView and init both use it, and initView must run before
     * init, which configures the views it finds. Inflating with a null parent means the root's
     * layout params from XML are not applied.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = LayoutInflater.from(mContext).inflate(R.layout.loopin_fragment_guild_list, null);
        initView(view);
        init();
        return view;
    }

    @NonNull
    @Override
    public GuildListPresenter createPresenter() {
        return new GuildListPresenter(this);
    }

    private void initView(View view) {
        // The activity's fragment manager is used, so the search overlay goes into the activity's
        // fl_discovery container rather than this fragment's views.
        fragmentManager = getActivity().getSupportFragmentManager();
        mSearchFragment = new SearchFragment();
        loopinRvList = (RecyclerView) view.findViewById(R.id.loopin_rv_list);
        loopinSrlList = (SwipeRefreshLayout) view.findViewById(R.id.loopin_srl_list);
        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        edtSearch = (EditText) view.findViewById(R.id.loopin_edt_search);
        ivEdtClear = (ImageView) view.findViewById(R.id.loopin_iv_edit_clear);
        ibBack = (ImageButton) view.findViewById(R.id.loopin_ib_search_back);

        // The clear icon is visible only while the box has text.
        edtSearch.addTextChangedListener(new MTextWatcher(new EditChangeListener() {
            @Override
            public void EditChange(CharSequence s) {
                if (s.length() > 0) {
                    ivEdtClear.setVisibility(View.VISIBLE);
                } else {
                    ivEdtClear.setVisibility(View.GONE);
                }
            }
        }));
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any single condition starts a search: a send or done action, Enter pressed down,
                // or any editor action while the box has text. With an empty box, only send, done
                // or Enter trigger it. Returning false leaves the action unconsumed, so the
                // system's default handling still runs.
                if ((actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || !TextUtils.isEmpty(edtSearch.getText().toString())
                        || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    getPresenter().getSearchData(mContext);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search needs an attached presenter and a non-empty keyword. isRefresh is
                // cleared after the request call, so it affects the next onRequestStart and
                // onListSuccess.
                if (getPresenter() != null && !TextUtils.isEmpty(edtSearch.getText().toString())) {
                    if (mSearchFragment != null) {
                        getPresenter().getSearchData(mContext);
                        isRefresh = false;
                    }
                }

            }
        });

        ivEdtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also hides the clear icon through the text watcher above.
                edtSearch.setText("");
            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search hides back, clears text, enables pull-to-refresh again and removes
                // the overlay only when it is showing.
                ibBack.setVisibility(View.INVISIBLE);
                loopinSrlList.setEnabled(true);
                edtSearch.setText("");
                // The overlay is removed rather than hidden, so the next showSearchFragment finds
                // no fragment by its tag and adds it again.
                if (mSearchFragment != null && mSearchFragment.isVisible()) {
                    fragmentManager.beginTransaction()
                            .remove(mSearchFragment)
                            .commit();
                }
            }
        });
    }

    private void init() {
        // The first load counts as a refresh, so it shows the spinner and its result sets the
        // adapter's data.
        isRefresh = true;
        gameId = mContext.getString(R.string.loopin_game_id);

        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        loopinRvList.setLayoutManager(layoutManager);
        loopinRvList.setItemAnimator(new DefaultItemAnimator());
        loopinRvList.addItemDecoration(new DividerItemDecoration(
                mContext, layoutManager.getOrientation(),
                mContext.getResources().getColor(R.color.gray98), 1));

        // Each row holds a RecommendList.GroupList. Tapping a row opens WebViewActivity with the
        // group's id as a string, its name as the title, and the guild page path.
        loopinRvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendList.GroupList group = (RecommendList.GroupList)adapter.getItem(position);
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("groupId",group.getId()+"");
                intent.putExtra("titleStr",group.getName());
                intent.putExtra("indexUrl","/index/guild.html");
                // NEW_TASK is set because the intent is started from the Context stored in
                // mContext.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

        // The first request is not sent directly; it is queued for 300 ms and then handled by
        // mHandler on the thread that created it.
        mHandler.sendEmptyMessageDelayed(MSG_GET_LIST, 300);
    }

    /**
     * Only MSG_GET_LIST is acted on, by asking the presenter for the current page of the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_LIST) {
                getPresenter().getGuildList();
            }
        }
    };

    /**
     * Hides the keyboard and passes the search result and the current keyword to mSearchFragment
     * as arguments. If a fragment with the tag already exists, it is shown; otherwise it is added
     * into fl_discovery under that tag, so a later call finds it.
     */
    private void showSearchFragment(Fragment fragment, String tag, DiscoverySearch discoverySearch) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("discoverySearch", discoverySearch);
        bundle.putString("keyWord", edtSearch.getText().toString());
        mSearchFragment.setArguments(bundle);

        Fragment addedFragment = fragmentManager.findFragmentByTag(tag);
        if (addedFragment != null) {
            LLogger.i("show fragment");
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
        } else {
            LLogger.i("add fragment");
            fragmentManager.beginTransaction()
                    .add(R.id.fl_discovery, fragment, tag)
                    .commit();
        }
    }

    /**
     * Going back to page 1 with isRefresh set makes onListSuccess replace the list instead of
     * appending.
     */
    @Override
    public void onRefresh() {
        page = 1;
        isRefresh = true;
        getPresenter().getGuildList();
    }

    @Override
    public void onLoadMoreRequested() {
        // page is raised before the request so getParams asks for the next page; after the first
        // page this sends "2".
        page++;
        isRefresh = false;
        getPresenter().getGuildList();
    }


    /**
     * The first result creates the adapter with a load-more page size of 10. A refresh result
     * replaces the data and removes footers. A result for page 2 or later that is not a refresh is
     * appended when it is non-empty. Any result with fewer than 10 rows calls loadComplete, which
     * ends paging: for example, page 3 returning 4 rows appends them, and no further load-more
     * follows.
     */
    @Override
    public void onListSuccess(List<RecommendList.GroupList> list) {
        loopinSrlList.setRefreshing(false);
        if (guildAdapter == null) {
            guildAdapter = new GuildAdapter(list);
            loopinRvList.setAdapter(guildAdapter);
            guildAdapter.openLoadAnimation();
            guildAdapter.openLoadMore(10);
            guildAdapter.setOnLoadMoreListener(this);
            guildAdapter.isFirstOnly(false);
        }

        if (isRefresh) {
            guildAdapter.setNewData(list);
            guildAdapter.removeAllFooterView();
        }
        if (page > 1) {
            if (list.size() > 0) {
                guildAdapter.addData(list);
            }
        }
        if (list.size() < 10) {
            guildAdapter.loadComplete();
        }
    }

    @Override
    public void getSearch(DiscoverySearch discoverySearch) {
        loopinSrlList.setRefreshing(false);
        // Pull-to-refresh is disabled while search results cover the list; leaving search with
        // the back button enables it again.
        loopinSrlList.setEnabled(false);
        // The back button is the only way out of search, so it is shown together with the overlay.
        ibBack.setVisibility(View.VISIBLE);

        // Shows the search overlay only if it is not already visible; a showing overlay gets the
        // new result from the bus, where the presenter posts it after this call.
        if (mSearchFragment != null && !mSearchFragment.isVisible()) {
            showSearchFragment(mSearchFragment, SearchFragment.class.getName(), discoverySearch);
        }
    }

    @Override
    public String getSearchKey() {
        // The raw box text is returned without trimming.
        return edtSearch.getText().toString();
    }


    /**
     * The session id is added only when a user is stored. gameId and the page number, as a decimal
     * string, are always sent.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put(UrlBuilder.gameId, gameId);
        map.put(UrlBuilder.page, page + ""); //第几页
        return map;
    }

    @Override
    public void onRequestStart() {
        // Load-more and search requests leave the pull-to-refresh spinner off.
        if (isRefresh) {
            loopinSrlList.setRefreshing(true);
        }
    }

    @Override
    public void onRequestError(Throwable e) {
        // The spinner is stopped and the error message is shown in a toast. page keeps any value a
        // load-more already set, so the next load-more asks for the page after it.
        loopinSrlList.setRefreshing(false);
        ToastUtil.getInstance(mContext).showToast(e.getMessage());

    }
}
