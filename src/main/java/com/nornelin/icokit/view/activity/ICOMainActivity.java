/*
 * Runs a four-page ViewPager whose footer icons always mirror the page on screen, whether the page
 * changes by a tab tap, a swipe or a bus event. onCreate must call its steps in order: initView
 * binds the views and the "loopinApp" preferences, initFootMenu fills the icon list that
 * setFootMenuState indexes into, initFragment builds the pages, and initData subscribes to RxBus
 * and asks the presenter for the app config and the user's notices. The presenter answers through
 * the IAppConfigView callbacks, which save the config to preferences and re-post an unread-message
 * signal on the bus. The bus subscription is released in onDestroy.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IAppConfigView;
import com.nornelin.icokit.model.bean.AppConfig;
import com.nornelin.icokit.model.dao.NewMsgDao;
import com.nornelin.icokit.presenter.AppConfigPresenter;
import com.nornelin.icokit.view.adapter.MainFragmentAdapter;
import com.nornelin.icokit.view.fragment.BaseWebFragment;
import com.nornelin.icokit.view.fragment.GuildListFragment;
import com.nornelin.icokit.view.fragment.GuildWebFragment;
import com.nornelin.icokit.view.fragment.MeFragment;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ICOMainActivity extends BaseActivity implements IAppConfigView {

  /**
   * The only message code mHandler acts on; it is sent, delayed, when the bus delivers
   * "toDiscoveryFragment".
   */
  private static final int MSG_TO_DISCOVERY = 1001;
  /**
   * Opened in initView; editor is kept and reused by onGetConfigSuccess, which commits its writes.
   */
  SharedPreferences sp;
  SharedPreferences.Editor editor;
  AppConfigPresenter appConfigPresenter;
  // view
  public ImageView iv_circle, iv_msg, iv_discovery, iv_me;
  public LinearLayout ll_foot_menu;
  public ViewPager mViewPager;
  public RelativeLayout rlCircle, rlDiscovery, rlMe;
  public FrameLayout flMsg;
  private Subscription subscription;
  private Context mContext;

  // fragment
  BaseWebFragment mGameFragment;
  GuildWebFragment mGuildFragment;
  GuildListFragment mGuildListFragment;
  MeFragment mMeFragment;

  // adapter
  private MainFragmentAdapter fragmentAdapter;

  // list
  private List<Fragment> fragments;
  /**
   * The icons are added in pager page order (0 circle, 1 msg, 2 discovery, 3 me), so a page index
   * is also an index into this list.
   */
  private List<ImageView> images = new ArrayList<>();

  /**
   * 切换到发现页
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Page 2 holds mGuildListFragment; the icon state is set before the pager moves so both
      // change together.
      if (msg.what == MSG_TO_DISCOVERY) {
        setFootMenuState(2);
        mViewPager.setCurrentItem(2);
      }
    }
  };


  /**
   * The presenter is created before initData, which calls it; initView must run before
   * initFootMenu, which reads the ImageViews it binds.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.loopin_activity_main);
    appConfigPresenter = new AppConfigPresenter(this);
    initView();
    initFootMenu();
    initFragment();
    initData();
  }

  private void initView() {
    sp = getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
    editor = sp.edit();
    mViewPager = (ViewPager) findViewById(R.id.loopin_view_pager);
    iv_circle = (ImageView) findViewById(R.id.loopin_iv_circle);
    iv_msg = (ImageView) findViewById(R.id.loopin_iv_msg);
    iv_discovery = (ImageView) findViewById(R.id.loopin_iv_discovery);
    iv_me = (ImageView) findViewById(R.id.loopin_iv_me);
    ll_foot_menu = (LinearLayout) findViewById(R.id.loopin_foot_menu);
    rlCircle = (RelativeLayout) findViewById(R.id.loopin_rl_circle);
    flMsg = (FrameLayout) findViewById(R.id.loopin_fl_msg);
    rlDiscovery = (RelativeLayout) findViewById(R.id.loopin_rl_discovery);
    rlMe = (RelativeLayout) findViewById(R.id.loopin_rl_me);
    // Each tab selects its icon and then moves the pager; onPageSelected then sets the same icon
    // state again, which changes nothing.
    rlCircle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setFootMenuState(0);
        mViewPager.setCurrentItem(0);
      }
    });
    flMsg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setFootMenuState(1);
        mViewPager.setCurrentItem(1);
      }
    });
    rlDiscovery.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setFootMenuState(2);
        mViewPager.setCurrentItem(2);
      }
    });
    rlMe.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setFootMenuState(3);
        mViewPager.setCurrentItem(3);
      }
    });
  }

  private void initFootMenu() {
    images.add(iv_circle);
    images.add(iv_msg);
    images.add(iv_discovery);
    images.add(iv_me);
    for (int i = 0; i < images.size(); i++) {
      // Selects the first icon to match the pager's starting page 0.
      if (i == 0) {
        images.get(i).setSelected(true);
      } else {
        images.get(i).setSelected(false);
      }
    }
  }

  private void initFragment() {
    Bundle gameBundle = new Bundle();
    Bundle guildBundle = new Bundle();
    // Both web pages get the same game id and differ only in the index path they load; the other
    // two fragments get no arguments.
    gameBundle.putString("indexUrl", "/index/index.html");
    gameBundle.putString("gameItemId", mContext.getString(R.string.loopin_game_id));
    guildBundle.putString("indexUrl", "/index/guildsdk.html");
    guildBundle.putString("gameItemId", mContext.getString(R.string.loopin_game_id));

    mGameFragment = new BaseWebFragment();
    mGuildFragment = new GuildWebFragment();
    mGuildListFragment = new GuildListFragment();
    mMeFragment = new MeFragment();
    mGameFragment.setArguments(gameBundle);
    mGuildFragment.setArguments(guildBundle);
    fragments = new ArrayList<>();
    fragments.clear();
    fragments.add(mGameFragment);
    fragments.add(mGuildFragment);
    fragments.add(mGuildListFragment);
    fragments.add(mMeFragment);

    fragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
    // The adapter is attached first and then given the list through notifyData, so the pager shows
    // all four pages in list order.
    mViewPager.setAdapter(fragmentAdapter);
    fragmentAdapter.notifyData(fragments);
    // A limit of 3 on four pages keeps every page alive while the user moves between them.
    mViewPager.setOffscreenPageLimit(3);
    mViewPager.addOnPageChangeListener(pageChangeListener);
  }

  private void initData() {
    // rxbus
    subscription = RxBus.getInstance()
        .toObservable(String.class)
        .subscribe(new Action1<String>() {
          @Override public void call(String s) {
            // Only "Create" and "toDiscoveryFragment" are acted on; any other string on the bus is
            // ignored.
            if (s.equals("Create")) {
              Intent intent = new Intent(mContext, CreateGuildActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.putExtra("titleStr", mContext.getString(R.string.loopin_create));
              startActivity(intent);
            }
            if (s.equals("toDiscoveryFragment")) {
              // The switch is posted through mHandler, which was created with the activity on the
              // main thread, so the icon and pager changes run there 200 ms later.
              mHandler.sendEmptyMessageDelayed(MSG_TO_DISCOVERY, 200);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            // Under RxJava 1 an error ends the subscription, so after this is logged, no later bus
            // strings reach this activity.
            LLogger.e("rxbus error: " + throwable.toString());
          }
        });
    //请求用户配置
    appConfigPresenter.getAppConfig();
    //请求用户未读消息
    appConfigPresenter.getUserNotice();
  }

  /**
   * Example: position 2 selects only iv_discovery and clears the other three; a position outside 0
   * to 3 leaves every icon unselected.
   */
  private void setFootMenuState(int position) {
    for (int i = 0; i < images.size(); i++) {
      if (i == position) {
        images.get(i).setSelected(true);
      } else {
        images.get(i).setSelected(false);
      }
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener =
      new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrollStateChanged(int state) {

        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the footer in step when the user swipes instead of tapping a tab.
        @Override public void onPageSelected(int position) {
          setFootMenuState(position);
          // The pager is already on position here, so this call asks for the page it is on.
          mViewPager.setCurrentItem(position);
        }
      };

  @Override public void onRequestStart() {

  }

  @Override public void onRequestError(Throwable e) {

  }

  /**
   * commit writes these six keys to "loopinApp" synchronously before returning.
   */
  @Override public void onGetConfigSuccess(AppConfig appConfig) {
    editor.putString("packageVersion", appConfig.getPackage_version());
    editor.putString("updateLevel", appConfig.getUpdate_level());
    editor.putString("updateUrl", appConfig.getUpdate_url());
    editor.putString("shareGroup", appConfig.getShare().getGroup());
    editor.putString("shareGame", appConfig.getShare().getGame());
    editor.putString("shareTopic", appConfig.getShare().getTopic());
    editor.commit();
  }

  @Override public void onGetUserNoticeSuccess() {
    // Example: a stored notice with new_message "3" logs the value and posts "newMsg" on the bus;
    // "0" or no stored notice posts nothing.
    if (NewMsgDao.getInstance(mContext).getUserNotice() != null) {
      if (!NewMsgDao.getInstance(mContext).getUserNotice().getNew_message().equals("0")) {
        LLogger.i("NewMsgDao getNew_message: " + NewMsgDao.getInstance(mContext).getUserNotice().getNew_message());
        RxBus.getInstance().post("newMsg");
      }
    }
  }

  /**
   * Unsubscribing stops bus events from starting activities or posting to mHandler after the
   * activity is gone.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (subscription != null) {
      subscription.unsubscribe();
    }
  }
}
