/*
 * Shows one user's profile: two header views with the user's details, their first guild and first
 * game, above a paged list of that user's posts. onCreate binds the views and init reads the
 * profile uid from the launch intent, sets up the list, then posts message 1 to mHandler, which
 * asks the presenter for the profile and for the post list. Results come back through the
 * IUserView callbacks: getUserHomeSuccess rebuilds both headers and getPostListSuccess replaces or
 * appends rows depending on isRefresh and page. The fields uid, page, topicId and mPosition are
 * shared between the click handlers, the parameter builders and the success callbacks.
 * Pull-to-refresh and load-more only change page and isRefresh and then start new requests.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IUserView;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.model.bean.UserPost;
import com.nornelin.icokit.presenter.UserPresenter;
import com.nornelin.icokit.view.adapter.UserPostAdapter;
import com.nornelin.icokit.view.widget.UpdateDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.widget.RoundedImageView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the MVP view for UserPresenter and also as the list's load-more and pull-to-refresh
 * listener, so all request triggers and their results pass through this one class.
 */
public class UserActivity extends MvpActivity<IUserView, UserPresenter> implements IUserView, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds this activity itself; used to build intents, read resources and start Glide loads.
     */
    private Context mContext;
    RecyclerView loopinRvUser;

    private List<UserPost> mUserPosts = new ArrayList<>();
    private UserPostAdapter userPostAdapter;
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    SwipeRefreshLayout loopinSrlList;
    /**
     * 1-based page number sent with every post-list request; onRefresh sets it back to 1 and
     * onLoadMoreRequested raises it by one.
     */
    private int page = 1;
    /**
     * When true, the next post-list result replaces the adapter's rows instead of being appended
     * to them.
     */
    private boolean isRefresh;
    View viewHeaderOne;
    ViewHolderOne viewHolderOne;
    View viewHeaderTwo;
    ViewHolderTwo viewHolderTwo;
    /**
     * Preferences file "loopinApp"; only its "shareTopic" format string is read, when a post is
     * shared.
     */
    SharedPreferences sp;
    /**
     * Latest profile, from the home load or from a follow or unfollow result; the follow button
     * reads its concern state on each touch.
     */
    private User mUser;
    /**
     * Profile being viewed; sent with the profile, post and counter-list requests.
     */
    private String uid;
    /**
     * Adapter position of the post tapped last; postLikeSuccess uses it to pick the row to redraw.
     */
    private int mPosition;
    /**
     * Id of the post tapped last; used for the detail and comment pages, the share text and the
     * like request.
     */
    private String topicId;
    /**
     * Filled with converted groups in getUserHomeSuccess; onRefresh empties it before the reload
     * appends them again.
     */
    List<UserGameInfo.UserGroup> guildList = new ArrayList<>();
    /**
     * Replaced by the profile's game list on every home load.
     */
    List<User.UserGame> gameList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, whose findViewById calls need the layout, and
        // initView before init, which uses the views it binds.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_user);
        initView();
        init();
    }

    private void initView() {
        loopinRvUser = (RecyclerView) findViewById(R.id.loopin_rv_user);
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinSrlList = (SwipeRefreshLayout) findViewById(R.id.loopin_srl_list);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.this.finish();
            }
        });
    }


    /**
     * Builds the headers, reads the uid, wires the list and its listeners, and schedules the first
     * load.
     */
    private void init() {
        // Both headers are inflated once with no parent and their holders keep the child views;
        // each later profile result refills these same views instead of inflating new ones.
        viewHeaderOne = LayoutInflater.from(mContext).inflate(R.layout.loopin_user_header_one, null);
        viewHolderOne = new ViewHolderOne(viewHeaderOne);
        viewHeaderTwo = LayoutInflater.from(mContext).inflate(R.layout.loopin_user_header_two, null);
        viewHolderTwo = new ViewHolderTwo(viewHeaderTwo);

        // A launch by URI takes uid from its "uid" query parameter; any other launch reads the
        // "uid" string extra. If neither holds a value, uid stays null.
        if (getIntent().getData() !=null){
            uid = getIntent().getData().getQueryParameter("uid");
        }else {
            uid = getIntent().getStringExtra("uid");
        }

        // The first load must replace the adapter's empty data, not append to it.
        isRefresh = true;
        sp = mContext.getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
        loopinSrlList.setColorSchemeResources(R.color.orange200);
        loopinSrlList.setOnRefreshListener(this);
        userPostAdapter = new UserPostAdapter(mUserPosts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        loopinRvUser.setLayoutManager(layoutManager);
        loopinRvUser.setItemAnimator(new DefaultItemAnimator());
        loopinRvUser.setAdapter(userPostAdapter);

        // One touch listener on the RecyclerView handles both taps on a whole row and taps on
        // single views inside a row.
        loopinRvUser.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on a row records its position and post id, then opens the post's detail
                // page in WebViewActivity.
                mPosition = position;
                UserPost userPost = (UserPost) adapter.getItem(position);
                topicId = userPost.getId();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_topic));
                intent.putExtra("indexUrl", "/index/postsdetail.html");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position and post id are stored before the branch so that later callbacks,
                // the like request and the share text all refer to this post.
                super.onItemChildClick(adapter, view, position);
                mPosition = position;
                UserPost userPost = (UserPost) adapter.getItem(position);
                topicId = userPost.getId();
                Gson gson = new Gson();
                int id = view.getId();
                if (id == R.id.loopin_tv_post_game_name) {// 打开游戏WEBVIEW
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("gameItemId", userPost.getGame_id());
                    intent.putExtra("titleStr", userPost.getGame_name());
                    intent.putExtra("indexUrl", "/index/index.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (id == R.id.loopin_tv_post_guild_name) {// 打开公会WEBVIEW
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("groupId", userPost.getGroup_id());
                    intent.putExtra("titleStr", userPost.getGroup_name());
                    intent.putExtra("indexUrl", "/index/guild.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (id == R.id.loopin_iv_heart) {// 点赞
                    // A like request is sent only when the post's liked flag is "0"; tapping an
                    // already liked post does nothing here. The updated post comes back in
                    // postLikeSuccess.
                    if (userPost.getLiked().equals("0"))
                        getPresenter().postLike(userPost);
                } else if (id == R.id.loopin_iv_post_comment) {// 打开评论WEBVIEW
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("topicId", topicId);
                    intent.putExtra("titleStr", mContext.getString(R.string.loopin_comment));
                    intent.putExtra("indexUrl", "index/comments.html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (id == R.id.loopin_iv_share) {//分享帖子
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    StringBuilder builder = new StringBuilder();
                    // The stored "shareTopic" value is used as a format pattern with the post id
                    // put in its placeholder: a pattern "topic/%s" and topicId "42" give
                    // "topic/42". With no stored value the pattern is "", so msgUrl is empty.
                    String msgUrl = String.format(sp.getString("shareTopic", ""), topicId);
                    // The shared text is a lead-in string, the post content, a line break, then
                    // the URL followed by a closing string.
                    builder.append(mContext.getString(R.string.loopin_share_topic_txt1) + " ");
                    builder.append(userPost.getContent() + " ").append("\r\n");
                    builder.append(msgUrl).append(mContext.getString(R.string.loopin_share_ico_ad));
                    LLogger.i("sharePost: " + builder.toString());
                    intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    // A system chooser lets the user pick the app that receives the text.
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.loopin_share_chose)));
                } else if (id == R.id.loopin_fl_post_photo) {//打开图片
                    // The photo screen opens only when the post has at least one picture; the
                    // picture list is passed to it as a JSON string.
                    if (userPost.getPics().size() > 0) {
                        String photos = gson.toJson(userPost.getPics());
                        Intent intent = new Intent(mContext, BigPhotoActivity.class);
                        intent.putExtra("photos", photos);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });

        userPostAdapter.openLoadAnimation();
        // 10 matches the page-size threshold in getPostListSuccess, where a page shorter than 10
        // ends load-more.
        userPostAdapter.openLoadMore(10);
        userPostAdapter.setOnLoadMoreListener(this);
        userPostAdapter.isFirstOnly(true);

        // The first load waits 300 ms and then goes through the same message 1 that onRefresh
        // sends, so the first load and later refreshes take one path.
        mHandler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Fills header one from a profile, also setting the toolbar title and mUser. The touch
     * listeners are set again on every call, and each new one replaces the last.
     */
    private View getHeaderOneView(User user) {
        loopinTvToolbarTitle.setText(user.getNickname());
        mUser = user;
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
        // Concern state "0" shows an orange follow button, "-1" hides the button but keeps its
        // space, and any other value shows a gray unfollow button.
        if(user.getConcern_state().equals("0")){
            viewHolderOne.loopinTvFollowUser.setVisibility(View.VISIBLE);
            viewHolderOne.loopinTvFollowUser.getPaint().setFakeBoldText(true);
            viewHolderOne.loopinTvFollowUser.setBackgroundResource(R.drawable.loopin_orange100_5radius_shape);
            viewHolderOne.loopinTvFollowUser.setTextColor(mContext.getResources().getColor(R.color.orange100));
            viewHolderOne.loopinTvFollowUser.setText(mContext.getText(R.string.loopin_follow));
        }else if(user.getConcern_state().equals("-1")){
            viewHolderOne.loopinTvFollowUser.setVisibility(View.INVISIBLE);
        }else{
            viewHolderOne.loopinTvFollowUser.setVisibility(View.VISIBLE);
            viewHolderOne.loopinTvFollowUser.setText(mContext.getString(R.string.loopin_unfollow));
            viewHolderOne.loopinTvFollowUser.setBackgroundResource(R.drawable.loopin_gray_radius_4_shape);
            viewHolderOne.loopinTvFollowUser.setTextColor(mContext.getResources().getColor(R.color.gray300));
        }

        // On finger down, the follow button reads mUser, not the profile this header was built
        // from. The follow and unfollow results replace mUser, so each touch sends the opposite
        // request to the last one. Returning false lets the event go on to the view's own touch
        // handling.
        viewHolderOne.loopinTvFollowUser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(mUser.getConcern_state().equals("0")){
                            getPresenter().followUser(mUser);
                        }else{
                            getPresenter().unFollowUser(mUser);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        viewHolderOne.loopinLlUserLike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The three counter rows open the same list screen, told apart only by
                        // requestType: TYPE_GRID_LIKE likes, TYPE_MY_CONCERNS following,
                        // TYPE_FOLLOWER followers. Each also passes this profile's uid.
                        Intent intent = new Intent(mContext, FansListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("titleStr", mContext.getString(R.string.loopin_like));
                        intent.putExtra("requestType", FansListActivity.TYPE_GRID_LIKE);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        viewHolderOne.loopinLlUserFollowing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(mContext, FansListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("titleStr", mContext.getString(R.string.loopin_following));
                        intent.putExtra("requestType", FansListActivity.TYPE_MY_CONCERNS);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        viewHolderOne.loopinLlUserFollow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(mContext, FansListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("titleStr", mContext.getString(R.string.loopin_follower));
                        intent.putExtra("requestType", FansListActivity.TYPE_FOLLOWER);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        return viewHeaderOne;
    }

    /**
     * Fills header two with the guild and game counts and the first entry of each list. All four
     * areas show the same UpdateDialog when the finger lifts.
     */
    private View getHeaderTwoView(User user) {

        viewHolderTwo.loopinRlUserGuildTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.ico_dialog_title),
                                mContext.getString(R.string.ico_dialog_content));
                        updateDialog.show();
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, consumes the gesture, so
                // this listener still gets the ACTION_UP that shows the dialog.
                return true;
            }
        });

        viewHolderTwo.loopinRlUserGuild.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.ico_dialog_title),
                                mContext.getString(R.string.ico_dialog_content));
                        updateDialog.show();
                        break;
                }
                return true;
            }
        });

        viewHolderTwo.loopinRlUserGameTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.ico_dialog_title),
                                mContext.getString(R.string.ico_dialog_content));
                        updateDialog.show();
                        break;
                }
                return true;
            }
        });

        viewHolderTwo.loopinRlUserGame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.ico_dialog_title),
                                mContext.getString(R.string.ico_dialog_content));
                        updateDialog.show();
                        break;
                }
                return true;
            }
        });

        // The section labels append each list's size, so a profile with three guilds gets its
        // guild label followed by " (3)".
        viewHolderTwo.loopinTvUserGuildTip.setText(mContext.getText(R.string.loopin_guild) + " (" + user.getGroup_list().size() + ")");
        viewHolderTwo.loopinTvUserGameTip.setText(mContext.getText(R.string.loopin_game) + " (" + user.getGame_list().size() + ")");
        // Only the first guild is shown, with its logo and name; an empty list hides that row and
        // shows the no-guild text instead.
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

        // Same rule for games: the first game is shown, or the no-game text when the list is
        // empty.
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
     * Keeps header one's child views so getHeaderOneView and the follow callbacks can update them
     * without looking them up again.
     */
    class ViewHolderOne {
        RoundedImageView loopinRivUserPortrait;
        TextView loopinTvUserName;
        TextView loopinTvUserFollowingNum;
        TextView loopinTvUserFollowNum;
        TextView loopinTvUserLikeNum;
        AutoLinearLayout loopinLlUserLike;
        AutoLinearLayout loopinLlUserFollowing;
        AutoLinearLayout loopinLlUserFollow;
        TextView loopinTvUserSignature;
        TextView loopinTvFollowUser;

        ViewHolderOne(View view) {
            loopinRivUserPortrait = (RoundedImageView) view.findViewById(R.id.loopin_riv_user_portrait);
            loopinTvUserName = (TextView) view.findViewById(R.id.loopin_tv_user_name);
            loopinTvUserLikeNum = (TextView) view.findViewById(R.id.loopin_tv_user_like_num);
            loopinLlUserLike = (AutoLinearLayout) view.findViewById(R.id.loopin_ll_user_like);
            loopinTvUserFollowingNum = (TextView) view.findViewById(R.id.loopin_tv_user_following_num);
            loopinLlUserFollowing = (AutoLinearLayout) view.findViewById(R.id.loopin_ll_user_following);
            loopinTvUserFollowNum = (TextView) view.findViewById(R.id.loopin_tv_user_follow_num);
            loopinLlUserFollow = (AutoLinearLayout) view.findViewById(R.id.loopin_ll_user_follow);
            loopinTvUserSignature = (TextView) view.findViewById(R.id.loopin_tv_user_signature);
            loopinTvFollowUser = (TextView) view.findViewById(R.id.loopin_tv_follow_user);
        }
    }

    /**
     * Keeps header two's child views for getHeaderTwoView.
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

        ViewHolderTwo(View view) {
            loopinTvUserGuildTip = (TextView) view.findViewById(R.id.loopin_tv_user_guild_tip);
            loopinRlUserGuildTip = (AutoRelativeLayout) view.findViewById(R.id.loopin_rl_user_guild_tip);
            loopinTvUserNoGuild = (TextView) view.findViewById(R.id.loopin_tv_user_no_guild);
            loopinRivGuildHead = (RoundedImageView) view.findViewById(R.id.loopin_riv_guild_head);
            loopinTvGuildName = (TextView) view.findViewById(R.id.loopin_tv_guild_name);
            loopinRlUserGuild = (AutoRelativeLayout) view.findViewById(R.id.loopin_rl_user_guild);
            loopinTvUserGameTip = (TextView) view.findViewById(R.id.loopin_tv_user_game_tip);
            loopinRlUserGameTip = (AutoRelativeLayout) view.findViewById(R.id.loopin_rl_user_game_tip);
            loopinTvUserNoGame = (TextView) view.findViewById(R.id.loopin_tv_user_no_game);
            loopinRivGameHead = (RoundedImageView) view.findViewById(R.id.loopin_riv_game_head);
            loopinTvGameName = (TextView) view.findViewById(R.id.loopin_tv_game_name);
            loopinRlUserGame = (AutoRelativeLayout) view.findViewById(R.id.loopin_rl_user_game);
        }
    }

    /**
     * Hides both loading indicators, then places the page. A refresh that returns 10 posts
     * replaces all rows and leaves load-more on. Load-more page 2 returning 4 posts appends them,
     * and since 4 < 10 load-more is ended. An empty later page adds nothing and also ends
     * load-more.
     */
    @Override
    public void getPostListSuccess(List<UserPost> list) {
        Loopin.getInstance().hideProgressDialog();
        loopinSrlList.setRefreshing(false);
        if (isRefresh) {
            userPostAdapter.setNewData(list);
        }
        if (page > 1 && list.size() > 0) {
            userPostAdapter.addData(list);
        }
        if (list.size() < 10) {
            userPostAdapter.loadComplete();
        }
    }

    /**
     * Converts each group in the profile to a UserGameInfo.UserGroup, then rebuilds the headers.
     * Integer.valueOf on the group id and home value throws NumberFormatException if either is not
     * a decimal number.
     */
    @Override
    public void getUserHomeSuccess(User user) {
        for (int i =0; i<user.getGroup_list().size();i++){
            User.UserGroup tempUserGroup = user.getGroup_list().get(i);
            UserGameInfo userGameInfo = new UserGameInfo();
            // UserGroup is an inner class of UserGameInfo, so an outer UserGameInfo instance must
            // exist before one can be created with this syntax.
            UserGameInfo.UserGroup userGroup = userGameInfo.new UserGroup(Integer.valueOf(tempUserGroup.getId()),
                    tempUserGroup.getName(),
                    tempUserGroup.getLogo(),
                    tempUserGroup.getBackground_img(),
                    tempUserGroup.getGame_name(),
                    Integer.valueOf(tempUserGroup.getHome()),
                    tempUserGroup.getMember_num());
            guildList.add(userGroup) ;
        }

        gameList = user.getGame_list();
        View headerOne = getHeaderOneView(user);
        View headerTwo = getHeaderTwoView(user);
        // Old headers are removed first so a refresh does not stack a second pair; adding in this
        // order keeps header one above header two.
        userPostAdapter.removeAllHeaderView();
        userPostAdapter.addHeaderView(headerOne);
        userPostAdapter.addHeaderView(headerTwo);
    }

    /**
     * Hides the progress dialog and redraws the row at the stored position with the post returned
     * by the server.
     */
    @Override
    public void postLikeSuccess(UserPost userPost) {
        Loopin.getInstance().hideProgressDialog();
        userPostAdapter.updateItem(mPosition, userPost);
    }

    /**
     * Stores the returned profile for the button's next touch and gives the button the gray
     * unfollow look.
     */
    @Override
    public void followSuccess(User user) {
        Loopin.getInstance().hideProgressDialog();
        mUser = user;
        viewHolderOne.loopinTvFollowUser.setText(mContext.getString(R.string.loopin_unfollow));
        viewHolderOne.loopinTvFollowUser.setBackgroundResource(R.drawable.loopin_gray_radius_4_shape);
        viewHolderOne.loopinTvFollowUser.setTextColor(mContext.getResources().getColor(R.color.gray300));
    }

    /**
     * Stores the returned profile and gives the button the orange follow look again.
     */
    @Override
    public void unFollowSuccess(User user) {
        Loopin.getInstance().hideProgressDialog();
        mUser = user;
        viewHolderOne.loopinTvFollowUser.setBackgroundResource(R.drawable.loopin_orange100_5radius_shape);
        viewHolderOne.loopinTvFollowUser.setTextColor(mContext.getResources().getColor(R.color.orange100));
        viewHolderOne.loopinTvFollowUser.setText(mContext.getText(R.string.loopin_follow));
    }

    /**
     * Builds the post-list request: the session id and visit_uid go in only while a user is stored
     * in UserDao, and the page always does, so page 3 is sent as "3".
     */
    @Override
    public Map<String, String> getPostsParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put("visit_uid", uid);
        }
        params.put(UrlBuilder.page, String.valueOf(page));
        return params;
    }

    /**
     * Builds the profile request with the session id and uid; with no stored user the map is
     * empty.
     */
    @Override
    public Map<String, String> getUserParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
            params.put(UrlBuilder.uid, uid);
        }
        return params;
    }

    /**
     * Builds the like request from the stored session id and the id of the post tapped last.
     */
    @Override
    public Map<String, String> getPostLikeParams() {
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        params.put(UrlBuilder.topicId, topicId);
        return params;
    }

    /**
     * Nothing is shown when a request starts.
     */
    @Override
    public void onRequestStart() {
    }

    /**
     * Hides the progress dialog and the refresh spinner, then shows the error's message as a
     * toast.
     */
    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        loopinSrlList.setRefreshing(false);
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    /**
     * MvpActivity takes its presenter from here, and the new presenter is given this activity as
     * its view.
     */
    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    /**
     * Switches to append mode and asks for the next page, so after page 1 the request carries page
     * 2.
     */
    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        page++;
        getPresenter().getPostList();
    }

    /**
     * Returns to page 1 in replace mode, empties guildList and reloads both the profile and the
     * posts through message 1, with no delay.
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        guildList.clear();
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Only message 1 is
     * handled: it starts the profile and post-list requests together, and any other message is
     * ignored.
     */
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
}
