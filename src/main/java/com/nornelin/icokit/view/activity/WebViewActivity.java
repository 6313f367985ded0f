/*
 * Hosts a WebView that shows either a remote page or a page read from the local H5 bundle, and
 * gives that page a JavaScript bridge named jsObject. Through the bridge the page asks for native
 * pieces such as the toolbar, post button, comment bar, top menu, follow button and notice button,
 * and it reads the session, context and signed request parameters. Bridge calls arrive off the
 * main thread, so most UI changes are sent as messages to mHandler, which runs them on the main
 * thread. The presenter makes the network calls: it reads its parameters from getCommentParams and
 * getFollowGameParams and reports back through the IWebView callbacks. Results from the presenter,
 * from child activities and from RxBus menu events return to the page as
 * javascript:triggerEvent(action, json) calls. onCreate must run initView, then init, then
 * initToolbar, because each step uses views or extras set up by the one before it.
 */
package com.nornelin.icokit.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.nornelin.icokit.view.viewUtil.ReverseInterpolator;
import com.nornelin.icokit.view.viewUtil.SoftKeyboardStateHelper;
import com.nornelin.icokit.view.widget.NormalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.MWebView;
import com.selbeno.loopinkit.utils.MWebViewClient;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class WebViewActivity extends MvpActivity<IWebView, WebviewPresenter> implements
        View.OnClickListener, IWebView {

    /**
     * Used as a prefix for the error log when reading a bundle page fails.
     */
    private static String TAG = "ViewUrlActivity";

    /**
     * Context string passed in by redirect; when it is set, the bridge's getContext returns it
     * unchanged in place of the JSON built from the ids.
     */
    private String htmlContext;
    public  ImageButton ibBack;
    ImageButton ibSetting;

    InputMethodManager imm;

    //region WebView parameter
    private String url,indexUrl,normalUrl;
    //參數
    private String gameItemId = "";        // 游戲ID
    private String groupId = "";          // Group ID
    private String titleStr = "";         // 頁面Title
    /**
     * Chooses what fbAccessToken does with a token: true binds Facebook to the current user, false
     * logs in with it.
     */
    private boolean isBindFB = false;//用戶登錄或者綁定
//endregion

    //region 都用哪些View

    public ImageView ivToPost;

    Button btnTool;

    LinearLayout llWeb;

    public WebView mWebView;

    Button loopinBtnTransToolbar;
    ImageButton loopinIbTransBack,loopinIbTransToolbar;

    public TextView tvTitle;

    RelativeLayout rlToolBar;

    RelativeLayout rlTransToolBar;

    private ViewGroup mViewGroup;

    EditText loopinEdtComment;
    Button loopinBtnSendComment;
    RelativeLayout rlComment;
    AutoRelativeLayout loopinRlCommentInput;

    /**
     * Set once the page asks for NEW_POST_BUTTON; addToolbar and removeToolbar show or hide the
     * post button only while it is true.
     */
    private boolean isShowPost;

    View toolbarView;

    private Context mContext;

    //endregion

    private static final int MSG_SET_TITLE = 110;
    /**
     * Message codes for mHandler. Bridge methods send them so the matching view changes run on the
     * main thread.
     */
    private static final int MSG_SHOW_POST_BUTTON = 101;
    private static final int MSG_SHOW_TOP_MENU = 102;
    private static final int MSG_SHOW_TRANS_TITLE = 103;
    private static final int MSG_SHOW_COMMENT = 104;
    private static final int MSG_SHOW_GAME_FOLLOW = 105;
    private static final int MSG_SHOW_INFO = 106;
    private static final int MSG_SHOW_NOTICE = 107;
    private static final int MSG_HIDE_COMPONENTS = 108;
    private static final int MSG_NORMAL_ADD_TOOLBAR = 109;

    /**轉頁參數*/
    private String commentToUser;
    /**
     * The comment target and the post-page extras below are filled in by loadComponent and the
     * handler. They are read later by getCommentParams and by the post button's click, so they
     * keep whatever the page last sent.
     */
    private String commentToComment;
    private String hasGroup;
    private String topicId;
    private String postGroupId;
    private String postGameId;
    private String webPosition;
    private String currentUrl;


    /**功能參數*/
    List<MenuBean> menuList = new ArrayList<>();
    /**
     * One Animation instance shared by showing and hiding the post button. removeToolbar switches
     * it to reverse mode and a ReverseInterpolator, and those settings stay on it for any later
     * start.
     */
    Animation translateAnim;
    /**
     * True while toolbarView is not attached to llWeb. It starts true because initToolbar only
     * inflates the view, and every add or remove checks it first, so the same view is never added
     * twice or removed when absent.
     */
    private boolean isTopHide = true;

    /**
     * Request codes for startActivityForResult; onActivityResult turns each OK result into an
     * event for the page.
     */
    private static final int SELECT_POSTED = 1001;
    private static final int SELECT_NOTICE = 1002;
    private static final int SELECT_GUILD_SETTING = 1003;

    /**
     * RxBus subscription made in getIntentData and ended in onDestroy, so menu events stop
     * reaching a finished activity.
     */
    private Subscription operationSub;

    /**
     * Copied from the page's POST_COMMENT request. When it is "1", closing the soft keyboard also
     * hides the comment bar.
     */
    String hideAsKeyboard = "";

    /**
     * Whether the page shown is one of the kit's own (Constant.isKitPage); only such a page gets
     * the session, signed parameters or a Facebook token through the bridge. Set as each page
     * starts; the bridge reads it on its own thread.
     */
    private volatile boolean ownPage = true;

    /**
     * The Handler is made with no Looper argument while the activity is being constructed, so it
     * uses the main looper, and every case below runs on the UI thread even when a bridge thread
     * sent the message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the post button with the slide animation, but only if it is hidden, so a
                // repeated request does not replay the animation.
                case MSG_SHOW_POST_BUTTON:
                    if (ivToPost.getVisibility() == View.GONE) {
                        ivToPost.setVisibility(View.VISIBLE);
                        ivToPost.startAnimation(translateAnim);
                    }
                    break;
                // Rebuilds menuList from scratch. It shows the menu button on whichever toolbar is
                // in use: the transparent one if it is visible, otherwise the white one.
                case MSG_SHOW_TOP_MENU:
                    menuList.clear();
                    if (rlTransToolBar.getVisibility() == View.VISIBLE) {
                        loopinIbTransToolbar.setVisibility(View.VISIBLE);
                    } else {
                        ibSetting.setVisibility(View.VISIBLE);
                    }
                    // Only two item types become menu entries: GROUP_SHARE keeps its url and
                    // GROUP_SETTING keeps its group id as the context. For items [GROUP_SHARE,
                    // GROUP_SETTING, other], menuList ends with two beans and the third item is
                    // dropped.
                    WebTopMenu webTopMenu = (WebTopMenu) msg.obj;
                    for (int i = 0; i < webTopMenu.getItems().size(); i++) {
                        LLogger.i("items: " + webTopMenu.getItems().get(i).getType() + ", " + webTopMenu.getItems().get(i).getGroup_id());
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SHARE")) {
                            MenuBean bean = new MenuBean(webTopMenu.getItems().get(i).getType(), webTopMenu.getItems().get(i).getUrl());
                            menuList.add(bean);
                        }
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SETTING")) {
                            MenuBean bean = new MenuBean(webTopMenu.getItems().get(i).getType(), webTopMenu.getItems().get(i).getGroup_id());
                            menuList.add(bean);
                        }
                    }
                    break;

                // An empty style does nothing. show "1" with style white attaches the white
                // toolbar if it is not already attached, show "1" with style transparent reveals
                // the transparent bar, and show "0" with style white detaches the white toolbar if
                // it is attached.
                case MSG_SHOW_TRANS_TITLE:
                    WebToolbar webToolbar = (WebToolbar) msg.obj;
                    if (!TextUtils.isEmpty(webToolbar.getStyle())) {
                        if (webToolbar.getShow().equals("1") && webToolbar.getStyle().equals("white")) {
                            if (isTopHide) {
                                addToolbar();
                            }
                        } else if (webToolbar.getShow().equals("1") && webToolbar.getStyle().equals("transparent")) {
                            rlTransToolBar.setVisibility(View.VISIBLE);
                        } else if (webToolbar.getShow().equals("0") && webToolbar.getStyle().equals("white")) {
                            if (!isTopHide) {
                                removeToolbar();
                            }
                        }
                    }
                    break;
                // Stores the comment target (topic, user, comment) that getCommentParams will
                // send, then shows the comment bar.
                case MSG_SHOW_COMMENT:
                    loopinEdtComment.setFocusable(true);
                    loopinEdtComment.setFocusableInTouchMode(true);
                    WebPostComment postComment = (WebPostComment) msg.obj;
                    topicId = postComment.getTopic();
                    commentToUser = postComment.getTo_user();
                    commentToComment = postComment.getTo_comment();
                    hideAsKeyboard = postComment.getHideAsKeyboard();
                    rlComment.setVisibility(View.VISIBLE);
                    // Focus and the keyboard request are posted 300 ms after the bar is made
                    // visible, rather than in the same step.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //彈出輸入法
                            if (imm != null) {
                                loopinEdtComment.requestFocus();
                                imm.showSoftInput(loopinEdtComment, 0);
                            }
                        }
                    }, 300);
                    break;
                // Shows the follow button on both the transparent bar (background alpha 150 of
                // 255) and the white toolbar. It keeps the game id that getFollowGameParams and
                // followGameSuccess use.
                case MSG_SHOW_GAME_FOLLOW:
                    loopinBtnTransToolbar.setVisibility(View.VISIBLE);
                    loopinBtnTransToolbar.getBackground().setAlpha(150);
                    loopinBtnTransToolbar.setText(mContext.getText(R.string.loopin_follow_game));
                    btnTool.setVisibility(View.VISIBLE);
                    btnTool.setText(mContext.getText(R.string.loopin_follow_game));
                    WebFollowGame webFollowGame = (WebFollowGame) msg.obj;
                    gameItemId = webFollowGame.getGame_id();
                    break;
                case MSG_SHOW_INFO:
                    String info = (String) msg.obj;
                    ToastUtil.getInstance(mContext).showToast(info);
                    break;
                // Takes over ibSetting only while it is hidden, so a page that has already shown
                // the top menu keeps its menu button. The new click handler opens the notice page
                // with SELECT_NOTICE, and an OK result comes back as NEW_NOTICE.
                case MSG_SHOW_NOTICE:
                    final WebNotice webNotice = (WebNotice) msg.obj;
                    if (ibSetting.getVisibility() == View.GONE) {
                        ibSetting.setVisibility(View.VISIBLE);
                        ibSetting.setBackgroundResource(R.drawable.loopin_notices);
                        ibSetting.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(mContext, GuildDescriptionActivity.class);
                                i.putExtra("isNotice", true);
                                i.putExtra("titleStr", mContext.getString(R.string.loopin_notice));
                                i.putExtra("groupId", webNotice.getGuild_id());
                                startActivityForResult(i, SELECT_NOTICE);
                            }
                        });
                    }
                    break;
                // Sent by reloadPage to clear the native pieces the old page asked for. The
                // reloaded page can then request them again.
                case MSG_HIDE_COMPONENTS:
                    rlTransToolBar.setVisibility(View.GONE);
                    ivToPost.setVisibility(View.GONE);
                    if (!isTopHide) {
                        removeToolbar();
                    }
                    break;
                case MSG_NORMAL_ADD_TOOLBAR:
                    addToolbar();
                    break;
                // Sent by setPageProps only when the title is not empty.
                case MSG_SET_TITLE:
                    WebPageProps pageProps = (WebPageProps) msg.obj;
                    tvTitle.setText(pageProps.getTitle());
                    break;

                case 111:
                    String htmlData = (String) msg.obj;
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), htmlData, "text/html", "UTF-8", Constant.bundleUrl(mContext));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is set first because initView, init and the handler all read it.
        super.onCreate(savedInstanceState);
        mContext = this;
        LLogger.i("ViewUrlActivity onCreate");
        setContentView(R.layout.loopin_fragment_web);
        // Order matters: init attaches listeners to views found in initView, and initToolbar reads
        // titleStr, which init copies from the intent.
        initView();
        init();
        initToolbar();
    }


    /**
     * Finds the views in the content layout and wires the transparent bar's back, follow and menu
     * buttons and the send button. The white toolbar's views are wired separately in initToolbar.
     */
    private void initView() {
        mWebView = (MWebView) findViewById(R.id.loopin_webView);
        rlToolBar = (RelativeLayout) findViewById(R.id.loopin_toolbar);
        rlTransToolBar = (RelativeLayout) findViewById(R.id.loopin_rl_trans_toolbar);
        rlComment = (RelativeLayout) findViewById(R.id.loopin_rl_comment);
        ivToPost = (ImageView) findViewById(R.id.loopin_iv_to_post);
        loopinIbTransBack = (ImageButton) findViewById(R.id.loopin_ib_trans_back);

        loopinBtnTransToolbar = (Button) findViewById(R.id.loopin_btn_trans_toolbar);
        loopinIbTransToolbar = (ImageButton) findViewById(R.id.loopin_ib_trans_toolbar);
        loopinEdtComment = (EditText) findViewById(R.id.loopin_edt_comment);
        loopinBtnSendComment = (Button) findViewById(R.id.loopin_btn_send_comment);
        llWeb = (LinearLayout) findViewById(R.id.loopin_ll_web);
        loopinRlCommentInput = (AutoRelativeLayout) findViewById(R.id.loopin_rl_comment_input);

        loopinIbTransBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loopinBtnTransToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().followGame();
            }
        });
        loopinIbTransToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows whatever menuList holds at the time of the click; the MSG_SHOW_TOP_MENU
                // case fills it.
                NormalDialog normalDialog = new NormalDialog(mContext);
                normalDialog.addItems(menuList);
                normalDialog.show();
            }
        });
        loopinBtnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comment longer than 1000 characters only shows a toast, and an empty one is
                // ignored. Otherwise the presenter posts it, reading the text and target through
                // getCommentParams. For example, 1001 characters gives the "too long" toast.
                if (loopinEdtComment.getText().toString().length() > 1000) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_comments_too_long);
                } else if (!TextUtils.isEmpty(loopinEdtComment.getText().toString())) {
                    getPresenter().postComment();
                }
            }
        });
    }

    /**
     * 導航
     */
    private void initToolbar() {
        // Inflated with no parent, so the toolbar is not on screen until addToolbar inserts it at
        // index 0 of llWeb, above the web content.
        toolbarView = LayoutInflater.from(mContext).inflate(R.layout.loopin_toolbar, null);
        btnTool = (Button) toolbarView.findViewById(R.id.loopin_btn_toolbar);
        ibBack = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_back);
        ibSetting = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_toolbar);
        tvTitle = (TextView) toolbarView.findViewById(R.id.loopin_tv_toolbar_title);

        // The activity's onClick handles these three views by id. MSG_SHOW_NOTICE may later
        // replace the listener on ibSetting.
        ibBack.setOnClickListener(this);
        ibSetting.setOnClickListener(this);
        btnTool.setOnClickListener(this);

        if (!TextUtils.isEmpty(titleStr)) {
            tvTitle.setText(titleStr);
        }
    }

    /**
     * Reads the launch extras, prepares the comment-bar keyboard handling, and then configures and
     * loads the WebView through getIntentData.
     */
    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        /**初始化接收參數*/
        normalUrl = getIntent().getStringExtra("normalUrl");
        // getStringExtra returns null for an absent extra, so these lines can replace the ""
        // defaults with null. The later checks use TextUtils.isEmpty, which treats null and "" the
        // same.
        url = getIntent().getStringExtra("resultUrl");
        indexUrl = getIntent().getStringExtra("indexUrl");
        gameItemId = getIntent().getStringExtra("gameItemId");
        groupId = getIntent().getStringExtra("groupId");
        topicId = getIntent().getStringExtra("topicId");
        titleStr = getIntent().getStringExtra("titleStr");
        htmlContext = getIntent().getStringExtra("htmlContext");
        isBindFB = getIntent().getBooleanExtra("isBindFB", false);

        /**動畫初始化*/
        translateAnim = AnimationUtils.loadAnimation(mContext, R.anim.loopin_animation_comment);


        // Returns true, so every touch on the comment input overlay is consumed. A touch-down also
        // hides the keyboard when a focused view has a window token.
        loopinRlCommentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return true;
            }
        });

        ivToPost.setOnClickListener(this);

        // Watches llWeb for the soft keyboard. The input overlay is shown only while the keyboard
        // is open and the comment bar is visible, and it is hidden whenever the keyboard closes.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.loopin_ll_web));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                LLogger.i("onSoftKeyboardOpened");
                if (rlComment.getVisibility() == View.VISIBLE) {
                    loopinRlCommentInput.setVisibility(View.VISIBLE);
                } else {
                    loopinRlCommentInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                LLogger.i("onSoftKeyboardClosed");
                if ("1".equals(hideAsKeyboard)) {
                    if (rlComment.getVisibility() == View.VISIBLE) {
                        rlComment.setVisibility(View.GONE);
                    }
                }
                loopinRlCommentInput.setVisibility(View.GONE);
            }
        });

        // Called last, after imm and translateAnim exist, because the page it loads may call back
        // at once through the bridge and the handler.
        getIntentData();
    }

    /**
     * 添加導航欄
     */
    private void addToolbar() {
        // Callers check isTopHide first, because adding a view that already has a parent throws
        // IllegalStateException.
        llWeb.addView(toolbarView, 0);
        isTopHide = false;
        // A post button hidden by removeToolbar comes back here, with no animation.
        if (isShowPost) {
            if (ivToPost.getVisibility() == View.GONE) {
                ivToPost.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 移除導航欄
     */
    private void removeToolbar() {
        // Also hides the post button. The reversed animation is started after the button is set to
        // GONE.
        llWeb.removeView(toolbarView);
        isTopHide = true;
        if (isShowPost) {
            if (ivToPost.getVisibility() == View.VISIBLE) {
                LLogger.i("ivToPost remove");
                translateAnim.setRepeatMode(Animation.REVERSE);
                translateAnim.setInterpolator(new ReverseInterpolator());
                ivToPost.setVisibility(View.GONE);
                ivToPost.startAnimation(translateAnim);
            }
        }
    }

    /**
     * 初始化WebView相關數據
     *
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void getIntentData() {
        // JavaScript, DOM storage and file access are switched on so bundle pages can run scripts
        // and load sibling files under the bundle base URL.
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);// 支持缩放
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //加载模式 ，加载缓存
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Every public @JavascriptInterface method of JsInteration can be called from page script
        // as jsObject.name(...).
        mWebView.addJavascriptInterface(new JsInteration(mContext), "jsObject");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MWebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                LLogger.i("onPageFinished: ");
                // History is cleared each time a load finishes, so onKeyDown's goBack only applies
                // while history has grown since the last finished load. Otherwise the back key
                // falls through and closes the activity.
                view.clearHistory();
                // isDestroyed exists from API 17, and the check here runs it only above API 17, so
                // older devices show no progress dialog for page loads.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed()) {
                        Loopin.getInstance().hideProgressDialog();
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every navigation, so bridge calls from a page outside the kit's bundle
                // lose access to the session, the signed parameters and the Facebook token.
                ownPage = Constant.isKitPage(mContext, url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed()) {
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
                Log.i("wjn", "OverrideUrl url: "+url);
                // URLs with this scheme prefix are passed to the system as an ACTION_VIEW intent
                // in a new task and are not loaded here. All other URLs go to MWebViewClient.
                if (url.startsWith("selbeno")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // Only one source is loaded, picked in order: normalUrl as a live URL (with the white
        // toolbar added 500 ms later), else resultUrl, else indexUrl, the last two read as files
        // from the bundle. If all three are empty, nothing loads.
        if (!TextUtils.isEmpty(normalUrl)) {
            // ownPage is set before loadUrl so it is correct even before onPageStarted fires for
            // this first load.
            ownPage = Constant.isKitPage(mContext, normalUrl);
            mWebView.loadUrl(normalUrl);
            mHandler.sendEmptyMessageDelayed(MSG_NORMAL_ADD_TOOLBAR, 500);
        } else if (!TextUtils.isEmpty(url)) {
            // The bundle URL is both the base and the history URL, so relative links and scripts
            // in the HTML string resolve inside the bundle. For example, resultUrl
            // "post/detail.html" is read from bundlePath + "post/detail.html".
            mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(url), "text/html", "UTF-8", Constant.bundleUrl(mContext));
        } else if (!TextUtils.isEmpty(indexUrl)) {
            mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(indexUrl), "text/html", "UTF-8", Constant.bundleUrl(mContext));
        }
        // Handles MenuBean events posted on the RxBus. GROUP_SETTING opens group settings with
        // SELECT_GUILD_SETTING. The other four actions pass the bean's context back to the page
        // through triggerEvent, and any other action is ignored.
        operationSub = RxBus.getInstance().toObservable(MenuBean.class).subscribe(new Action1<MenuBean>() {
            @Override
            public void call(MenuBean menuBean) {
                Gson gson = new Gson();

                if (menuBean.getAction().equals("GROUP_SETTING")) {
                    Intent i = new Intent(mContext, GuildSettingActivity.class);
                    i.putExtra("titleStr", mContext.getString(R.string.setting));
                    i.putExtra("groupId", menuBean.getContext());
                    startActivityForResult(i, SELECT_GUILD_SETTING);
                } else if (menuBean.getAction().equals("DEL_POST")) {
                    // The context is parsed into the action's bean class and then serialized
                    // again, so JSON fields the class does not declare are dropped before the page
                    // sees them.
                    MenuDelete delete = gson.fromJson(menuBean.getContext(), MenuDelete.class);
                    String str = gson.toJson(delete);
                    LLogger.i("triggerEvent: " + str);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + str + "')");
                } else if (menuBean.getAction().equals("FOLLOW_USER")) {
                    WebFollowUser follow = gson.fromJson(menuBean.getContext(), WebFollowUser.class);
                    String str = gson.toJson(follow);
                    LLogger.i("triggerEvent: " + str);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + str + "')");
                } else if (menuBean.getAction().equals("FIX_TOP")) {
                    MenuStick stick = gson.fromJson(menuBean.getContext(), MenuStick.class);
                    String str = gson.toJson(stick);
                    LLogger.i("triggerEvent: " + str);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + str + "')");
                } else if (menuBean.getAction().equals("UNFIX_TOP")) {
                    MenuReport report = gson.fromJson(menuBean.getContext(), MenuReport.class);
                    String str = gson.toJson(report);
                    LLogger.i("triggerEvent: " + str);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + str + "')");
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
     * Reads a page of the H5 bundle in Constant.bundlePath.
     */
    private String getHtmlData(String url) {
        // currentUrl is set before the file is checked, so reloadPage asks for the same name again
        // even when this read fails.
        currentUrl = url;
        String txtHtml = "";
        File file = new File(Constant.bundlePath(mContext) + url);
        // A name with ".." (a page's redirect) could lead out of the bundle folder; it is not read.
        if (file.exists() && !url.contains("..")) { // 如果文件存在
            try {
                FileInputStream is = new FileInputStream(file);
                // For a local file, available() gives the bytes left to read, and the whole page
                // is read in one call into a buffer of that size and decoded as UTF-8. A missing
                // file, a name with "..", or an IOException all return "".
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                txtHtml = new String(buffer, "UTF-8");
            } catch (IOException e) {
                LLogger.e(TAG + ":" + e.getMessage());
            }
        } else {
            txtHtml = "";
        }
        return txtHtml;
    }

    private InputStream getHtmlDataStream(String url) {
        currentUrl = url;
        File file = new File(Constant.bundlePath(mContext) + url);
        if (file.exists()) { // 如果文件存在
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                LLogger.e(TAG + ":" + e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for one of the three request codes builds a bean. Any other result
        // leaves bean null and sends nothing to the page.
        String action = "";
        String json = "";
        Gson gson = new Gson();
        MenuBean bean = null;

        if (requestCode == SELECT_POSTED && resultCode == RESULT_OK) {
            action = "NEW_POST";
            bean = new MenuBean(action, "");
            json = gson.toJson(bean, MenuBean.class);
        } else if (requestCode == SELECT_NOTICE && resultCode == RESULT_OK) {
            action = "NEW_NOTICE";
            bean = new MenuBean(action, "");
            json = gson.toJson(bean, MenuBean.class);
        } else if (requestCode == SELECT_GUILD_SETTING && resultCode == RESULT_OK) {
            action = "EXIT_GROUP";
            // The group id comes from the settings activity's result intent and is sent as the
            // EXIT_GROUP context.
            bean = new MenuBean(action, data.getStringExtra("groupId"));
            json = gson.toJson(bean, MenuBean.class);
        }

        if (bean != null) {
            LLogger.i("onActivityResult trigger : " + json);
            mWebView.loadUrl("javascript:triggerEvent('" + bean.getAction() + "','" + json + "')");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from API 11. They resume and pause the page's timers
        // and work along with the activity.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is set to null here, and onKeyDown checks for null before using the WebView.
        mWebView = null;
        // Ending the subscription stops later RxBus menu events from starting activities or
        // calling into this activity's WebView.
        if (operationSub != null) {
            operationSub.unsubscribe();
        }
        super.onDestroy();

    }

    @NonNull
    @Override
    public WebviewPresenter createPresenter() {
        return new WebviewPresenter(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕獲返回鍵
        if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // 處理網頁內的返回事件
            mWebView.goBack();
            // The back key steps back in the page's history when there is any; otherwise the
            // activity handles it as usual.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the white toolbar's views and the post button, told apart by
        // view id.
        int id = v.getId();
        if (id == R.id.loopin_ib_back) {
            finish();
        } else if (id == R.id.loopin_iv_to_post) {
            //到發帖頁面
            Intent ip = new Intent(mContext, PublishPostActivity.class);
            // These extras are the values the page sent with NEW_POST_BUTTON. An OK result from
            // this screen comes back to the page as NEW_POST.
            ip.putExtra("titleStr", mContext.getString(R.string.loopin_posted));
            ip.putExtra("groupId", postGroupId);
            ip.putExtra("gameId", postGameId);
            ip.putExtra("webPosition", webPosition);
            ip.putExtra("hasGroup", hasGroup);
            startActivityForResult(ip, SELECT_POSTED);
        } else if (id == R.id.loopin_ib_toolbar) {
            NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.addItems(menuList);
            normalDialog.show();
        } else if (id == R.id.loopin_btn_toolbar) {
            getPresenter().followGame();
        }
    }

//region Override Method

    @Override
    public void onPostCommentSuccess(PostComment comment) {
        // Clears the input and sends the server's comment as JSON to the page as NEW_COMMENT. The
        // comment bar itself stays open.
        Loopin.getInstance().hideProgressDialog();
        loopinEdtComment.setText("");
        Gson gson = new Gson();
        String gsonStr = gson.toJson(comment);
        LLogger.i("onPostCommentSuccess: " + gsonStr);
        String actionStr = "NEW_COMMENT";
        mWebView.loadUrl("javascript:triggerEvent('" + actionStr + "','" + gsonStr + "')");
    }

    @Override
    public void followGameSuccess() {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_follow_user_tips);
        // Hides the follow button on both bars and posts "gameInfoReload" on the RxBus for other
        // listeners.
        if (loopinBtnTransToolbar.getVisibility() == View.VISIBLE) {
            loopinBtnTransToolbar.setVisibility(View.GONE);
        }
        if (btnTool.getVisibility() == View.VISIBLE) {
            btnTool.setVisibility(View.GONE);
        }
        RxBus.getInstance().post("gameInfoReload");
        JSONObject object = new JSONObject();
        try {
            // With gameItemId "42", the page receives FOLLOW_GAME with {"game_id":"42"}. org.json
            // drops a key whose value is null, so a null id gives {}.
            object.put("game_id", gameItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String gsonStr = object.toString();
        String actionStr = "FOLLOW_GAME";
        mWebView.loadUrl("javascript:triggerEvent('" + actionStr + "','" + gsonStr + "')");
    }

    @Override
    public void bindFBSuccess() {
        // Finishes the activity once the Facebook bind succeeds.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_bind_fb_success);
        finish();
    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser loopinUser) {

    }

    @Override
    public Map<String, String> getCommentParams() {
        // The sid is added only while a user is stored. The other values are whatever the last
        // POST_COMMENT request set, together with the text in the input.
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
        // The game id is the one set from the launch extras or from the last FOLLOW_GAME component
        // request.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        params.put(UrlBuilder.gameId, gameItemId);
        return params;
    }

    @Override
    public void onRequestStart() {
        // The progress dialog shown here is hidden again by each success callback and by
        // onRequestError.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }


    /**
     * An inner class, so its methods read and write the activity's fields. WebView calls them on
     * its own thread, which is why they reach the UI only through mHandler, runOnUiThread or
     * mWebView.post.
     */
    public class JsInteration {
        private Context mContext;

        public JsInteration(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void fbAccessToken(String token) {
            // Tokens from pages outside the kit's bundle are ignored. Otherwise isBindFB decides
            // between binding the account and logging in.
            if (!ownPage) {
                return;
            }
            if (isBindFB) {
                getPresenter().bindFB(mContext, token);
            } else {
                getPresenter().facebookLogin(mContext, token);
            }
        }

        @JavascriptInterface
        public void nhantienBankReturn(String code, String message) {
        }

        @JavascriptInterface
        public void codaPayReturn(String code, String message) {
            // Only logs the two values it receives.
            LLogger.i("coda: " + code + "," + message);
        }

        @JavascriptInterface
        public void facebookAuthFailure(String resp) {
        }

        @JavascriptInterface
        public String returnGameId() {
            // Returns the current game id. Unlike getSession, this method is not limited to kit
            // pages.
            return gameItemId;
        }

        @JavascriptInterface
        public String getSession() {
            Gson gson = new Gson();
            String gsonStr = "";
            // Returns the stored user as JSON, or "" when no user is stored or the page is not a
            // kit page.
            if (ownPage && UserDao.getInstance().getUser() != null) {
                gsonStr = gson.toJson(UserDao.getInstance().getUser());
            }
            return gsonStr;
        }

        @JavascriptInterface
        public String getContext() {
            LLogger.i("getContext: " + gameItemId + "," + groupId+","+htmlContext+","+topicId);

            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            // When htmlContext is empty, the method returns a JSON object holding only the ids
            // that are set. For example, gameId "5", an empty groupId and topicId "9" give an
            // object with gameId 5 and topicId 9. When htmlContext is set, that string is returned
            // as it is.
            if (!TextUtils.isEmpty(gameItemId)) {
                map.put("gameId", gameItemId);
            }
            if (!TextUtils.isEmpty(groupId)) {
                map.put("groupId", groupId);
            }
            String contextInfo;
            if (!TextUtils.isEmpty(htmlContext)) {
                map.put("context", htmlContext);
                contextInfo = htmlContext;
            } else {
                if (!TextUtils.isEmpty(topicId)) {
                    map.put("topicId", topicId);
                }
                LLogger.i("contextInfo : " + gson.toJson(map));
                contextInfo = gson.toJson(map);
            }
            return contextInfo;
        }

        @JavascriptInterface
        public void reloadPage() {
            LLogger.i("currentUrl---------------: " + currentUrl);
            // The hide message and the reload are both queued for the main thread: the components
            // are cleared first, then the current bundle page is read again and loaded, because
            // WebView methods must run on the UI thread.
            mHandler.sendEmptyMessage(MSG_HIDE_COMPONENTS);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(currentUrl), "text/html", "UTF-8", Constant.bundleUrl(mContext));
                }
            });
        }

        @JavascriptInterface
        public String encryptionWebRequestWithParamas(String api, String json, String method) {
            LLogger.i("JS: " + api + "," + method + "," + json);
            // Returns "" for pages outside the kit. Otherwise json must be a flat object of string
            // values, which UrlBuilder turns into request parameters for the api and method, and
            // which are returned as JSON.
            if (!ownPage) {
                return "";
            }
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            return gson.toJson(UrlBuilder.getInstance().getParams(map, api, method));
        }

        @JavascriptInterface
        public String getLang() {
            // Language and country joined by an underscore, such as "en_US". A locale with no
            // country gives "en_".
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        }

        @JavascriptInterface
        public void logout() {
            LLogger.i("h5 logout");
            // Finishes the activities tracked by TaskMgt, opens the login screen in a new task,
            // and then finishes this activity.
            TaskMgt.getInstance().finishAll();
            Intent i = new Intent(mContext, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
            mContext.startActivity(i);
            finish();
        }

        @JavascriptInterface
        public void showMenu(String params) {
            LLogger.i("JS: " + params);

            Gson gson = new Gson();
            // params must be a JSON array of objects that each have both an "action" and a
            // "context" key. Each pair becomes one MenuBean, in order.
            List<Map> mapList = gson
                    .fromJson(params, new TypeToken<List<Map>>() {
                    }.getType());
            final List<MenuBean> menuBeenList = new ArrayList<MenuBean>();
            for (Map m : mapList) {
                MenuBean mb = new MenuBean();
                mb.setAction(m.get("action").toString());
                mb.setContext(m.get("context").toString());
                menuBeenList.add(mb);
            }
            if (!menuBeenList.isEmpty()) {
                LLogger.i("menu bean: " + menuBeenList.get(0).getContext());
            }
            // The bridge runs on its own thread; the dialog is made and shown on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NormalDialog normalDialog = new NormalDialog(mContext);
                    normalDialog.addItems(menuBeenList);
                    normalDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void showInfo(String message) {
            // A toast must be shown on the main thread, so the text goes through MSG_SHOW_INFO.
            Message msg = new Message();
            msg.what = MSG_SHOW_INFO;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void redirect(String url,String title,String context) {
            LLogger.i("h5 title: " + title+","+url+","+context);
            // Opens a new instance of this activity rather than navigating in place. The url is
            // passed as resultUrl, so it is read from the bundle, and the new page gets context
            // back through getContext.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("resultUrl", url);
            intent.putExtra("htmlContext", context);
            intent.putExtra("titleStr", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void loadComponent(String action, String context) {
            Gson gson = new Gson();
            LLogger.i("component: " + context + "," + action);
            // Sets isShowPost and the post extras directly on the bridge thread, then lets the
            // handler show the button. RIGHT_TOP_MENU and NAVI_TRANSPARENT are delayed 250 ms, and
            // an unknown action does nothing.
            if (action.equals("NEW_POST_BUTTON")) {
                isShowPost = true;
                mHandler.sendEmptyMessage(MSG_SHOW_POST_BUTTON);
                WebPosted webPosted = gson.fromJson(context, WebPosted.class);
                webPosition = webPosted.getPosition();
                postGroupId = webPosted.getGroup_id();
                postGameId = webPosted.getGame_id();
                hasGroup = webPosted.getHas_group();
            } else if (action.equals("RIGHT_TOP_MENU")) {
                WebTopMenu webTopMenu = gson.fromJson(context, WebTopMenu.class);
                Message msg = new Message();
                msg.what = MSG_SHOW_TOP_MENU;
                msg.obj = webTopMenu;
                mHandler.sendMessageDelayed(msg, 250);
            } else if (action.equals("FOLLOW_GAME")) {
                WebFollowGame webFollowGame = gson.fromJson(context, WebFollowGame.class);
                Message msg = new Message();
                msg.what = MSG_SHOW_GAME_FOLLOW;
                msg.obj = webFollowGame;
                mHandler.sendMessage(msg);
            } else if (action.equals("NAVI_TRANSPARENT")) {
                WebToolbar webToolbar = gson.fromJson(context, WebToolbar.class);
                Message msg = new Message();
                msg.what = MSG_SHOW_TRANS_TITLE;
                msg.obj = webToolbar;
                mHandler.sendMessageDelayed(msg, 250);
            } else if (action.equals("POST_COMMENT")) {
                WebPostComment postComment = gson.fromJson(context, WebPostComment.class);
                Message msg = new Message();
                msg.what = MSG_SHOW_COMMENT;
                msg.obj = postComment;
                mHandler.sendMessage(msg);
            } else if (action.equals("NEW_NOTICE")) {
                WebNotice webNotice = gson.fromJson(context, WebNotice.class);
                Message msg = new Message();
                msg.what = MSG_SHOW_NOTICE;
                msg.obj = webNotice;
                mHandler.sendMessage(msg);
            }
        }

        @JavascriptInterface
        public void share(String url) {
            LLogger.i("share url: " + url);
            // Opens the system share chooser with the url as plain text.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.loopin_share_chose)));
        }

        @JavascriptInterface
        public void setPageProps(String pageProps) {
            Gson gson = new Gson();
            WebPageProps props = gson.fromJson(pageProps, WebPageProps.class);
            // An empty title sends no message, so the toolbar keeps the title it already has.
            if (!TextUtils.isEmpty(props.getTitle())) {
                Message msg = new Message();
                msg.what = MSG_SET_TITLE;
                msg.obj = props;
                mHandler.sendMessage(msg);
            }
        }
    }

}
