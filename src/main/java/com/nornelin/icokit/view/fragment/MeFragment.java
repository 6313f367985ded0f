/*
 * Shows the signed-in user's own profile tab as a RecyclerView of their posts, with
 * pull-to-refresh and load-more, topped by two header views: one with avatar, name, counts and
 * signature, one with the first guild and first game. onCreateView looks up the views, then init
 * wires the adapter, routes row and child clicks, opens two RxBus subscriptions and posts a
 * delayed handler message that asks the presenter for the user home and the post list. The fields
 * page, isRefresh, mPosition and topicId carry context from click and paging handlers to the
 * parameter getters and success callbacks, so they must be set before the presenter call that
 * reads them. onDestroyView ends both RxBus subscriptions.
 */
package com.nornelin.icokit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IUserView;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.model.bean.UserPost;
import com.nornelin.icokit.presenter.UserPresenter;
import com.nornelin.icokit.view.activity.FansListActivity;
import com.nornelin.icokit.view.activity.UserSettingActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.adapter.UserPostAdapter;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.nornelin.icokit.view.widget.UpdateDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.widget.RoundedImageView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the MVP view for UserPresenter, which createPresenter builds with this fragment, and
 * also as the adapter's load-more listener and the swipe layout's refresh listener.
 */
public class MeFragment extends MvpFragment<IUserView, UserPresenter> implements IUserView, BaseQuickAdapter
        .RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    ImageButton loopinIbToolbarMain;
    ImageView loopinIvToolbarIcon;
    TextView loopinTvToolbarMainTitle;

    SwipeRefreshLayout loopinSrlList;
    RecyclerView loopinRvUser;
    /**
     * Both holders are built once in init and reused, so each home reload rebinds the same header
     * views instead of inflating new ones.
     */
    ViewHolderOne viewHolderOne;
    ViewHolderTwo viewHolderTwo;

    /**
     * The hosting activity, captured in onCreateView; every intent, dialog, toast and Glide call
     * here uses it.
     */
    private Context mContext;
    private UserPostAdapter userPostAdapter;
    /**
     * Backing list handed to the adapter when it is built; after that, posts change only through
     * adapter calls.
     */
    private List<UserPost> mUserPosts = new ArrayList<>();

    /**
     * Id of the post last tapped or child-tapped; getPostLikeParams and the share text read it, so
     * a like request targets the post from the latest click.
     */
    private String topicId;
    /**
     * One-based page sent by getPostsParams: onRefresh and "reloadPost" reset it to 1, and each
     * load-more adds 1.
     */
    private int page = 1;
    /**
     * True makes the next getPostListSuccess replace the list; onLoadMoreRequested sets it false
     * so later pages are appended.
     */
    private boolean isRefresh;
    /**
     * Adapter position of the last tapped, long-tapped or child-tapped row; postLikeSuccess and
     * the delete subscription act on this row.
     */
    private int mPosition;

    View viewHeaderOne;
    View viewHeaderTwo;
    /**
     * Preferences file "loopinApp"; this class reads only the "shareTopic" format string from it.
     */
    SharedPreferences sp;

    /**
     * Both subscriptions are kept so onDestroyView can end them.
     */
    Subscription subscription;
    Subscription delSubscription;

    /**
     * Filled from the user's groups in getUserHomeSuccess and cleared in onRefresh; the guild
     * row's touch handler shows its dialog only while this list is non-empty.
     */
    List<UserGameInfo.UserGroup> guildList = new ArrayList();
    /**
     * Replaced by the user's game list on each home load.
     */
    List<User.UserGame> gameList = new ArrayList();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with no parent, so the root's XML layout params are not applied; initView must
        // run before init, because init uses the toolbar and list views that initView looks up.
        View view = LayoutInflater.from(mContext).inflate(R.layout.loopin_fragment_me, null);
        initView(view);
        init();
        return view;
    }

    private void initView(View view) {
        loopinRvUser = (RecyclerView) view.findViewById(R.id.loopin_rv_user);
        loopinIbToolbarMain = (ImageButton) view.findViewById(R.id.loopin_ib_toolbar_main);
        loopinIvToolbarIcon = (ImageView) view.findViewById(R.id.loopin_iv_toolbar_icon);
        loopinTvToolbarMainTitle = (TextView) view.findViewById(R.id.loopin_tv_toolbar_main_title);
        loopinSrlList = (SwipeRefreshLayout) view.findViewById(R.id.loopin_srl_list);
        // The toolbar button opens the settings screen in a new task, with the settings title
        // passed as "titleStr".
        loopinIbToolbarMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("titleStr", mContext.getString(R.string.setting));
                startActivity(intent);
            }
        });
    }

    private void init() {
        // The headers are inflated here but are not added to the adapter until getUserHomeSuccess
        // has user data for them.
        viewHeaderOne = LayoutInflater.from(mContext).inflate(R.layout.loopin_user_header_one, null);
        viewHolderOne = new ViewHolderOne(viewHeaderOne);
        viewHeaderTwo = LayoutInflater.from(mContext).inflate(R.layout.loopin_user_header_two, null);
        viewHolderTwo = new ViewHolderTwo(viewHeaderTwo);
        // Starts true so the first post response replaces the empty list rather than appending to
        // it.
        isRefresh = true;
        sp = mContext.getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
        loopinIbToolbarMain.setVisibility(View.VISIBLE);
        loopinIvToolbarIcon.setVisibility(View.GONE);
        loopinTvToolbarMainTitle.setText(mContext.getString(R.string.loopin_me));
        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);
        userPostAdapter = new UserPostAdapter(mUserPosts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        loopinRvUser.setLayoutManager(layoutManager);
        loopinRvUser.setItemAnimator(new DefaultItemAnimator());
        loopinRvUser.setAdapter(userPostAdapter);
        // One item-touch listener handles row taps, long taps and taps on child views inside a
        // row, each given the adapter position of the row.
        loopinRvUser.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records the row and post id before leaving, so a later like or delete event
                // refers to this post.
                mPosition = position;
                UserPost userPost = (UserPost) adapter.getItem(position);
                topicId = userPost.getId();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_topic));
                // indexUrl names the page WebViewActivity opens, and topicId goes with it so that
                // page knows which post to show.
                intent.putExtra("indexUrl", "/index/postsdetail.html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds a one-item menu holding "DEL_MY_POST" and the post id; the row is removed
                // only later, when the matching MenuBean arrives on RxBus.
                mPosition = position;
                LLogger.i("remove : " + mPosition + ", " + adapter.getItemCount());
                List<MenuBean> list = new ArrayList<>();
                UserPost userPost = (UserPost) adapter.getItem(position);
                list.add(new MenuBean("DEL_MY_POST", userPost.getId()));
                NormalDialog normalDialog = new NormalDialog(mContext);
                normalDialog.addItems(list);
                normalDialog.show();
                // The base handler runs only after the dialog is shown.
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position and topicId are stored before dispatching on the view id, so the like
                // parameters and the share URL use this row's post.
                super.onItemChildClick(adapter, view, position);
                mPosition = position;
                UserPost userPost = (UserPost) adapter.getItem(position);
                topicId = userPost.getId();
                Intent intent;
                int viewId = view.getId();
                if (viewId == R.id.loopin_fl_post_photo) {
                    // On this tab the photo opens the post, as a tap on the row does.
                    SimpleOnItemClick(adapter, view, position);
                } else if (viewId == R.id.loopin_tv_post_game_name) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("gameItemId", userPost.getGame_id());
                    intent.putExtra("titleStr", userPost.getGame_name());
                    intent.putExtra("indexUrl", "/index/index.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (viewId == R.id.loopin_tv_post_guild_name) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("groupId", userPost.getGroup_id());
                    intent.putExtra("titleStr", userPost.getGroup_name());
                    intent.putExtra("indexUrl", "/index/guild.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (viewId == R.id.loopin_iv_heart) {
                    // A like is sent only when getLiked() returns "0", so tapping the heart on a
                    // post already liked does nothing; getLiked() must not be null here.
                    if (userPost.getLiked().equals("0"))
                        getPresenter().postLike(userPost);
                } else if (viewId == R.id.loopin_iv_post_comment) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("topicId", topicId);
                    intent.putExtra("titleStr", mContext.getString(R.string.loopin_comment));
                    intent.putExtra("indexUrl", "index/comments.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (viewId == R.id.loopin_iv_share) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    StringBuilder builder = new StringBuilder();
                    // The "shareTopic" preference is a format string that receives the topic id;
                    // for example, a format with one %s slot and topic id 42 gives a URL ending in
                    // 42.
                    String msgUrl = String.format(sp.getString("shareTopic", ""), topicId);
                    builder.append(mContext.getString(R.string.loopin_share_topic_txt1) + " ");
                    // The shared text is the share prefix, a space, the post content, a space,
                    // CRLF, the URL, and then the ad text.
                    builder.append(userPost.getContent() + " ").append("\r\n");
                    builder.append(msgUrl).append(mContext.getString(R.string.loopin_share_ico_ad));
                    LLogger.i("share msg: " + builder.toString());
                    intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    // Wrapped in a chooser so the user picks the target app under the "share
                    // chose" title.
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.loopin_share_chose)));
                }
            }
        });
        userPostAdapter.openLoadAnimation();
        // A page size of 10 matches the check in getPostListSuccess, where fewer than 10 items
        // ends load-more.
        userPostAdapter.openLoadMore(10);
        userPostAdapter.setOnLoadMoreListener(this);
        // Passing true to isFirstOnly limits the load animation to items appearing for the first
        // time.
        userPostAdapter.isFirstOnly(true);
        // Message 1 triggers the first load 300 ms after setup; onRefresh sends the same message
        // with no delay.
        mHandler.sendEmptyMessageDelayed(1, 300);
        subscription = RxBus.getInstance().toObservable(String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // "updateUserAvatar" and "updateUserName" reread the cached user and so
                        // need one to exist; "reloadPost" refreshes only the posts and leaves the
                        // headers as they are.
                        if (s.equals("updateUserAvatar")) {
                            Glide.with(mContext)
                                    .load(UserDao.getInstance().getUser().getAvatar())
                                    .into(viewHolderOne.loopinRivUserPortrait);
                        } else if (s.equals("updateUserName")) {
                            viewHolderOne.loopinTvUserName.setText(UserDao.getInstance().getUser().getNickName());
                        } else if (s.equals("reloadPost")) {
                            // Page and isRefresh are reset before the request so that
                            // getPostsParams sends page 1 and the response replaces the list.
                            page = 1;
                            isRefresh = true;
                            getPresenter().getPostList();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; under RxJava an error ends the subscription, so
                        // no later events of this type reach the fragment.
                        LLogger.e("rxbus error: " + throwable.toString());
                    }
                });
        // removes the post at the last long-clicked position
        delSubscription = RxBus.getInstance().toObservable(MenuBean.class)
                .subscribe(new Action1<MenuBean>() {
                    @Override
                    public void call(MenuBean menuBean) {
                        // A post deletion (this tab's DEL_MY_POST or a page's DEL_POST) removes the
                        // row at mPosition; pins, unpins and follows leave it. mPosition is the last
                        // clicked or long-clicked row, so no other row's click may come between the
                        // menu and the delete event.
                        if (menuBean.getAction().equals("DEL_MY_POST") || menuBean.getAction().equals("DEL_POST"))
                            userPostAdapter.remove(mPosition);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As above, an error here ends the subscription, and later delete events
                        // no longer remove rows.
                        LLogger.e("rxbus error: " + throwable.toString());
                    }
                });
    }

    /**
     * Binds header one from the fetched user and copies its signature into the cached user
     * whenever one is cached, including an empty signature, because this runs after the
     * conditional copy in getUserHomeSuccess.
     */
    private View getHeaderOneView(final User user) {
        Glide.with(mContext)
                .load(user.getAvatar())
                .dontAnimate()
                .placeholder(R.drawable.loopin_def_portrait)
                .into(viewHolderOne.loopinRivUserPortrait);
        viewHolderOne.loopinTvUserName.setText(user.getNickname());
        viewHolderOne.loopinTvUserFollowingNum.setText(user.getConcern_num());
        viewHolderOne.loopinTvUserFollowNum.setText(user.getFans_num());
        viewHolderOne.loopinTvUserLikeNum.setText(user.getLike_num());
        viewHolderOne.loopinTvUserSignature.setText(user.getSignature());
        if (UserDao.getInstance().getUser() != null) {
            DBUser dbUser = UserDao.getInstance().getUser();
            dbUser.setSignature(user.getSignature());
            UserDao.getInstance().updateUser(dbUser);
        }
        // Each counter opens the list on ACTION_DOWN and returns false, so the touch is not
        // consumed and even the start of a drag on a counter opens the list.
        viewHolderOne.loopinLlUserLike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, FansListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titleStr", mContext.getString(R.string.loopin_like));
                    // requestType selects the list shown: TYPE_GRID_LIKE for likes,
                    // TYPE_MY_CONCERNS for following, TYPE_FOLLOWER for followers.
                    intent.putExtra("requestType", FansListActivity.TYPE_GRID_LIKE);
                    // The uid is added only when a user is cached; otherwise the list opens
                    // without one.
                    if (UserDao.getInstance().getUser() != null) {
                        intent.putExtra("uid", UserDao.getInstance().getUser().getUid());
                    }
                    startActivity(intent);
                }
                return false;
            }
        });
        viewHolderOne.loopinLlUserFollowing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, FansListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titleStr", mContext.getString(R.string.loopin_following));
                    intent.putExtra("requestType", FansListActivity.TYPE_MY_CONCERNS);
                    if (UserDao.getInstance().getUser() != null) {
                        intent.putExtra("uid", UserDao.getInstance().getUser().getUid());
                    }
                    startActivity(intent);
                }
                return false;
            }
        });
        viewHolderOne.loopinLlUserFollow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(mContext, FansListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titleStr", mContext.getString(R.string.loopin_follower));
                    intent.putExtra("requestType", FansListActivity.TYPE_FOLLOWER);
                    if (UserDao.getInstance().getUser() != null) {
                        intent.putExtra("uid", UserDao.getInstance().getUser().getUid());
                    }
                    startActivity(intent);
                }
                return false;
            }
        });
        // Always returns the same inflated view, now rebound with this user's data.
        return viewHeaderOne;
    }

    /**
     * Binds header two; all four rows return true, so they consume every touch event. Both tip
     * rows and the game row show the same UpdateDialog on ACTION_UP, while the guild row shows it
     * only when guildList has entries.
     */
    private View getHeaderTwoView(User user) {
        viewHolderTwo.loopinRlUserGuildTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string
                            .ico_dialog_title), mContext.getString(R.string.ico_dialog_content));
                    updateDialog.show();
                }
                return true;
            }
        });
        viewHolderTwo.loopinRlUserGuild.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (guildList.size() > 0) {
                        UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string
                                .ico_dialog_title), mContext.getString(R.string.ico_dialog_content));
                        updateDialog.show();
                    }
                }
                return true;
            }
        });
        viewHolderTwo.loopinRlUserGameTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string
                            .ico_dialog_title), mContext.getString(R.string.ico_dialog_content));
                    updateDialog.show();
                }
                return true;
            }
        });
        viewHolderTwo.loopinRlUserGame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string
                            .ico_dialog_title), mContext.getString(R.string.ico_dialog_content));
                    updateDialog.show();
                }
                return true;
            }
        });
        // Each tip is its label followed by the count in parentheses; for example, a user with two
        // groups gets the guild label plus " (2)". Both lists must be non-null.
        viewHolderTwo.loopinTvUserGuildTip.setText(mContext.getText(R.string.loopin_my_guild) + " (" + user
                .getGroup_list().size() + ")");
        viewHolderTwo.loopinTvUserGameTip.setText(mContext.getText(R.string.loopin_my_game) + " (" + user
                .getGame_list().size() + ")");
        // Only the first group is shown; with no groups the row is hidden and the "no guild" text
        // is shown instead.
        if (user.getGroup_list().size() > 0) {
            viewHolderTwo.loopinRlUserGuild.setVisibility(View.VISIBLE);
            viewHolderTwo.loopinTvUserNoGuild.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(user.getGroup_list().get(0).getLogo())
                    .dontAnimate()
                    .placeholder(R.color.gray100)
                    .into(viewHolderTwo.loopinRivGuildHead);
            viewHolderTwo.loopinTvGuildName.setText(user.getGroup_list().get(0).getName());
        } else {
            viewHolderTwo.loopinRlUserGuild.setVisibility(View.GONE);
            viewHolderTwo.loopinTvUserNoGuild.setVisibility(View.VISIBLE);
        }
        // The game row follows the same rule, using only the first game.
        if (user.getGame_list().size() > 0) {
            viewHolderTwo.loopinRlUserGame.setVisibility(View.VISIBLE);
            viewHolderTwo.loopinTvUserNoGame.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(user.getGame_list().get(0).getLogo())
                    .dontAnimate()
                    .placeholder(R.color.gray100)
                    .into(viewHolderTwo.loopinRivGameHead);
            viewHolderTwo.loopinTvGameName.setText(user.getGame_list().get(0).getName());
        } else {
            viewHolderTwo.loopinRlUserGame.setVisibility(View.GONE);
            viewHolderTwo.loopinTvUserNoGame.setVisibility(View.VISIBLE);
        }
        return viewHeaderTwo;
    }

    /**
     * On a refresh (isRefresh true, page 1) the list is replaced; on a later page it is appended.
     * For example, if load-more asks for page 3 and gets 4 posts, they are appended and
     * loadComplete ends paging; an empty later page appends nothing and also ends paging.
     */
    @Override
    public void getPostListSuccess(List<UserPost> list) {
        Loopin.getInstance().hideProgressDialog();
        loopinSrlList.setRefreshing(false);
        if (isRefresh) {
            userPostAdapter.setNewData(list);
        }
        if (page > 1 && list.size() > 0) userPostAdapter.addData(list);
        if (list.size() < 10) {
            userPostAdapter.loadComplete();
        }
    }

    @Override
    public void getUserHomeSuccess(User user) {
        // Only a non-empty signature overwrites the cached one, when a user is cached.
        if (!TextUtils.isEmpty(user.getSignature()) && UserDao.getInstance().getUser() != null) {
            DBUser dbUser = UserDao.getInstance().getUser();
            dbUser.setSignature(user.getSignature());
            UserDao.getInstance().updateUser(dbUser);
        }
        // Each server group becomes a UserGameInfo.UserGroup whose id and home are parsed with
        // Integer.valueOf, so a non-numeric value throws NumberFormatException. Entries are
        // appended, and only onRefresh clears the list beforehand.
        for (int i = 0; i < user.getGroup_list().size(); i++) {
            User.UserGroup tempUserGroup = user.getGroup_list().get(i);
            UserGameInfo userGameInfo = new UserGameInfo();
            UserGameInfo.UserGroup userGroup = userGameInfo.new UserGroup(Integer.valueOf(tempUserGroup.getId()),
                    tempUserGroup.getName(),
                    tempUserGroup.getLogo(),
                    tempUserGroup.getBackground_img(),
                    tempUserGroup.getGame_name(),
                    Integer.valueOf(tempUserGroup.getHome()),
                    tempUserGroup.getMember_num());
            guildList.add(userGroup);
        }
        gameList = user.getGame_list();
        View headerOne = getHeaderOneView(user);
        View headerTwo = getHeaderTwoView(user);
        // Removing all headers first keeps repeated home loads from stacking copies, and header
        // one is added above header two.
        userPostAdapter.removeAllHeaderView();
        userPostAdapter.addHeaderView(headerOne);
        userPostAdapter.addHeaderView(headerTwo);
    }

    @Override
    public void postLikeSuccess(UserPost userPost) {
        Loopin.getInstance().hideProgressDialog();
        // Replaces the row at mPosition, the row last clicked, with the post returned by the like
        // request.
        userPostAdapter.updateItem(mPosition, userPost);
    }

    /**
     * Follow results need no change on this tab.
     */
    @Override
    public void followSuccess(User user) {

    }

    @Override
    public void unFollowSuccess(User user) {

    }

    @Override
    public Map<String, String> getPostsParams() {
        // visit_uid is the signed-in user's own uid, and page is sent as a decimal string; with no
        // cached user only the page is sent.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put("visit_uid", UserDao.getInstance().getUser().getUid());
        }
        params.put(UrlBuilder.page, page + "");
        return params;
    }

    @Override
    public Map<String, String> getUserParams() {
        // Sends no parameters when no user is cached.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put(UrlBuilder.uid, UserDao.getInstance().getUser().getUid());
        }
        return params;
    }

    @Override
    public Map<String, String> getPostLikeParams() {
        // topicId comes from the last row click, so that row's post is the one liked.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null)
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put(UrlBuilder.topicId, topicId);
        return params;
    }

    /**
     * Nothing needs to happen when a request starts.
     */
    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestError(Throwable e) {
        // Hides both the progress dialog and the swipe spinner, so a failed refresh or page load
        // does not leave either showing, then toasts the error message.
        Loopin.getInstance().hideProgressDialog();
        loopinSrlList.setRefreshing(false);
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    public void onLoadMoreRequested() {
        // isRefresh and page change before the request, so the params and the success callback see
        // the new page; after the first page, for example, page becomes 2 and the response is
        // appended.
        isRefresh = false;
        page++;
        getPresenter().getPostList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both RxBus subscriptions end here, so events after the view is destroyed no longer touch
        // its views.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        if (delSubscription != null && !delSubscription.isUnsubscribed()) {
            delSubscription.unsubscribe();
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        // guildList is cleared because getUserHomeSuccess appends to it, and the reload would
        // otherwise count each guild twice.
        guildList.clear();
        mHandler.sendEmptyMessage(1);
    }

    // message 1 reloads the user home and the post list
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getPresenter().getUserHome();
                    getPresenter().getPostList();
                    break;
            }
        }
    };

    /**
     * Looks up header one's views once, so rebinding avoids repeated findViewById calls.
     */
    class ViewHolderOne {
        RoundedImageView loopinRivUserPortrait;
        TextView loopinTvUserName;
        TextView loopinTvUserLikeNum;
        AutoLinearLayout loopinLlUserLike;
        TextView loopinTvUserFollowingNum;
        AutoLinearLayout loopinLlUserFollowing;
        TextView loopinTvUserFollowNum;
        AutoLinearLayout loopinLlUserFollow;
        TextView loopinTvUserSignature;

        ViewHolderOne(View mView) {
            loopinRivUserPortrait = (RoundedImageView) mView.findViewById(R.id.loopin_riv_user_portrait);
            loopinTvUserName = (TextView) mView.findViewById(R.id.loopin_tv_user_name);
            loopinTvUserLikeNum = (TextView) mView.findViewById(R.id.loopin_tv_user_like_num);
            loopinLlUserLike = (AutoLinearLayout) mView.findViewById(R.id.loopin_ll_user_like);
            loopinTvUserFollowingNum = (TextView) mView.findViewById(R.id.loopin_tv_user_following_num);
            loopinLlUserFollowing = (AutoLinearLayout) mView.findViewById(R.id.loopin_ll_user_following);
            loopinTvUserFollowNum = (TextView) mView.findViewById(R.id.loopin_tv_user_follow_num);
            loopinLlUserFollow = (AutoLinearLayout) mView.findViewById(R.id.loopin_ll_user_follow);
            loopinTvUserSignature = (TextView) mView.findViewById(R.id.loopin_tv_user_signature);
        }
    }

    /**
     * Looks up header two's guild and game views once, including the rows that swap with the
     * "none" texts.
     */
    class ViewHolderTwo {
        TextView loopinTvUserGuildTip;
        AutoRelativeLayout loopinRlUserGuildTip;
        TextView loopinTvUserNoGuild;
        RoundedImageView loopinRivGuildHead;
        TextView loopinTvGuildName;
        AutoRelativeLayout loopinRlUserGuild;
        TextView loopinTvUserGameTip;
        AutoRelativeLayout loopinRlUserGameTip;
        TextView loopinTvUserNoGame;
        RoundedImageView loopinRivGameHead;
        TextView loopinTvGameName;
        AutoRelativeLayout loopinRlUserGame;

        ViewHolderTwo(View mView) {
            loopinTvUserGuildTip = (TextView) mView.findViewById(R.id.loopin_tv_user_guild_tip);
            loopinRlUserGuildTip = (AutoRelativeLayout) mView.findViewById(R.id.loopin_rl_user_guild_tip);
            loopinTvUserNoGuild = (TextView) mView.findViewById(R.id.loopin_tv_user_no_guild);
            loopinRivGuildHead = (RoundedImageView) mView.findViewById(R.id.loopin_riv_guild_head);
            loopinTvGuildName = (TextView) mView.findViewById(R.id.loopin_tv_guild_name);
            loopinRlUserGuild = (AutoRelativeLayout) mView.findViewById(R.id.loopin_rl_user_guild);
            loopinTvUserGameTip = (TextView) mView.findViewById(R.id.loopin_tv_user_game_tip);
            loopinRlUserGameTip = (AutoRelativeLayout) mView.findViewById(R.id.loopin_rl_user_game_tip);
            loopinTvUserNoGame = (TextView) mView.findViewById(R.id.loopin_tv_user_no_game);
            loopinRivGameHead = (RoundedImageView) mView.findViewById(R.id.loopin_riv_game_head);
            loopinTvGameName = (TextView) mView.findViewById(R.id.loopin_tv_game_name);
            loopinRlUserGame = (AutoRelativeLayout) mView.findViewById(R.id.loopin_rl_user_game);
        }
    }
}
