/*
 * Searches users by keyword, shows the results as a paged list, and lets each row open a profile
 * or be invited to a group or a game. It acts as the view for SearchUserPresenter. The search
 * button or a keyboard action resets the page to 1, stores the text under newKey and asks the
 * presenter for the list. Scrolling to the end raises the page and asks again. Results come back
 * through onListSuccess and failures through onRequestError. getListParams and getOperationParams
 * turn the shared fields page, keyMap, uid, groupId and gameId into request fields.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.EditChangeListener;
import com.nornelin.icokit.interfaces.ISearchUserView;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.presenter.SearchUserPresenter;
import com.nornelin.icokit.view.adapter.SearchUserAdapter;
import com.nornelin.icokit.view.viewUtil.MTextWatcher;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户搜索 界面
 */
public class UserSearchActivity extends MvpActivity<ISearchUserView, SearchUserPresenter> implements ISearchUserView, BaseQuickAdapter.RequestLoadMoreListener {

    ImageButton loopinIbSearchBack;
    EditText loopinEdtSearch;
    ImageView loopinIvEditClear;
    RelativeLayout loopinRlEditSearch;
    TextView tvSearch;
    RecyclerView loopinRvList;
    RelativeLayout loopinRlNoData;

    /**
     * One-based page of the current search: each new search sets it to 1, load-more raises it, and
     * a failed load-more lowers it back.
     */
    private int page = 1;
    /**
     * These two copies are refreshed from keyMap on every result and are used only in a log line.
     */
    private String oldKey = "";
    private String newKey = "";
    /**
     * "newKey" holds the text of the search just sent, which every page of it asks for, and
     * "oldKey" the text shown after the last result.
     */
    private Map<String, String> keyMap = new HashMap<>();
    /** True while a next page is on its way. */
    private boolean isLoadingMore;

