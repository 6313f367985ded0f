/*
 * Shows the user's messages as a sectioned list with pull-to-refresh and paging, and handles taps
 * on messages and their buttons. Before each getMsgList call, page, isRefresh and isLoadingMore
 * are set. onMsgListSuccess reads them to decide whether to replace or append the data, and
 * onRequestError reads them to decide whether to roll back the page. Tapping a message marks it
 * read, locally and through the presenter, then opens a screen chosen by its type and sub_type.
 * The follow, agree and reject buttons store the row and message so their success callbacks can
 * change its status and redraw it. The presenter pulls request parameters through the get...Params
 * methods, which read this activity's fields.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IMsgView;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.MsgSection;
import com.nornelin.icokit.presenter.MsgPresenter;
import com.nornelin.icokit.view.adapter.MessageAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends MvpActivity<IMsgView, MsgPresenter>
    implements IMsgView, BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

  ImageButton loopinIbBack;
  RecyclerView loopinRvList;
  SwipeRefreshLayout loopinSrlList;
  AutoLinearLayout loopinLlEmptyList;
  TextView loopinTvTitle;
  private Context mContext;
  /**
   * True when the next list reply should replace the data rather than be appended. It is set by
   * init and onRefresh and cleared by onLoadMoreRequested.
   */
  private boolean isRefresh;
  /** True while a load-more page is on its way. */
  private boolean isLoadingMore;
  /** Row and message of the last follow, agree or reject sent; their callbacks redraw them. */
  private int mPosition;
  private MMessage mActionMessage;
  /**
   * 1-based page number that getMsgListParams sends.
   */
  private int page = 1;
  /**
   * Id of the last tapped message, sent by the read and invite requests.
   */
  private String messageId;
  /**
   * Sender of the last message whose follow button was pressed, sent by getFollowParams.
   */
  private String uid = "";
  private boolean isPrepared;
  private boolean mHasLoadedOnce;
  private MessageAdapter messageAdapter;
  /**
   * Last tapped message. getInviteParams reads its group id, so it must be the message whose
   * button started the request.
   */
  MMessage mMessage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.loopin_activity_msg);
    initView();
    init();
  }

  @NonNull @Override public MsgPresenter createPresenter() {
    return new MsgPresenter(this);
  }

  private void initView() {
    loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
    loopinRvList = (RecyclerView) findViewById(R.id.loopin_rv_list);
    loopinSrlList= (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);
    loopinLlEmptyList = (AutoLinearLayout) findViewById(R.id.loopin_ll_empty_list);
    loopinTvTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
    loopinIbBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  private void init() {
    isPrepared = true;
    // The first load counts as a refresh, so an empty first page shows the empty view.
    isRefresh = true;
    loopinTvTitle.setText(mContext.getString(R.string.loopin_about_me));
    loopinSrlList.setColorSchemeResources(R.color.orange200);
    loopinSrlList.setOnRefreshListener(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    loopinRvList.setLayoutManager(layoutManager);
    loopinRvList.setItemAnimator(new DefaultItemAnimator());
    loopinRvList.addItemDecoration(
        new DividerItemDecoration(mContext, layoutManager.getOrientation(),
            mContext.getResources().getColor(R.color.white200), 1));
    loopinRvList.addOnItemTouchListener(new OnItemClickListener() {

      @Override public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows whose t is null are ignored by both click handlers.
        MsgSection msgSection = (MsgSection) adapter.getItem(position);
        mMessage = msgSection.t;
        if (mMessage == null) return;
        messageId = mMessage.getId();
        // Marks the message read locally first so the row redraws at once, then tells the server.
        // An already-read message sends no request.
        if (!mMessage.isRead()) {
          mMessage.setRead(true);
          messageAdapter.notifyItemChanged(position);
          getPresenter().msgRead(mMessage);
        }
        // Type "0" opens system messages and type "1" opens that group's messages. Otherwise
        // sub_type decides. A topic like, comment or publish with a non-empty topic id opens the
        // post page, game_invite opens the index page with the game id, and anything else opens
        // nothing.
        if (mMessage.getType().equals("0")) {
          Intent intent = new Intent(mContext, SystemMsgActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } else if (mMessage.getType().equals("1")) {
          Intent intent = new Intent(mContext, GuildMsgActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("titleStr", mContext.getString(R.string.loopin_guild));
          intent.putExtra("groupId", mMessage.getGroup_id());
          startActivity(intent);
        } else if ((mMessage.getSub_type().equals("topic_like")
            || mMessage.getSub_type().equals("topic_comment")
            || mMessage.getSub_type().equals("topic_publish"))
            && !TextUtils.isEmpty(mMessage.getExt_info()
            .getTopic_id())) {
          Intent intent = new Intent(mContext, WebViewActivity.class);
          intent.putExtra("topicId", mMessage.getExt_info().getTopic_id());
          intent.putExtra("titleStr", mContext.getString(R.string.loopin_topic));
          intent.putExtra("indexUrl", "/index/postsdetail.html");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } else if (mMessage.getSub_type().equals("game_invite")) {
          Intent intent = new Intent(mContext, WebViewActivity.class);
          intent.putExtra("gameItemId", mMessage.getExt_info().getGame_id());
          intent.putExtra("titleStr", "");
          intent.putExtra("indexUrl", "/index/index.html");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      }

      @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MsgSection msgSection = (MsgSection) adapter.getItem(position);
        mMessage = msgSection.t;
        if (mMessage == null) return;
        messageId = mMessage.getId();
        if (!mMessage.isRead()) {
          mMessage.setRead(true);
          messageAdapter.notifyItemChanged(position);
          getPresenter().msgRead(mMessage);
        }
        // Child taps repeat the read marking above, then act by which view was pressed.
        int viewId = view.getId();
        if (viewId == R.id.loopin_riv_msg_head) {
          // The avatar opens a profile only for type "2" messages.
          if (mMessage.getType().equals("2")) {
            Intent intent = new Intent(mContext, UserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", mMessage.getSender());
            intent.putExtra("titleStr", mMessage.getName());
            startActivity(intent);
          }
        } else if (viewId == R.id.loopin_iv_user_relation) {
          // Following is offered only while the status is "0". The row and message are saved for
          // onFollowSuccess.
          if (!TextUtils.isEmpty(mMessage.getExt_info().getStatus())
              && mMessage.getExt_info().getStatus().equals("0")) {
            uid = mMessage.getSender();
            mPosition = position;
            mActionMessage = mMessage;
            getPresenter().followUser();
          }
        } else if (viewId == R.id.loopin_btn_agree) {
          // Agree and reject act only on group_invite_auth messages and share the saved row and
          // message.
          if (mMessage.getSub_type().equals("group_invite_auth")) {
            mPosition = position;
            mActionMessage = mMessage;
            getPresenter().agreeInvite();
          }
        } else if (viewId == R.id.loopin_btn_reject) {
          if (mMessage.getSub_type().equals("group_invite_auth")) {
            mPosition = position;
            mActionMessage = mMessage;
            getPresenter().refuseInvite();
          }
        } else if (viewId == R.id.loopin_btn_look) {
          Intent intent = new Intent(mContext, WebViewActivity.class);
          intent.putExtra("groupId", mMessage.getGroup_id());
          intent.putExtra("titleStr", mMessage.getName());
          intent.putExtra("indexUrl", "/index/guild.html");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      }
    });
    // Loads page 1 and marks the new_message notice read.
    getPresenter().getMsgList(page);
    getPresenter().noticeRead();
  }

  @Override public void onMsgListSuccess(List<MsgSection> list) {
    loopinSrlList.setRefreshing(false);
    isLoadingMore = false;
    mHasLoadedOnce = true;
    // Example: a refresh that returns 0 items shows the empty view and leaves any adapter
    // untouched.
    if (isRefresh && list.size() == 0) {
      loopinLlEmptyList.setVisibility(View.VISIBLE);
      loopinRvList.setVisibility(View.GONE);
    } else {
      loopinRvList.setVisibility(View.VISIBLE);
      loopinLlEmptyList.setVisibility(View.GONE);
      // The adapter is created only once, with a load-more threshold of 10 matching the page-size
      // check below.
      if (messageAdapter == null) {
        messageAdapter = new MessageAdapter(R.layout.loopin_item_msg, R.layout.loopin_item_section,
            list);
        loopinRvList.setAdapter(messageAdapter);
        messageAdapter.openLoadAnimation();
        messageAdapter.openLoadMore(10);
        messageAdapter.setOnLoadMoreListener(this);
        messageAdapter.isFirstOnly(false);
      }
      // A refresh replaces all rows. Here page is 1, so the append below is skipped and no data is
      // doubled.
      if (isRefresh) {
        messageAdapter.setNewData(list);
        messageAdapter.removeAllFooterView();
      }
      if (page > 1 && list.size() > 0) {
        messageAdapter.addData(list);
      }
      // A short page ends paging. Example: page 3 returns 4 items, which are appended, and
      // loadComplete stops further requests.
      if (list.size() < 10) {
        messageAdapter.loadComplete();
      }
    }

  }

  @Override public void onMsgReadSuccess() {

  }

  @Override public void onFollowSuccess() {
    // Status "2" marks the sender as followed. The payload redraws only the saved row.
    mActionMessage.getExt_info().setStatus("2");
    messageAdapter.notifyItemChanged(mPosition, mActionMessage);
  }

  @Override public void onInviteSuccess() {
    // Sets the saved message's status to "1", redraws its row, and posts "gameInfoReload" on RxBus
    // for other subscribers.
    mActionMessage.getExt_info().setStatus("1");
    messageAdapter.notifyItemChanged(mPosition, mActionMessage);
    RxBus.getInstance().post("gameInfoReload");
  }

  @Override public void onSystemMsgSuccess(List<MMessage> list) {

  }

  @Override public Map<String, String> getMsgListParams() {
    Map<String, String> params = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    params.put(UrlBuilder.page, page + "");
    return params;
  }

  @Override public Map<String, String> getMsgReadParams() {
    Map<String, String> params = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    params.put("msgId", messageId);
    return params;
  }

  @Override public Map<String, String> getFollowParams() {
    Map<String, String> map = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    map.put(UrlBuilder.uid, uid);
    return map;
  }

  @Override public Map<String, String> getInviteParams() {
    Map<String, String> map = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    // The group id comes from the last tapped message, so it pairs with messageId from the same
    // tap.
    map.put(UrlBuilder.groupId, mMessage.getGroup_id());
    map.put("msgId", messageId);
    return map;
  }

  @Override public Map<String, String> getNoticeReadParams() {
    Map<String, String> map = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    map.put("key", "new_message");
    return map;
  }

  @Override public void onRequestStart() {
    // Only refreshes show the swipe spinner; load-more and single-message requests do not.
    if (isRefresh) {
      loopinSrlList.setRefreshing(true);
    }
  }

  /**
   * A failed load-more takes page back, so the next request asks for the failed page again.
   */
  @Override public void onRequestError(Throwable e) {
    loopinSrlList.setRefreshing(false);
    ToastUtil.getInstance(mContext).showToast(e.getMessage());
    // Read, follow and invite failures also land here, but only a pending load-more rolls back.
    // Example: page 3 fails, page returns to 2, and the next load-more asks for 3 again.
    if (isLoadingMore) {
      isLoadingMore = false;
      page--;
      messageAdapter.loadMoreFail();
    }
  }

  @Override public void onRefresh() {
    loopinSrlList.setRefreshing(true);
    // Clearing isLoadingMore means a late load-more failure will not decrement the page that was
    // just reset to 1.
    page = 1;
    isRefresh = true;
    isLoadingMore = false;
    getPresenter().getMsgList(page);
  }

  @Override public void onLoadMoreRequested() {
    // The page is advanced before the request. After page 1 this asks for page 2, and
    // onRequestError undoes the step on failure.
    page++;
    isRefresh = false;
    isLoadingMore = true;
    getPresenter().getMsgList(page);
  }
}
