/*
 * Shows a WebView page and lets the page drive the screen around it. The page calls a bridge
 * object registered as "jsObject". Its methods parse JSON from the page and post Messages to
 * mHandler, which then changes the toolbars, the post button, the comment bar and the menus on the
 * main thread. Native events go back into the page by loading "javascript:triggerEvent(action,
 * json)". These events are menu picks arriving on RxBus, results from started activities and a
 * posted comment. The page is either a remote normalUrl or a local bundle file read by
 * getHtmlData. onCreate must read the arguments before onCreateView, because initWebView picks the
 * page from them.
 */
package com.nornelin.icokit.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.interfaces.IWebView;
import com.nornelin.icokit.model.bean.MenuBean;
import com.nornelin.icokit.model.bean.MenuDelete;
import com.nornelin.icokit.model.bean.MenuReport;
import com.nornelin.icokit.model.bean.MenuStick;
import com.nornelin.icokit.model.bean.PostComment;
import com.nornelin.icokit.model.bean.WebFollowGame;
import com.nornelin.icokit.model.bean.WebFollowUser;
import com.nornelin.icokit.model.bean.WebNotice;
import com.nornelin.icokit.model.bean.WebPageProps;
import com.nornelin.icokit.model.bean.WebPostComment;
import com.nornelin.icokit.model.bean.WebPosted;
import com.nornelin.icokit.model.bean.WebToolbar;
import com.nornelin.icokit.model.bean.WebTopMenu;
import com.nornelin.icokit.presenter.WebviewPresenter;
import com.nornelin.icokit.view.activity.GuildDescriptionActivity;
import com.nornelin.icokit.view.activity.GuildSettingActivity;
import com.nornelin.icokit.view.activity.MsgActivity;
import com.nornelin.icokit.view.activity.PublishPostActivity;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.nornelin.icokit.view.viewUtil.ReverseInterpolator;
import com.nornelin.icokit.view.viewUtil.SoftKeyboardStateHelper;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.MWebViewClient;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.fragment.BaseFragment;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements IWebView so that WebviewPresenter can read request parameters from this fragment and
 * report results back to it.
 */
public class GuildWebFragment extends BaseFragment implements IWebView {
    /**
     * Set from each POST_COMMENT request. The value "1" makes onSoftKeyboardClosed also hide the
     * comment bar; any other value keeps the bar open.
     */
    String hideAsKeyboard = "";
    /**
     * Whether the page shown is one of the kit's own (Constant.isKitPage); only such a page gets
     * the session or signed parameters through the bridge. Set as each page starts; the bridge
     * reads it on its own thread.
     */
    private volatile boolean ownPage = true;
    /**
     * Rebuilt from scratch on each MSG_SHOW_TOP_MENU and shown by the ibSetting dialog; it stays
     * empty until the page sends RIGHT_TOP_MENU.
     */
    List<MenuBean> menuList = new ArrayList<>();
    /**
     * One instance is shared by show and hide. removeToolbar switches it to reverse mode with a
     * ReverseInterpolator, and those settings stay on the object for every later start.
     */
    Animation translateAnim;
    LinearLayout llWeb;
    RelativeLayout rlTransToolBar;
    ImageButton loopinIbTransToolbar;
    ImageButton loopinIbTransBack;
    Button loopinBtnTransToolbar;
    ImageButton ibBack;
    Button btnTool;
    EditText loopinEdtComment;
    Button loopinBtnSendComment;
    RelativeLayout rlComment;
    View toolbarView;
    View titleBarView;
    TextView tvTitleGame, tvTitleGuild;
    AutoRelativeLayout loopinRlCommentInput;
    InputMethodManager imm;
    ImageButton ibSetting;
    private String groupId = "";
    private String titleStr = "";
    /**
     * True while neither top bar is inserted into llWeb. addToolbar and removeToolbar flip it, and
     * the handler checks it before adding or removing, because Android rejects addView for a view
     * that already has a parent.
     */
    private boolean isTopHide = true;
    private Subscription operationSub;
    private Subscription msgAlertSub;
    /**
     * Becomes true once the page requests NEW_POST_BUTTON. From then on, adding or removing a
     * toolbar also shows or hides ivToPost.
     */
    private boolean isShowPost;
    private String indexUrl;
    private String normalUrl;
    private String gameItemId = "";
    /**
     * The first four fields come from NEW_POST_BUTTON and are forwarded to PublishPostActivity.
     * topicId and the two commentTo fields come from POST_COMMENT and are read by
     * getCommentParams. getContext returns htmlContext as-is whenever it is non-empty.
     */
    private String webPosition, postGroupId, postGameId, hasGroup, htmlContext, topicId, commentToUser, commentToComment;
    private WebviewPresenter webviewPresenter;
    private Context mContext;
    private View view;
    public WebView mWebView;
    public ImageView ivToPost;
    SharedPreferences sp;
    /**
     * Message codes handled by mHandler. Bridge methods send these so that view work runs on the
     * handler's thread, not on the bridge thread.
     */
    private static final int MSG_SHOW_POST_BUTTON = 0x65;
    private static final int MSG_SHOW_TOP_MENU = 0x66;
    private static final int MSG_SHOW_TRANS_TITLE = 0x67;
    private static final int MSG_SHOW_COMMENT = 0x68;
    private static final int MSG_SHOW_GAME_FOLLOW = 0x69;
    private static final int MSG_SHOW_INFO = 0x6A;
    private static final int MSG_SHOW_NOTICE = 0x6B;
    private static final int MSG_HIDE_COMPONENTS = 0x6C;
    private static final int MSG_NORMAL_ADD_TOOLBAR = 0x6D;
    private static final int MSG_SET_TITLE = 0x6E;
    /**
     * Holds the last bundle path passed to getHtmlData, which is the file that reloadPage reads
     * again.
     */
    private String currentUrl;
    /**
     * Request codes for startActivityForResult. onActivityResult maps each OK result to one
     * triggerEvent name.
     */
    private static final int SELECT_POSTED = 0x3E9;
    private static final int SELECT_NOTICE = 0x3EA;
    private static final int SELECT_GUILD_SETTING = 0x3EB;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment. The bridge uses it to move view changes off its own thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_POST_BUTTON:
                    // The show animation only runs when the button was hidden, so repeated
                    // NEW_POST_BUTTON calls do not restart it.
                    if (ivToPost.getVisibility() == View.GONE) {
                        ivToPost.setVisibility(View.VISIBLE);
                        ivToPost.startAnimation(translateAnim);
                    }
                    break;