    SearchUserAdapter searchUserAdapter;
    /**
     * A non-empty groupId sends invites and their parameters to the group; otherwise gameId is
     * used.
     */
    private String groupId;
    private String gameId;
    /**
     * The row position and uid are set by the item-click handler before an invite starts, so
     * getOperationParams and onInviteSuccess both refer to the row last tapped.
     */
    private int mPosotion;
    private String uid;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_search_user);
        initView();
        init();
    }

    @NonNull
    @Override
    public SearchUserPresenter createPresenter() {
        return new SearchUserPresenter(this);
    }

    /*初始化view*/
    private void initView() {
        loopinIbSearchBack = (ImageButton) findViewById(R.id.loopin_ib_search_back);
        loopinEdtSearch = (EditText) findViewById(R.id.loopin_edt_search);
        loopinIvEditClear = (ImageView) findViewById(R.id.loopin_iv_edit_clear);
        loopinRlEditSearch = (RelativeLayout) findViewById(R.id.loopin_rl_edit_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        loopinRvList = (RecyclerView) findViewById(R.id.loopin_rv_list);
        loopinRlNoData = (RelativeLayout) findViewById(R.id.loopin_rl_no_data);

        loopinIbSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loopinIvEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopinEdtSearch.setText("");
            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box sends no request and keeps the key of the last search.
                if (!TextUtils.isEmpty(loopinEdtSearch.getText().toString())) {
                    keyMap.put("newKey", loopinEdtSearch.getText().toString());
                    page = 1;
                    // Clearing the flag keeps a failed first-page request from lowering page in
                    // onRequestError.
                    isLoadingMore = false;
                    getPresenter().getUserList();
                }
            }
        });
    }

    private void init() {
        // Either extra may be absent; with no groupId, invites go to the game.
        groupId = getIntent().getStringExtra("groupId");
        gameId = getIntent().getStringExtra("gameId");

        loopinIbSearchBack.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loopinRvList.setLayoutManager(layoutManager);
        loopinRvList.setItemAnimator(new DefaultItemAnimator());
        loopinRvList.addItemDecoration(new DividerItemDecoration(mContext, layoutManager.getOrientation(), mContext.getResources().getColor(R.color.gray100), 1));
        // The row's user and position are stored first; a tap on the head image opens that user's
        // profile, and a tap on the invite button sends an invite.
        loopinRvList.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                mPosotion = position;
                DiscoverySearch.UserList user = (DiscoverySearch.UserList) adapter.getItem(position);
                uid = user.getUid();
                int viewId = view.getId();
                if (viewId == R.id.loopin_iv_member_head) {
                    Intent intent = new Intent(mContext, UserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", uid);
                    intent.putExtra("titleStr", user.getNickname());
                    UserSearchActivity.this.startActivity(intent);
                } else if (viewId == R.id.loopin_btn_invite_user) {
                    if (!TextUtils.isEmpty(groupId)) {
                        getPresenter().inviteUser(user);
                    } else {
                        getPresenter().inviteUserGame(user);
                    }
                }
            }
        });

        loopinEdtSearch.addTextChangedListener(new MTextWatcher(new EditChangeListener() {
            @Override
            public void EditChange(CharSequence s) {
                // The clear icon shows only while the box holds text.
                if (s.length() > 0) {
                    loopinIvEditClear.setVisibility(View.VISIBLE);
                } else {
                    loopinIvEditClear.setVisibility(View.GONE);
                }
            }
        }));

        loopinEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on a send or done action, on an Enter key-down, or for any
                // editor action while the box is not empty; in each case it restarts at page 1 and
                // hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || !TextUtils.isEmpty(loopinEdtSearch.getText().toString()) || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    page = 1;
                    isLoadingMore = false;
                    keyMap.put("newKey", loopinEdtSearch.getText().toString());
                    getPresenter().getUserList();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Returning false lets the editor go on with its own handling of the action.
                return false;
            }
        });
    }

    @Override
    public void onListSuccess(List<DiscoverySearch.UserList> list) {
        oldKey = keyMap.get("oldKey");
        newKey = keyMap.get("newKey");
        Loopin.getInstance().hideProgressDialog();
        isLoadingMore = false;
        // An empty first page shows the no-data view; an empty later page reaches the else branch
        // and adds nothing.
        if (page == 1 && list.size() == 0) {//无数据
            loopinRlNoData.setVisibility(View.VISIBLE);
            loopinRvList.setVisibility(View.GONE);
        } else {
            loopinRlNoData.setVisibility(View.GONE);
            loopinRvList.setVisibility(View.VISIBLE);
            // The adapter is built once, on the first non-empty result, and reused after that;
            // load-more opens with 10, the same size checked below.
            if (searchUserAdapter == null) {
                searchUserAdapter = new SearchUserAdapter(list);
                loopinRvList.setAdapter(searchUserAdapter);
                searchUserAdapter.openLoadAnimation();
                searchUserAdapter.openLoadMore(10);
                searchUserAdapter.setOnLoadMoreListener(this);
                searchUserAdapter.isFirstOnly(false);
            }

            LLogger.i("oldAndNew: " + oldKey + ", " + newKey);

            // A first page means a new search: the list is replaced, not appended.
            if (page == 1) {
                searchUserAdapter.setNewData(list);
                // Any footer left by the previous search is removed along with its rows.
                searchUserAdapter.removeAllFooterView();
            }

            if (page > 1 && list.size() > 0)
                searchUserAdapter.addData(list);

            // A short page ends load-more; for example, page 2 with 4 users appends them and then
            // marks loading complete, while a full page of 10 leaves load-more open.
            if (list.size() < 10) searchUserAdapter.loadComplete();
        }
        // This records the box text at the moment the result arrives, which can differ from newKey
        // if the user typed after sending.
        keyMap.put("oldKey", loopinEdtSearch.getText().toString());
    }

    @Override
    public void onInviteSuccess(DiscoverySearch.UserList user) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast("success");
        if (searchUserAdapter != null) {
            // The row at the last tapped position is replaced with the user the presenter
            // returned.
            searchUserAdapter.updateItem(mPosotion, user);
        }
    }

    @Override
    public Map<String, String> getListParams() {
        Map<String, String> map = new HashMap<>();
        // The session id is added only while a user is stored; otherwise the request goes without
        // it.
        if (UserDao.getInstance().getUser() != null)
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        // The keyword comes from newKey, not from the box, so every page of one search uses the
        // same text.
        map.put(UrlBuilder.keyword, keyMap.get("newKey"));
        map.put(UrlBuilder.page, page + "");
        return map;
    }

    @Override
    public Map<String, String> getOperationParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null)
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        Gson gson = new Gson();
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        // uids is a JSON array holding the one tapped uid, e.g. ["u1"].
        map.put("uids", gson.toJson(uids));

        if (!TextUtils.isEmpty(groupId))
            map.put(UrlBuilder.groupId, groupId);
        else
            map.put(UrlBuilder.gameId, gameId);

        return map;
    }

    @Override
    public void onRequestStart() {
        // The dialog opens for each request and is closed by the success and error callbacks.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        // Only a failed load-more is undone. For example, a failed page 3 sets page back to 2, so
        // the next load-more asks for page 3 again.
        if (isLoadingMore) {
            isLoadingMore = false;
            page--;
            searchUserAdapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The next page is requested with the searched text, not what the box holds now.
        page++;
        isLoadingMore = true;
        getPresenter().getUserList();
    }
}
