/*
 * Lets the user pick people from two paged lists, concerns and fans, and send them an invite to
 * either a guild or a game. onCreate binds the views and then runs init, which reads the target
 * id, sets up both RecyclerViews, requests the first page of each list and subscribes to Relation
 * events on RxBus that add or remove uids in inviteMap. The presenter pulls its request parameters
 * through the get*Params methods and reports back through get*Success, onInviteSuccess,
 * onRequestStart and onRequestError. Confirming turns the selected uids into a JSON array and
 * calls guildInvite when a groupId is present, otherwise gameInvite.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IInviteView;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.presenter.InvitePresenter;
import com.nornelin.icokit.view.adapter.InviteUserAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class InviteUserActivity extends MvpActivity<IInviteView, InvitePresenter> implements IInviteView {
    private Context mContext;
    // view
    RecyclerView mRecyclerView1;
    RecyclerView mRecyclerView2;
    ImageView loopinIvExpand1;
    AutoRelativeLayout loopinRlExpandConcerns;
    ImageView loopinIvExpand2;
    AutoRelativeLayout loopinRlExpandFans;
    TextView loopinTvExpandTitle1;
    TextView loopinTvExpandTitle2;
    AutoRelativeLayout loopinRlHeaderSearch;
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    Button loopinBtnToolbar;
    TextView tvExpandTitle;
    // param
    private int fansPage = 1;
    private int concernsPage = 1;
    // rx
    Subscription subscription;
    // adapter
    private InviteUserAdapter userAdapter1;
    private InviteUserAdapter userAdapter2;
    //param
    Map<String, String> inviteMap = new HashMap<>();
    /**
     * Filled from inviteMap when the user confirms and emptied in onRequestError.
     */
    List<String> uids = new ArrayList<>();
    /**
     * Set in onBtnToolbarClicked just before the invite request, and read by getInviteParams.
     */
    private String uidJson = "";
    private String groupId = "";
    private String gameId = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_invite);
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinBtnToolbar = (Button) findViewById(R.id.loopin_btn_toolbar);
        mRecyclerView1 = (RecyclerView) findViewById(R.id.loopin_rv_invite1);
        mRecyclerView2 = (RecyclerView) findViewById(R.id.loopin_rv_invite2);
        loopinIvExpand1 = (ImageView) findViewById(R.id.loopin_iv_expand1);
        loopinRlExpandConcerns = (AutoRelativeLayout) findViewById(R.id.loopin_rl_expand_concerns);
        loopinIvExpand2 = (ImageView) findViewById(R.id.loopin_iv_expand2);
        loopinRlExpandFans = (AutoRelativeLayout) findViewById(R.id.loopin_rl_expand_fans);
        loopinTvExpandTitle1 = (TextView) findViewById(R.id.loopin_tv_expand_title1);
        loopinTvExpandTitle2 = (TextView) findViewById(R.id.loopin_tv_expand_title2);
        loopinRlHeaderSearch = (AutoRelativeLayout) findViewById(R.id.loopin_rl_header_search);
        loopinRlExpandConcerns.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRl1ExpandClicked();
            }
        });
        loopinRlExpandFans.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRl2ExpandClicked();
            }
        });
        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onIbBackClicked();
            }
        });
        loopinRlHeaderSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRlHeaderSearchClicked();
            }
        });
        loopinBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBtnToolbarClicked();
            }
        });
    }

    @Override @NonNull public InvitePresenter createPresenter() {
        return new InvitePresenter(this);
    }

    private void init() {
        // gameId comes from the launching URI's query and groupId from an extra; when an intent
        // lacks them, gameId stays "" or becomes null, and groupId can be null.
        if (getIntent().getData() != null) {
            gameId = getIntent().getData().getQueryParameter("gameId");
        }
        groupId = getIntent().getStringExtra("groupId");
        loopinTvToolbarTitle.setText(mContext.getText(R.string.loopin_guild_invite));
        loopinBtnToolbar.setVisibility(View.VISIBLE);
        loopinBtnToolbar.setText(R.string.loopin_sure);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView1.setLayoutManager(layoutManager1);
        mRecyclerView1.setItemAnimator(new DefaultItemAnimator());
        // Adds a one-unit divider in the white200 color between rows.
        mRecyclerView1.addItemDecoration(
                new DividerItemDecoration(mContext, layoutManager1.getOrientation(),
                        mContext.getResources().getColor(R.color.white200), 1));
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView2.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView2.addItemDecoration(
                new DividerItemDecoration(mContext, layoutManager1.getOrientation(),
                        mContext.getResources().getColor(R.color.white200), 1));

        // The concerns list starts collapsed, and the expand check below therefore picks the
        // collapsed icon.
        mRecyclerView1.setVisibility(View.GONE);
        mRecyclerView1.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override public void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Relation relation = (Relation) adapter.getItem(position);
                // Only a tap on the avatar child opens that user's profile; other child taps are
                // not handled here.
                if (view.getId() == R.id.loopin_riv_user_head) {
                    Intent intent = new Intent(mContext, UserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", relation.getUid());
                    intent.putExtra("titleStr", relation.getNickname());
                    startActivity(intent);
                }
            }
        });
        mRecyclerView2.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override public void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Relation relation = (Relation) adapter.getItem(position);

                if (view.getId() == R.id.loopin_riv_user_head) {
                    Intent intent = new Intent(mContext, UserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", relation.getUid());
                    intent.putExtra("titleStr", relation.getNickname());
                    startActivity(intent);
                }
            }
        });
        // 拉取两个列表数据
        getPresenter().getConcernsList();
        getPresenter().getFansList();
        // 按第一个列表的可见性设置展开图标
        if (mRecyclerView1.getVisibility() == View.VISIBLE) {
            loopinIvExpand1.setImageResource(R.drawable.loopin_invite_down);
        } else {
            loopinIvExpand1.setImageResource(R.drawable.loopin_invite_on);
        }

        // rx总线广播接收消息
        subscription = RxBus.getInstance().toObservable(Relation.class)
                .subscribe(new Action1<Relation>() {
                    @Override public void call(Relation relation) {
                        // A Relation posted with isSelect true adds its uid, and false removes it;
                        // removing a uid that was never added does nothing.
                        if (relation.isSelect()) {
                            inviteMap.put(relation.getUid(), relation.getUid());
                        } else {
                            inviteMap.remove(relation.getUid());
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed, and under RxJava 1 the subscription ends, so later
                    // selection events are no longer recorded.
                    @Override public void call(Throwable throwable) {
                    }
                });
    }

    private View getMoreFooterView(View.OnClickListener listener) {
        // Inflated with no parent; the listener is set on the footer's root view, which is the
        // view the click handlers remove.
        View view = getLayoutInflater().inflate(R.layout.loopin_footer_more, null);
        view.setOnClickListener(listener);
        return view;
    }

    @Override public void getFansSuccess(List<Relation> relationList) {
        Loopin.getInstance().hideProgressDialog();
        // The first reply creates the adapter with that list. Later pages are appended only when
        // fansPage > 1, so page 1 is not added twice.
        if (userAdapter2 == null) {
            userAdapter2 = new InviteUserAdapter(relationList);
            mRecyclerView2.setAdapter(userAdapter2);
            userAdapter2.openLoadAnimation();
        }
        // A fresh footer is built for each reply but is attached only when the page came back
        // full.
        View moreFooterView = getMoreFooterView(new View.OnClickListener() {
            @Override public void onClick(View v) {
                userAdapter2.removeFooterView(v);
                fansPage = fansPage + 1;
                getPresenter().getFansList();
            }
        });
        // Page size is 10, so a full page may mean more remain. Example: page 1 returns 10 and
        // gets a footer; a tap removes it and asks for page 2; 4 rows come back and are appended
        // with no footer, and the title reads (14).
        if (relationList.size() >= 10) {
            userAdapter2.addFooterView(moreFooterView);
        }
        if (fansPage > 1 && relationList.size() > 0) {
            userAdapter2.addData(relationList);
        }
        // The count in the title is the adapter's total row count, not the size of the last page.
        loopinTvExpandTitle2.setText(mContext.getText(R.string.loopin_follower) + "(" + userAdapter2.getData().size() + ")");
    }

    /**
     * Same paging and footer logic as getFansSuccess, applied to the concerns list, concernsPage
     * and userAdapter1.
     */
    @Override public void getConcernsSuccess(List<Relation> relationList) {
        Loopin.getInstance().hideProgressDialog();
        if (userAdapter1 == null) {
            userAdapter1 = new InviteUserAdapter(relationList);
            mRecyclerView1.setAdapter(userAdapter1);
            userAdapter1.openLoadAnimation();
        }
        View moreFooterView = getMoreFooterView(new View.OnClickListener() {
            @Override public void onClick(View v) {
                userAdapter1.removeFooterView(v);
                concernsPage = concernsPage + 1;
                getPresenter().getConcernsList();
            }
        });
        if (relationList.size() >= 10) {
            userAdapter1.addFooterView(moreFooterView);
        }
        if (concernsPage > 1 && relationList.size() > 0) {
            userAdapter1.addData(relationList);
        }
        loopinTvExpandTitle1.setText(mContext.getText(R.string.loopin_following) + "(" + userAdapter1.getData().size() + ")");
    }

    @Override public void onInviteSuccess() {
        ToastUtil.getInstance(mContext).showToast("success");
        Loopin.getInstance().hideProgressDialog();
        finish();
    }

    /**
     * sid and uid are sent only when a logged-in user is stored; the pageSize of "10" matches the
     * threshold that adds the more footer.
     */
    @Override public Map<String, String> getFansParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            map.put(UrlBuilder.uid, UserDao.getInstance().getUser().getUid());
        }
        map.put(UrlBuilder.page, fansPage + "");
        map.put("pageSize", "10");
        return map;
    }

    @Override public Map<String, String> getConcernsParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            map.put(UrlBuilder.uid, UserDao.getInstance().getUser().getUid());
        }
        map.put(UrlBuilder.page, concernsPage + "");
        map.put("pageSize", "10");
        return map;
    }

    /**
     * groupId wins when non-empty; otherwise gameId is sent as it is, which may be "" or null.
     */
    @Override public Map<String, String> getInviteParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put("uids", uidJson);
        if (!TextUtils.isEmpty(groupId)) {
            map.put(UrlBuilder.groupId, groupId);
        } else {
            map.put(UrlBuilder.gameId, gameId);
        }
        return map;
    }

    /**
     * Each request shows a non-cancelable progress dialog, which the success and error callbacks
     * hide.
     */
    @Override public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(this, false, "");
    }

    @Override public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        // Emptying uids here means the next confirm rebuilds the list only from what is selected
        // in inviteMap.
        uids.clear();
    }

    /**
     * The down icon marks an expanded list and the on icon a collapsed one; onRl2ExpandClicked
     * keeps the same rule for the fans list.
     */
    private void onRl1ExpandClicked() {
        if (mRecyclerView1.getVisibility() == View.VISIBLE) {
            mRecyclerView1.setVisibility(View.GONE);
            loopinIvExpand1.setImageResource(R.drawable.loopin_invite_on);
        } else {
            mRecyclerView1.setVisibility(View.VISIBLE);
            loopinIvExpand1.setImageResource(R.drawable.loopin_invite_down);
        }
    }

    // 第二个列表展开关闭
    private void onRl2ExpandClicked() {
        if (mRecyclerView2.getVisibility() == View.VISIBLE) {
            mRecyclerView2.setVisibility(View.GONE);
            loopinIvExpand2.setImageResource(R.drawable.loopin_invite_on);
        } else {
            mRecyclerView2.setVisibility(View.VISIBLE);
            loopinIvExpand2.setImageResource(R.drawable.loopin_invite_down);
        }
    }

    private void onIbBackClicked() {
        finish();
    }

    private void onRlHeaderSearchClicked() {
        Intent intent = new Intent(mContext, UserSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the search screen the same target as the invite, groupId if present, otherwise
        // gameId.
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("groupId", groupId);
        } else {
            intent.putExtra("gameId", gameId);
        }
        startActivity(intent);
    }

    private void onBtnToolbarClicked() {
        // An empty selection sends no request.
        if (inviteMap.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        // Example: inviteMap holding "7" and "9" gives uids ["7","9"] and uidJson ["7","9"], in
        // HashMap iteration order.
        Iterator it = inviteMap.keySet().iterator();
        while (it.hasNext()) {
            String mapKey = it.next().toString();
            uids.add(mapKey);
        }
        uidJson = gson.toJson(uids); // json
        LLogger.i("json: " + uidJson);
        // The request type follows the target: guild invite with a groupId, otherwise game invite.
        if (!TextUtils.isEmpty(groupId)) {
            getPresenter().guildInvite();
        } else {
            getPresenter().gameInvite();
        }
    }


    @Override protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so selection events stop reaching a finished activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