                case MSG_SHOW_TOP_MENU:
                    // Only GROUP_SHARE items, which carry their url, and GROUP_SETTING items,
                    // which carry their group id, are kept. For example, items [GROUP_SHARE, X,
                    // GROUP_SETTING] give a menu of two entries.
                    menuList.clear();
                    // The menu button is shown on whichever bar is visible: the transparent bar's
                    // button if that bar is showing, otherwise the toolbar's ibSetting.
                    if (rlTransToolBar.getVisibility() == View.VISIBLE) {
                        loopinIbTransToolbar.setVisibility(View.VISIBLE);
                    } else {
                        ibSetting.setVisibility(View.VISIBLE);
                    }
                    WebTopMenu webTopMenu = (WebTopMenu) msg.obj;
                    for (int i = 0; i < webTopMenu.getItems().size(); i++) {
                        LLogger.i("items: " + webTopMenu.getItems().get(i).getType() + ", " + webTopMenu.getItems().get(i).getGroup_id());
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SHARE")) {
                            MenuBean menuBean = new MenuBean(webTopMenu.getItems().get(i).getType(), webTopMenu.getItems().get(i).getUrl());
                            menuList.add(menuBean);
                        }
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SETTING")) {
                            MenuBean menuBean = new MenuBean(webTopMenu.getItems().get(i).getType(), webTopMenu.getItems().get(i).getGroup_id());
                            menuList.add(menuBean);
                        }
                    }
                    break;

                case MSG_SHOW_TRANS_TITLE:
                    WebToolbar webToolbar = (WebToolbar) msg.obj;
                    // An empty style changes nothing. Show "1" with "white" adds the toolbar if it
                    // is missing; "1" with "transparent" shows the overlay bar; "0" with "white"
                    // removes the toolbar if it is present. Any other pair is ignored.
                    if (!TextUtils.isEmpty(webToolbar.getStyle())) {
                        if (webToolbar.getShow().equals("1") && webToolbar.getStyle().equals("white")) {
                            if (isTopHide) {
                                addToolbar();
                            }
                        } else {
                            if (webToolbar.getShow().equals("1") && webToolbar.getStyle().equals("transparent")) {
                                rlTransToolBar.setVisibility(View.VISIBLE);
                            } else if (webToolbar.getShow().equals("0") && webToolbar.getStyle().equals("white")) {
                                if (!isTopHide) {
                                    removeToolbar();
                                }
                            }
                        }
                    }
                    break;

                case MSG_SHOW_COMMENT:
                    // Focus is enabled again here so that the requestFocus call below can succeed.
                    loopinEdtComment.setFocusable(true);
                    loopinEdtComment.setFocusableInTouchMode(true);
                    WebPostComment postComment = (WebPostComment) msg.obj;
                    topicId = postComment.getTopic();
                    commentToUser = postComment.getTo_user();
                    commentToComment = postComment.getTo_comment();
                    hideAsKeyboard = postComment.getHideAsKeyboard();
                    rlComment.setVisibility(View.VISIBLE);
                    // The 300 ms delay runs the focus and keyboard request after the bar has been
                    // made visible. imm is only assigned at the end of initView, hence the null
                    // check.
                    getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (imm != null) {
                                loopinEdtComment.requestFocus();
                                imm.showSoftInput(loopinEdtComment, 0);
                            }
                        }
                    }, 300);
                    break;

                case MSG_SHOW_GAME_FOLLOW:
                    loopinBtnTransToolbar.setVisibility(View.VISIBLE);
                    // An alpha of 150 out of 255 leaves the button background about 59% opaque
                    // over the page.
                    loopinBtnTransToolbar.getBackground().setAlpha(150);
                    loopinBtnTransToolbar.setText(mContext.getText(R.string.loopin_follow_game));
                    btnTool.setVisibility(View.VISIBLE);
                    btnTool.setText(mContext.getText(R.string.loopin_follow_game));
                    WebFollowGame webFollowGame = (WebFollowGame) msg.obj;
                    // Replaces the id from the arguments; returnGameId and getContext report this
                    // new id from now on.
                    gameItemId = webFollowGame.getGame_id();
                    break;

                case MSG_SHOW_INFO:
                    String info = (String) msg.obj;
                    ToastUtil.getInstance(mContext).showToast(info);
                    break;

                case MSG_SHOW_NOTICE:
                    final WebNotice webNotice = (WebNotice) msg.obj;
                    // Only acts while ibSetting is hidden, so a notice that arrives after a top
                    // menu is ignored. When it does act, the new listener replaces the one that
                    // opened the menu dialog.
                    if (ibSetting.getVisibility() == View.GONE) {
                        ibSetting.setVisibility(View.VISIBLE);
                        ibSetting.setBackgroundResource(R.drawable.loopin_notices);
                        ibSetting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, GuildDescriptionActivity.class);
                                intent.putExtra("isNotice", true);
                                intent.putExtra("titleStr", mContext.getString(R.string.loopin_notice));
                                intent.putExtra("groupId", webNotice.getGuild_id());
                                startActivityForResult(intent, SELECT_NOTICE);
                            }
                        });
                    }
                    break;

                case MSG_HIDE_COMPONENTS:
                    // Clears the native parts before a reload; the reloaded page has to request
                    // them again through loadComponent.
                    rlTransToolBar.setVisibility(View.GONE);
                    ivToPost.setVisibility(View.GONE);
                    if (!isTopHide) {
                        removeToolbar();
                    }
                    break;

                case MSG_NORMAL_ADD_TOOLBAR:
                    // Sent 500 ms after a remote url load; it adds the toolbar without checking
                    // isTopHide.
                    addToolbar();
                    break;

                case MSG_SET_TITLE:
                    WebPageProps webPageProps = (WebPageProps) msg.obj;
                    // The title is written to both bars, so it is correct whichever one is
                    // inserted.
                    tvTitleGuild.setText(webPageProps.getTitle());
                    tvTitleGame.setText(webPageProps.getTitle());
                    break;
                // This code carries an HTML string in msg.obj and loads it against the bundle base
                // URL.
                case 111:
                    String htmlData = (String) msg.obj;
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), htmlData, "text/html", "UTF-8", Constant.bundleUrl(mContext));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle. A missing key reads as null, and
        // TextUtils.isEmpty treats null the same as "".
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bundle = getArguments();
        normalUrl = bundle.getString("normalUrl");
        indexUrl = bundle.getString("indexUrl");
        gameItemId = bundle.getString("gameItemId");
        groupId = bundle.getString("groupId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initWebView needs mWebView from initView; the two bar views are built
        // for addToolbar to insert later; the presenter exists before the send button can be
        // tapped.
        view = LayoutInflater.from(mContext).inflate(R.layout.loopin_fragment_web, null);
        initView(view);
        initWebView();
        initToolbar();
        initGameTitleBar();
        webviewPresenter = new WebviewPresenter(this);
        // Runs on every view creation, using getFollowGameParams.
        webviewPresenter.followGame();
        return view;
    }

    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.loopin_webView);
        ivToPost = (ImageView) view.findViewById(R.id.loopin_iv_to_post);
        // The slide animation played when the post button appears.
        translateAnim = AnimationUtils.loadAnimation(mContext, R.anim.loopin_animation_comment);
        rlTransToolBar = (RelativeLayout) view.findViewById(R.id.loopin_rl_trans_toolbar);
        loopinIbTransToolbar = (ImageButton) view.findViewById(R.id.loopin_ib_trans_toolbar);
        loopinIbTransBack = (ImageButton) view.findViewById(R.id.loopin_ib_trans_back);
        loopinBtnTransToolbar = (Button) view.findViewById(R.id.loopin_btn_trans_toolbar);
        loopinIbTransToolbar = (ImageButton) view.findViewById(R.id.loopin_ib_trans_toolbar);
        loopinEdtComment = (EditText) view.findViewById(R.id.loopin_edt_comment);
        loopinBtnSendComment = (Button) view.findViewById(R.id.loopin_btn_send_comment);
        loopinRlCommentInput = (AutoRelativeLayout) view.findViewById(R.id.loopin_rl_comment_input);
        llWeb = (LinearLayout) view.findViewById(R.id.loopin_ll_web);
        rlComment = (RelativeLayout) view.findViewById(R.id.loopin_rl_comment);

        ivToPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PublishPostActivity.class);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_posted));
                intent.putExtra("groupId", postGroupId);
                intent.putExtra("gameId", postGameId);
                intent.putExtra("webPosition", webPosition);
                intent.putExtra("hasGroup", hasGroup);
                startActivityForResult(intent, SELECT_POSTED);
            }
        });
        loopinBtnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comment over 1000 characters only shows a toast, and an empty one is ignored.
                // For example, 1001 characters gives the toast; 0 does nothing; 1 to 1000 is
                // posted with getCommentParams.
                if (loopinEdtComment.getText().toString().length() > 1000) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_comments_too_long);
                } else if (!TextUtils.isEmpty(loopinEdtComment.getText().toString())) {
                    webviewPresenter.postComment();
                }
            }
        });

        // Watches keyboard open and close events on the llWeb root.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.loopin_ll_web));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LLogger.i("onSoftKeyboardOpened");
                // The touch-catching input overlay is shown only while the comment bar is open.
                if (rlComment.getVisibility() == View.VISIBLE) {
                    loopinRlCommentInput.setVisibility(View.VISIBLE);
                } else {
                    loopinRlCommentInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                LLogger.i("onSoftKeyboardClosed");
                // The comment bar closes with the keyboard only when the page asked for it with
                // hideAsKeyboard "1".
                if ("1".equals(hideAsKeyboard) && rlComment.getVisibility() == View.VISIBLE) {
                    rlComment.setVisibility(View.GONE);
                }
                loopinRlCommentInput.setVisibility(View.GONE);
            }
        });

        // The overlay consumes every touch by returning true, and hides the keyboard on press. A
        // tap outside the edit box therefore dismisses the keyboard without reaching the page.
        loopinRlCommentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return true;
            }
        });

        // Assigned last; the delayed focus runnable in MSG_SHOW_COMMENT checks it for null.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initToolbar() {
        // Inflated detached; addToolbar inserts it at the top of llWeb for pages that are not
        // index.html.
        toolbarView = LayoutInflater.from(mContext).inflate(R.layout.loopin_toolbar, null);
        btnTool = (Button) toolbarView.findViewById(R.id.loopin_btn_toolbar);
        ibBack = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_back);
        ibBack.setBackgroundResource(R.drawable.loopin_back1);
        ibSetting = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_toolbar);
        tvTitleGuild = (TextView) toolbarView.findViewById(R.id.loopin_tv_toolbar_title);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Shows whatever menuList holds at tap time; MSG_SHOW_NOTICE may later replace this
        // listener.
        ibSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NormalDialog normalDialog = new NormalDialog(mContext);
                normalDialog.addItems(menuList);
                normalDialog.show();
            }
        });

        btnTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Sets a title only when titleStr is non-empty; MSG_SET_TITLE overwrites it later.
        if (!TextUtils.isEmpty(titleStr)) {
            tvTitleGuild.setText(titleStr);
        }
    }

    private void initGameTitleBar() {
        sp = mContext.getSharedPreferences("loopinApp", Activity.MODE_PRIVATE);
        // llWeb is passed only for layout parameters and the view is not attached (false);
        // addToolbar attaches it for index.html pages.
        titleBarView = LayoutInflater.from(mContext).inflate(R.layout.loopin_titlebar_game, llWeb, false);
        // ibBack now refers to the game bar's back button; both back buttons finish the activity.
        ibBack = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_back);
        tvTitleGame = (TextView) titleBarView.findViewById(R.id.loopin_tv_toolbar_title);
        ImageButton ibShare = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_share);
        ImageButton ibMsg = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_toolbar_msg);
        final ImageView ivMsgAlert = (ImageView) titleBarView.findViewById(R.id.loopin_iv_msg_alert);

        // Shows the alert dot only for the string "newMsg". Other strings and stream errors are
        // ignored. onDestroyView releases the subscription.
        msgAlertSub = RxBus.getInstance().toObservable(String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (s.equals("newMsg")) {
                            ivMsgAlert.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for the fixed package id through openApplicationMarket.
                openApplicationMarket("com.nornelin.ico");
            }
        });

        ibMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert dot is cleared before MsgActivity opens, as the messages are about to
                // be seen.
                ivMsgAlert.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, MsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    private void initWebView() {
        // JavaScript and DOM storage are needed by the bridge pages; file access lets local bundle
        // pages load their files.
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The bridge is registered before any page loads, so the first page can call it. Only
        // @JavascriptInterface methods are exposed, and the WebView calls them on its own
        // background thread.
        mWebView.addJavascriptInterface(new JsInteration(mContext), "jsObject");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LLogger.i("onPageFinished: ");
                // History is cleared after every page, so back navigation has no earlier page to
                // return to inside the WebView.
                view.clearHistory();

                // isDestroyed is only available from API 17, and the test is strictly greater. On
                // API 17 and below the dialog is therefore never hidden here.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) mContext).isDestroyed()) {
                        Loopin.getInstance().hideProgressDialog();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed as each page starts, before its scripts can call getSession or
                // encryptionWebRequestWithParamas.
                ownPage = Constant.isKitPage(mContext, url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) mContext).isDestroyed()) {
                        Loopin.getInstance().showProgressDialog(mContext, true, "");
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LLogger.i("onLoadResource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("wjn", "OverrideUrl url: " + url);
                // URLs with this prefix go to the system as ACTION_VIEW in a new task, and
                // returning true stops the WebView from loading them. All other URLs go to
                // MWebViewClient.
                if (url.startsWith("paramidasdk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);

            }
        });
        // A remote page sets ownPage before loading and gets the toolbar 500 ms later. Otherwise
        // the bundle file is read synchronously and loaded with bundleUrl as base, so relative
        // links resolve inside the bundle.
        if (!TextUtils.isEmpty(normalUrl)) {
            ownPage = Constant.isKitPage(mContext, normalUrl);
            mWebView.loadUrl(normalUrl);
            mHandler.sendEmptyMessageDelayed(MSG_NORMAL_ADD_TOOLBAR, 500);
        } else {
            mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(indexUrl), "text/html", "UTF-8", Constant.bundleUrl(mContext));
        }

        // Handles menu picks posted on RxBus. GROUP_SETTING opens settings for a result. The four
        // page actions send their context JSON through a typed bean, so the page receives only the
        // fields that bean's class defines. Any other action is ignored.
        operationSub = RxBus.getInstance().toObservable(MenuBean.class)
                .subscribe(new Action1<MenuBean>() {
                    @Override
                    public void call(MenuBean menuBean) {
                        final Gson gson = new Gson();
                        String json = "";
                        if (menuBean.getAction().equals("GROUP_SETTING")) {
                            Intent intent = new Intent(mContext, GuildSettingActivity.class);
                            intent.putExtra("titleStr", mContext.getString(R.string.setting));
                            intent.putExtra("groupId", menuBean.getContext());
                            startActivityForResult(intent, SELECT_GUILD_SETTING);

                        } else if (menuBean.getAction().equals("DEL_POST")) {
                            MenuDelete menuDelete = gson.fromJson(menuBean.getContext(), MenuDelete.class);
                            json = gson.toJson(menuDelete);
                            LLogger.i("triggerEvent: " + json);
                            // The page's global triggerEvent gets the action name and the JSON
                            // string as two quoted arguments.
                            mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");

                        } else if (menuBean.getAction().equals("FOLLOW_USER")) {
                            WebFollowUser webFollowUser = gson.fromJson(menuBean.getContext(), WebFollowUser.class);
                            json = gson.toJson(webFollowUser);
                            LLogger.i("triggerEvent: " + json);
                            mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");

                        } else if (menuBean.getAction().equals("FIX_TOP")) {
                            MenuStick menuStick = gson.fromJson(menuBean.getContext(), MenuStick.class);
                            json = gson.toJson(menuStick);
                            LLogger.i("triggerEvent: " + json);
                            mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");

                        } else if (menuBean.getAction().equals("UNFIX_TOP")) {
                            MenuReport menuReport = gson.fromJson(menuBean.getContext(), MenuReport.class);
                            json = gson.toJson(menuReport);
                            LLogger.i("triggerEvent: " + json);
                            mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LLogger.e("rxBus error :" + throwable.toString());
                    }
                });


    }


    /**
     * Any exception, such as no app handling the market scheme, is logged and dropped.
     */
    private void openApplicationMarket(String packageName) {
        try {
            String url = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LLogger.e("openApplicationMarket error: " + e.getMessage());
        }
    }

    private void addToolbar() {
        // The bar is chosen by indexUrl, not by the page currently shown: index.html gets the game
        // title bar, anything else the plain toolbar, at index 0 above the WebView.
        if (indexUrl.contains("index.html")) {
            llWeb.addView(titleBarView, 0);
        } else {
            llWeb.addView(toolbarView, 0);
        }
        isTopHide = false;
        // The post button comes back without animation when a toolbar is added.
        if (isShowPost) {
            if (ivToPost.getVisibility() == View.GONE) {
                ivToPost.setVisibility(View.VISIBLE);
            }
        }
    }


    private void removeToolbar() {
        // Must remove the same view that addToolbar inserted; both decide from indexUrl, so it
        // must not change in between.
        if (indexUrl.contains("index.html")) {
            llWeb.removeView(titleBarView);
        } else {
            llWeb.removeView(toolbarView);
        }
        isTopHide = true;
        if (isShowPost && ivToPost.getVisibility() == View.VISIBLE) {
            LLogger.i("ivToPost remove");
            // Plays translateAnim backwards as the button hides; these settings stay on the shared
            // animation for later shows.
            translateAnim.setRepeatMode(Animation.REVERSE);
            translateAnim.setInterpolator(new ReverseInterpolator());
            ivToPost.setVisibility(View.GONE);
            ivToPost.startAnimation(translateAnim);
        }
    }


    /**
     * Reads bundlePath + url whole and decodes it as UTF-8. A missing file or an IOException
     * returns "", so the WebView loads an empty page. currentUrl is recorded even then.
     */
    private String getHtmlData(String url) {
        this.currentUrl = url;
        String txtHtml = "";
        File file = new File(Constant.bundlePath(mContext) + url);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                int buffersize = fis.available();
                byte[] buffer = new byte[buffersize];
                fis.read(buffer);
                fis.close();
                txtHtml = new String(buffer, "UTF-8");
            } catch (IOException e) {
                LLogger.e("web:" + e.getMessage());
            }
        }
        return txtHtml;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MenuBean menuBean = null;
        String json = "";
        Gson gson = new Gson();
        // Only RESULT_OK sends an event; a cancelled screen leaves the page untouched. EXIT_GROUP
        // carries the "groupId" extra returned by the settings screen.
        if (requestCode == SELECT_POSTED && resultCode == Activity.RESULT_OK) {
            menuBean = new MenuBean("NEW_POST", "");
            json = gson.toJson(menuBean, MenuBean.class);
        } else if (requestCode == SELECT_NOTICE && resultCode == Activity.RESULT_OK) {
            menuBean = new MenuBean("NEW_NOTICE", "");
            json = gson.toJson(menuBean, MenuBean.class);
        } else if (requestCode == SELECT_GUILD_SETTING && resultCode == Activity.RESULT_OK) {
            menuBean = new MenuBean("EXIT_GROUP", data.getStringExtra("groupId"));
            json = gson.toJson(menuBean, MenuBean.class);
        }
        if (menuBean != null) {
            LLogger.i("onActivityResult trigger : " + json);
            mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from API 11 (HONEYCOMB) on and follow the fragment's
        // lifecycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    @Override
    public void followGameSuccess() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onPostCommentSuccess(PostComment postComment) {
        // The comment text is cleared, but the comment bar stays visible. The server's comment
        // goes to the page as NEW_COMMENT JSON so the page can show it.
        Loopin.getInstance().hideProgressDialog();
        loopinEdtComment.setText("");
        String gsonStr = new Gson().toJson(postComment);
        mWebView.loadUrl("javascript:triggerEvent('NEW_COMMENT','" + gsonStr + "')");
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions are released so that RxBus stops delivering into the views of a
        // destroyed layout.
        if (operationSub != null) {
            operationSub.unsubscribe();
        }
        if (msgAlertSub != null) {
            msgAlertSub.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public Map<String, String> getCommentParams() {
        Map<String, String> comment = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            comment.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        comment.put(UrlBuilder.topicId, topicId);
        comment.put("to_user", commentToUser);
        comment.put("to_comment_id", commentToComment);
        comment.put("content", loopinEdtComment.getText().toString());
        return comment;
    }

    @Override
    public Map<String, String> getFollowGameParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put(UrlBuilder.gameId, mContext.getString(R.string.loopin_game_id));
        return map;
    }

    @Override
    public void bindFBSuccess() {

    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser user) {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestError(Throwable e) {

    }

    /**
     * Its methods run on the WebView bridge thread, so view changes go through mHandler,
     * mWebView.post or runOnUiThread. The fragment fields it reads are written on the main thread.
     */
    public class JsInteration {
        /**
         * Shadows the fragment's mContext; the constructor receives the same activity.
         */
        private Context mContext;

        public JsInteration(Context mContext) {
            this.mContext = mContext;

        }

        /**
         * Empty: these calls from the page are accepted and do nothing.
         */
        @JavascriptInterface
        public void fbAccessToken(String token) {

        }

        @JavascriptInterface
        public void nhantienBankReturn(String code, String message) {

        }

        @JavascriptInterface
        public void codaPayReturn(String code, String message) {
            // Only logs the code and message.
            LLogger.i("coda: " + code + "," + message);

        }

        @JavascriptInterface
        public void facebookAuthFailure(String resp) {
        }

        @JavascriptInterface
        public String returnGameId() {
            // Returns null or "" until the arguments or a FOLLOW_GAME request give an id.
            return gameItemId;
        }


        @JavascriptInterface
        public String getSession() {
            // Returns "" for a page that is not the kit's own or when no user is logged in;
            // otherwise it returns the whole user object as JSON.
            Gson gson = new Gson();
            String sessionInfo = "";
            if (ownPage && UserDao.getInstance().getUser() != null) {
                sessionInfo = gson.toJson(UserDao.getInstance().getUser());
            }
            return sessionInfo;
        }

        @JavascriptInterface
        public String getContext() {
            // A non-empty htmlContext is returned raw and the map is ignored. Otherwise only the
            // non-empty values are included: gameItemId "7", empty groupId and null topicId give
            // {"gameId":"7"}.
            LLogger.i("getContext: " + gameItemId + "," + groupId + "," + htmlContext + "," + topicId);
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(gameItemId)) {
                map.put("gameId", gameItemId);
            }
            if (!TextUtils.isEmpty(groupId)) {
                map.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(htmlContext)) {
                map.put("context", htmlContext);
                return htmlContext;
            } else {
                if (!TextUtils.isEmpty(topicId)) {
                    map.put("topicId", topicId);
                }
                String contextInfo = gson.toJson(map);
                LLogger.i("contextInfo : " + contextInfo);
                return contextInfo;
            }
        }

        @JavascriptInterface
        public void reloadPage() {
            // Hides native parts through the handler and reloads on the WebView's thread via post.
            // The file is read again, so changes on disk appear.
            LLogger.i("currentUrl---------------: " + currentUrl);
            mHandler.sendEmptyMessage(MSG_HIDE_COMPONENTS);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(currentUrl), "text/html", "UTF-8", Constant.bundleUrl(mContext));
                }
            });
        }

        @JavascriptInterface
        public String encryptionWebRequestWithParamas(String uri, String json, String secretType) {
            // Pages that are not the kit's own get "". Otherwise the JSON object is parsed as a
            // string map and the parameters built by UrlBuilder for uri and secretType come back
            // as JSON.
            LLogger.i("JS: " + uri + "," + secretType + "," + json);
            if (!ownPage) {
                return "";
            }
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());

            Map<String, String> requestParams = UrlBuilder.getInstance().getParams(map, uri, secretType);
            return gson.toJson(requestParams);
        }

        @JavascriptInterface
        public String getLang() {
            // For example, English in the US gives "en_US", and a locale with no country gives
            // "en_".
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        }


        @JavascriptInterface
        public void logout() {
            // Finishes all activities tracked by TaskMgt and opens the login screen in a new task.
            // The host activity is finished only on API above 17 and only if it is not destroyed.
            LLogger.i("h5 logout");
            TaskMgt.getInstance().finishAll();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
            mContext.startActivity(intent);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!((Activity) mContext).isDestroyed()) {
                    getActivity().finish();
                }
            }
        }

        @JavascriptInterface
        public void showMenu(String strMenu) {
            // Expects a JSON array of objects with "action" and "context" keys. Gson reads a raw
            // Map's numbers as Double, so a context of 5 becomes "5.0".
            LLogger.i("JS: " + strMenu);
            Gson gson = new Gson();
            List<Map> menuMap = gson.fromJson(strMenu, new TypeToken<List<Map>>() {
            }.getType());
            final List<MenuBean> mbs = new ArrayList<>();
            for (Map m : menuMap) {
                MenuBean mb = new MenuBean();
                mb.setAction(m.get("action").toString());
                mb.setContext(m.get("context").toString());
                mbs.add(mb);
            }
            if (!mbs.isEmpty()) {
                LLogger.i("menu bean: " + mbs.get(0).getContext());
            }
            // The bridge runs on its own thread; the dialog is made and shown on the main thread.
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NormalDialog normalDialog = new NormalDialog(mContext);
                    normalDialog.addItems(mbs);
                    normalDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void showInfo(String content) {
            // The toast is shown by the handler rather than directly from this bridge thread.
            Message message = new Message();
            message.what = MSG_SHOW_INFO;
            message.obj = content;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void redirect(String strUrl, String strTitle, String strContext) {
            LLogger.i("h5 title: " + strTitle + "," + strUrl + "," + strContext);
            // Opens a separate WebViewActivity, passing the url, context and title from the page.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("resultUrl", strUrl);
            intent.putExtra("htmlContext", strContext);
            intent.putExtra("titleStr", strTitle);
            startActivity(intent);
        }

        @JavascriptInterface
        public void loadComponent(String strId, String jsonStr) {
            WebPosted webPosted;
            WebFollowGame webFollowGame;
            WebToolbar webToolbar;
            WebTopMenu webTopMenu;
            WebPostComment postComment;
            WebNotice webNotice;
            Gson gson = new Gson();
            LLogger.i("component: " + jsonStr + "," + strId);
            if (strId.equals("NEW_POST_BUTTON")) {
                // isShowPost and the post fields are set here on the bridge thread; the button
                // click reads them later.
                isShowPost = true;
                mHandler.sendEmptyMessage(MSG_SHOW_POST_BUTTON);

                webPosted = gson.fromJson(jsonStr, WebPosted.class);
                webPosition = webPosted.getPosition();
                postGroupId = webPosted.getGroup_id();
                postGameId = webPosted.getGame_id();
                hasGroup = webPosted.getHas_group();

            } else if (strId.equals("RIGHT_TOP_MENU")) {
                webTopMenu = gson.fromJson(jsonStr, WebTopMenu.class);
                Message message = new Message();
                message.what = MSG_SHOW_TOP_MENU;
                message.obj = webTopMenu;
                mHandler.sendMessageDelayed(message, 250);

            } else if (strId.equals("FOLLOW_GAME")) {
                webFollowGame = gson.fromJson(jsonStr, WebFollowGame.class);
                Message message = new Message();
                message.what = MSG_SHOW_GAME_FOLLOW;
                message.obj = webFollowGame;
                mHandler.sendMessage(message);

            } else if (strId.equals("NAVI_TRANSPARENT")) {
                webToolbar = gson.fromJson(jsonStr, WebToolbar.class);
                Message message = new Message();
                message.what = MSG_SHOW_TRANS_TITLE;
                message.obj = webToolbar;
                mHandler.sendMessageDelayed(message, 250);

            } else if (strId.equals("POST_COMMENT")) {
                postComment = gson.fromJson(jsonStr, WebPostComment.class);
                Message message = new Message();
                message.what = MSG_SHOW_COMMENT;
                message.obj = postComment;
                mHandler.sendMessage(message);

            } else if (strId.equals("NEW_NOTICE")) {
                webNotice = gson.fromJson(jsonStr, WebNotice.class);
                Message message = new Message();
                message.what = MSG_SHOW_NOTICE;
                message.obj = webNotice;
                mHandler.sendMessage(message);
            }
        }

        @JavascriptInterface
        public void share(String strUrl) {
            LLogger.i("share url: " + strUrl);
            // Sends the url as plain text through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, strUrl);
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.loopin_share_chose)));
        }

        @JavascriptInterface
        public void setPageProps(String s) {
            Gson gson = new Gson();
            WebPageProps webPageProps = gson.fromJson(s, WebPageProps.class);
            // An empty title is ignored; any other title is set on both bars by the handler.
            if (!TextUtils.isEmpty(webPageProps.getTitle())) {
                Message message = new Message();
                message.what = MSG_SET_TITLE;
                message.obj = webPageProps;
                mHandler.sendMessage(message);
            }

        }


    }


}
