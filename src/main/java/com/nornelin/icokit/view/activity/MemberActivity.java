/*
 * Shows a group's member list and lets a chairman change other members' roles or remove them. The
 * group id and the viewer's authority come from the launching intent, from its URI query or else
 * its extras. onResume asks the presenter for the list, and onMemberSuccess rebuilds the adapter
 * from the reply. A long press stores the target in mMember and mPosition and opens a menu dialog.
 * MenuBean events received from RxBus become presenter calls, and onOperationSuccess then uses
 * mPosition and isRemove to update or drop that row. The bus subscription lives from onCreate
 * until onDestroy.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IGetMemberView;
import com.nornelin.icokit.model.bean.Member;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.nornelin.icokit.presenter.MemberPresenter;
import com.nornelin.icokit.view.adapter.GuildMemberAdapter;
import com.nornelin.icokit.view.widget.DividerItemDecoration;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class MemberActivity extends MvpActivity<IGetMemberView, MemberPresenter>
    implements IGetMemberView {

  ImageButton loopinIbBack;
  TextView loopinTvToolbarTitle;
  AutoLinearLayout loopinLlApply;
  TextView loopinTvMemberTitle;
  RecyclerView loopinRvMember;
  ImageView loopinIvMemberAlert;

  LinearLayoutManager layoutManager;
  GuildMemberAdapter guildMemberAdapter;
  /**
   * Member and adapter position of the last long press. The RxBus handler sends mMember to the
   * presenter, and onOperationSuccess edits row mPosition. Each new long press overwrites both.
   */
  Member mMember;
  private Context mContext;
  private int mPosition;
  private String groupId;
  /**
   * Viewer's role in this group, held as a string; "20" enables the apply entry and the long-press
   * menu.
   */
  private String authority;
  private Subscription subscription;
  /**
   * Set for each menu pick, true for removeMember, so onOperationSuccess knows to drop the row
   * instead of replacing it.
   */
  private boolean isRemove;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.loopin_activity_member_manage);
    // initView must run first, because init reads and configures the views it looks up.
    initView();
    init();
  }

  @NonNull @Override public MemberPresenter createPresenter() {
    return new MemberPresenter(this);
  }

  private void initView() {
    loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
    loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
    loopinLlApply = (AutoLinearLayout) findViewById(R.id.loopin_ll_apply);
    loopinTvMemberTitle = (TextView) findViewById(R.id.loopin_tv_member_title);
    loopinRvMember = (RecyclerView) findViewById(R.id.loopin_rv_member);
    loopinIvMemberAlert = (ImageView) findViewById(R.id.loopin_iv_member_alert);
    loopinIbBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    loopinLlApply.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Marks the new-member notice read through the presenter, opens the application list for
        // this group, and hides the red dot at once without waiting for onMsgReadSuccess.
        getPresenter().noticeRead();
        Intent intent = new Intent(mContext, ApplyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titleStr", mContext.getString(R.string.loopin_apply));
        intent.putExtra("groupId", groupId);
        startActivity(intent);
        loopinIvMemberAlert.setVisibility(View.GONE);
      }
    });
  }

  private void init() {
    loopinTvToolbarTitle.setText(mContext.getString(R.string.loopin_member));
    // URI query parameters take precedence over intent extras, so a link launch and an in-app
    // launch both fill authority and groupId.
    if (getIntent().getData() != null) {
      authority = getIntent().getData().getQueryParameter("authority");
      groupId = getIntent().getData().getQueryParameter("groupId");
    } else {
      authority = getIntent().getStringExtra("authority");
      groupId = getIntent().getStringExtra("groupId");
    }
    layoutManager = new LinearLayoutManager(mContext);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    loopinRvMember.setLayoutManager(layoutManager);
    loopinRvMember.setItemAnimator(new DefaultItemAnimator());
    loopinRvMember.addItemDecoration(
        new DividerItemDecoration(mContext, layoutManager.getOrientation(),
            mContext.getResources().getColor(R.color.gray98), 1));
    // authority "20" is the chairman, who manages applications and members
    if (authority.equals("20")) {
      loopinLlApply.setVisibility(View.VISIBLE);
      // The red dot shows only when a stored notice exists and its new_member value is not "0".
      if (NewMsgDao.getInstance(mContext).getUserNotice() != null && !NewMsgDao.getInstance(
          mContext).getUserNotice().getNew_member().equals("0")) {
        loopinIvMemberAlert.setVisibility(View.VISIBLE);
      }
    } else {
      loopinLlApply.setVisibility(View.GONE);
    }

    loopinRvMember.addOnItemTouchListener(new OnItemClickListener() {

      @Override public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
        Member member = (Member) adapter.getItem(position);
        Intent intent = new Intent(mContext, UserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("uid", member.getUid());
        intent.putExtra("titleStr", member.getNickname());
        startActivity(intent);
      }
    });
    loopinRvMember.addOnItemTouchListener(new OnItemLongClickListener() {
      @Override public void SimpleOnItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        mMember = (Member) adapter.getItem(position);
        mPosition = position;
        // The menu opens only for members other than the logged-in user, and only when the viewer
        // is chairman.
        if (!mMember.getUid().equals(UserDao.getInstance().getUser().getUid())
            && authority.equals("20")) {
          List<MenuBean> mItemList = new ArrayList<>();
          mItemList.add(new MenuBean("SET_CHAIRMAN", mMember.getUid()));
          // Example: a target with authority "0" gets SET_CHAIRMAN, SET_MANAGE and REMOVE_MEMBER,
          // three items. A target with "10" gets SET_MEMBER in place of SET_MANAGE. Any other
          // value gets only the two fixed items.
          if (mMember.getAuthority().equals("0")) {
            mItemList.add(new MenuBean("SET_MANAGE", mMember.getUid()));
          } else if (mMember.getAuthority().equals("10")) {
            mItemList.add(new MenuBean("SET_MEMBER", mMember.getUid()));
          }
          mItemList.add(new MenuBean("REMOVE_MEMBER", mMember.getUid()));
          LLogger.i("member authority: " + mMember.getAuthority() + "," + mItemList.size());
          NormalDialog normalDialog = new NormalDialog(mContext);
          normalDialog.addItems(mItemList);
          normalDialog.show();
        }
      }
    });
    // Turns each MenuBean into a request. The params carry sid when logged in, the group id, and
    // the target uid taken from the bean's context.
    subscription = RxBus.getInstance()
        .toObservable(MenuBean.class)
        .subscribe(new Action1<MenuBean>() {
          @Override public void call(MenuBean menuBean) {
            Map<String, String> params = new HashMap<>();
            if (UserDao.getInstance().getUser() != null) {
              params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            }
            params.put(UrlBuilder.groupId, groupId);
            params.put(UrlBuilder.uid, menuBean.getContext());
            // Reset before branching, so a role change that follows a removal updates its row
            // instead of deleting it.
            isRemove = false;
            // Role actions map to authority values: SET_CHAIRMAN sends "20", SET_MANAGE "10" and
            // SET_MEMBER "0". An unknown action sends nothing.
            if (menuBean.getAction().equals("SET_CHAIRMAN")) {
              params.put(UrlBuilder.authority, "20");
              getPresenter().memberOperation(params, mMember);
            } else if (menuBean.getAction().equals("SET_MANAGE")) {
              params.put(UrlBuilder.authority, "10");
              getPresenter().memberOperation(params, mMember);
            } else if (menuBean.getAction().equals("SET_MEMBER")) {
              params.put(UrlBuilder.authority, "0");
              getPresenter().memberOperation(params, mMember);
            } else if (menuBean.getAction().equals("REMOVE_MEMBER")) {
              isRemove = true;
              getPresenter().removeMember(params, mMember);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
          }
        });
  }

  @Override protected void onResume() {
    super.onResume();
    // Reloads on every resume, so the list is fresh after returning from the application or
    // profile screens.
    getPresenter().getMemberList();
  }

  /**
   * Builds a new adapter for each reply, replacing the old one. A reply of 12 members shows the
   * title followed by "(12)".
   */
  @Override public void onMemberSuccess(List<Member> list) {
    Loopin.getInstance().hideProgressDialog();
    loopinTvMemberTitle.setText(mContext.getText(R.string.loopin_member) + "(" + list.size() + ")");
    guildMemberAdapter = new GuildMemberAdapter(list);
    loopinRvMember.setAdapter(guildMemberAdapter);
    guildMemberAdapter.openLoadAnimation();
  }

  @Override public void onOperationSuccess(Member member) {
    Loopin.getInstance().hideProgressDialog();
    // isRemove and mPosition were set by the last menu action. The flag is cleared after a removal
    // so the next reply is treated as an update.
    if (isRemove) {
      isRemove = false;
      guildMemberAdapter.remove(mPosition);
    } else {
      guildMemberAdapter.updateItem(mPosition, member);
    }
  }

  /**
   * Sets the stored new_member value to "0", so init shows no red dot next time. When no notice is
   * stored, nothing changes.
   */
  @Override public void onMsgReadSuccess() {
    DBMsg dbMsg = NewMsgDao.getInstance(mContext).getUserNotice();
    if (dbMsg == null) {
      return;
    }
    dbMsg.setNew_member("0");
    NewMsgDao.getInstance(mContext).updateUserNotice(dbMsg);
  }

  @Override public Map<String, String> getMemberListParams() {
    Map<String, String> params = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    params.put(UrlBuilder.groupId, groupId);
    return params;
  }

  @Override public Map<String, String> getNoticeReadParams() {
    Map<String, String> map = new HashMap<>();
    if (UserDao.getInstance().getUser() != null) {
      map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    }
    // Names the new_member notice, the same field onMsgReadSuccess clears.
    map.put("key", "new_member");
    return map;
  }

  @Override public void onRequestStart() {
    Loopin.getInstance().showProgressDialog(mContext, false, "");
  }

  @Override public void onRequestError(Throwable e) {
    Loopin.getInstance().hideProgressDialog();
    ToastUtil.getInstance(mContext).showToast(e.getMessage());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unsubscribing stops bus events from reaching this destroyed activity and its presenter.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }
}
