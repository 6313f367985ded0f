/*
 * Hosts a WebView that shows either a remote page (normalUrl) or an HTML file read from the app's
 * local bundle directory (indexUrl), and connects that page's JavaScript to native screens and
 * controls. The page calls the JsInteration methods exposed as "jsObject" on a bridge thread; most
 * of them parse JSON with Gson and post a Message to mHandler, which changes toolbars, the comment
 * bar, the post button and titles on the thread it is bound to. Native events go back to the page
 * as javascript:triggerEvent(action, json) calls, coming from RxBus menu events, successful
 * comments and finished child activities. ownPage decides whether the bridge hands out the user
 * session and signed request parameters. isTopHide records whether a top bar is attached to llWeb,
 * and the comment target fields set by one message are later read by getCommentParams. Arguments
 * must be read in onCreate before onCreateView builds the views, and initView must run before the
 * other init methods.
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

public class BaseWebFragment extends BaseFragment implements IWebView {
    /**
     * Request codes for startActivityForResult. onActivityResult turns each RESULT_OK into a page
     * event: 1001 gives NEW_POST, 1002 gives NEW_NOTICE, and 1003 gives EXIT_GROUP carrying the
     * groupId extra that comes back.
     */
    private static final int SELECT_POSTED = 1001;
    private static final int SELECT_NOTICE = 1002;
    private static final int SELECT_GUILD_SETTING = 1003;

    /**
     * Message.what codes for mHandler. Bridge methods do not run on the main thread, so they post
     * one of these codes and handleMessage applies the view change; each code has its own case
     * there.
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
    private static final int MSG_SET_TITLE = 110;

    private Context mContext;
    /**
     * normalUrl is loaded directly, and indexUrl is a path relative to Constant.bundlePath.
     * initWebView uses normalUrl when it is non-empty, otherwise it reads the indexUrl file.
     */
    private String normalUrl;
    private String indexUrl;
    /**
     * Comes from the arguments and is returned to the page by returnGameId and getContext. A
     * FOLLOW_GAME component replaces it with the page's game_id.
     */
    private String gameItemId = "";
    private String groupId = "";
    /**
     * topicId and the two comment targets are filled by the POST_COMMENT component
     * (MSG_SHOW_COMMENT). Until then they are null, and getCommentParams sends them as they are.
     */
    private String topicId;
    private String commentToUser;
    private String commentToComment;
    /**
     * Filled from the NEW_POST_BUTTON component's JSON and passed as extras to PublishPostActivity
     * when the post button is tapped.
     */
    private String webPosition;
    private String postGroupId;
    private String postGameId;
    private String hasGroup;
    private String titleStr = "";
    /**
     * Becomes true once the page asks for the post button. After that, addToolbar and
     * removeToolbar show and hide ivToPost together with the top bar; before it, they leave the
     * button alone.
     */
    private boolean isShowPost;
    /**
     * True while neither top bar is attached to llWeb, which is the case at start because
     * onCreateView attaches none. The handler checks it before adding or removing a bar, since
     * adding a view that already has a parent throws IllegalStateException.
     */
    private boolean isTopHide = true;
    /**
     * "1" makes the comment bar hide when the soft keyboard closes; any other value keeps the bar.
     * It is set from the POST_COMMENT JSON.
     */
    String hideAsKeyboard = "";
    /**
     * Whether the page shown is one of the kit's own (Constant.isKitPage); only such a page gets
     * the session or signed parameters through the bridge. Set as each page starts; the bridge
     * reads it on its own thread.
     */
    private volatile boolean ownPage = true;

    public WebView mWebView;
    private View view;
    View titleBarView;
    private String htmlContext;
    private String currentUrl;
    View toolbarView;
    LinearLayout llWeb;
    TextView tvTitleGuild;
    TextView tvTitleGame;
    ImageButton ibSetting;
    ImageButton ibBack;
    public ImageView ivToPost;
    /**
     * Assigned at the end of initView. The overlay touch listener and the delayed showSoftInput in
     * MSG_SHOW_COMMENT both read it.
     */
    InputMethodManager imm;

    Button btnTool;
    /**
     * Both subscriptions are kept only so onDestroyView can end them.
     */
    private Subscription operationSub;
    private Subscription msgAlertSub;
    private WebviewPresenter webviewPresenter;

    SharedPreferences sp;

    //统一集合保存要显示的menu
    List<MenuBean> menuList = new ArrayList<>();

    /**
     * The post button's slide animation. MSG_SHOW_POST_BUTTON plays it forward, and removeToolbar
     * sets reverse mode and a ReverseInterpolator on the same instance before playing it.
     */
    Animation translateAnim;

    RelativeLayout rlTransToolBar;
    //透明标题栏
    Button loopinBtnTransToolbar;
    ImageButton loopinIbTransToolbar;
    ImageButton loopinIbTransBack;//透明标题栏返回
    RelativeLayout rlComment;
    EditText loopinEdtComment;
    Button loopinBtnSendComment;
    AutoRelativeLayout loopinRlCommentInput;

    /**
     * No deferred loading: the page is loaded as soon as initWebView runs in onCreateView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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

        // Inflated with no parent; the fragment framework attaches the returned view to the
        // container.
        view = LayoutInflater.from(mContext).inflate(R.layout.loopin_fragment_web, null);
        initView(view);
        initWebView();
        initToolbar();
        initGameTitleBar();
        webviewPresenter = new WebviewPresenter(this);
        webviewPresenter.followGame();
        return view;
    }

    /**
     * Finds the views, wires the post button and the comment send button, links keyboard
     * visibility to the comment bar, and gets the InputMethodManager.
     */
    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.loopin_webView);
        ivToPost = (ImageView) view.findViewById(R.id.loopin_iv_to_post);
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

        // Opens the post editor with the fields from the last NEW_POST_BUTTON component. A
        // RESULT_OK under SELECT_POSTED later sends NEW_POST to the page.
        ivToPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Text longer than 1000 characters only shows a toast and empty text does nothing.
                // Anything else makes the presenter post, and it reads the text back through
                // getCommentParams.
                if (loopinEdtComment.getText().toString().length() > 1000) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_comments_too_long);
                } else if (!TextUtils.isEmpty(loopinEdtComment.getText().toString())) {
                    webviewPresenter.postComment();
                }
            }
        });

        // Watches llWeb for the keyboard. On open, the input overlay shows only if the comment bar
        // is visible. On close, the overlay always hides, and the comment bar also hides when
        // hideAsKeyboard is "1".
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.loopin_ll_web));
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

                if (hideAsKeyboard.equals("1")) {
                    if (rlComment.getVisibility() == View.VISIBLE) {
                        rlComment.setVisibility(View.GONE);
                    }
                }
                loopinRlCommentInput.setVisibility(View.GONE);
            }
        });

        // On ACTION_DOWN the overlay hides the keyboard of the focused view. It returns true for
        // every event, so touches on the overlay never reach the page below. imm is set a few
        // lines later, before any touch can arrive.
        loopinRlCommentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity()
                                        .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return true;
            }
        });

        imm = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Builds the plain top bar. It is not attached here; addToolbar puts it at the top of llWeb
     * for pages whose indexUrl has no "index.html".
     */
    private void initToolbar() {
        toolbarView = LayoutInflater.from(mContext).inflate(R.layout.loopin_toolbar, null);
        btnTool = (Button) toolbarView.findViewById(R.id.loopin_btn_toolbar);
        ibBack = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_back);
        ibBack.setBackgroundResource(R.drawable.loopin_back1);
        ibSetting = (ImageButton) toolbarView.findViewById(R.id.loopin_ib_toolbar);
        tvTitleGuild = (TextView) toolbarView.findViewById(R.id.loopin_tv_toolbar_title);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Shows the items from the latest RIGHT_TOP_MENU. A NEW_NOTICE component can replace this
        // listener with one that opens the notice screen.
        ibSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalDialog normalDialog = new NormalDialog(mContext);
                normalDialog.addItems(menuList);
                normalDialog.show();
            }
        });
        btnTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (!TextUtils.isEmpty(titleStr)) {
            tvTitleGuild.setText(titleStr);
        }

    }

    /**
     * Builds the game title bar, used for "index.html" pages. llWeb is passed only for layout
     * params (attachToRoot false), and addToolbar attaches the bar later. Its back button also
     * finishes the activity.
     */
    private void initGameTitleBar() {
        sp = mContext.getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
        titleBarView = LayoutInflater.from(mContext).inflate(R.layout.loopin_titlebar_game, llWeb, false);
        ibBack = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_back);
        tvTitleGame = (TextView) titleBarView.findViewById(R.id.loopin_tv_toolbar_title);
        ImageButton ibShare = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_share);
        ImageButton ibMsg = (ImageButton) titleBarView.findViewById(R.id.loopin_ib_toolbar_msg);
        final ImageView ivMsgAlert = (ImageView) titleBarView.findViewById(R.id.loopin_iv_msg_alert);
        // A "newMsg" string on the bus shows the unread dot, and tapping the message button hides
        // it again. Errors on the stream are ignored.
        msgAlertSub = RxBus.getInstance().toObservable(String.class).subscribe(new Action1<String>() {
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
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a WebViewActivity showing the download URL string resource.
                openApplicationMarket("com.nornelin.ico");
            }
        });

        // NEW_TASK is set because the Intent is built on mContext; the start itself goes through
        // the fragment.
        ibMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMsgAlert.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, MsgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseWebFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * JavaScript has to be enabled for both the jsObject bridge and the javascript:triggerEvent
     * calls. File access allows the locally bundled pages.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 是否启用js
        settings.setJavaScriptEnabled(true);
        // 是否启用dom存储API
        settings.setDomStorageEnabled(true);
        // 是否开启了数据库
        settings.setDatabaseEnabled(true);
        // 使用宽视口
        settings.setUseWideViewPort(true);
        // 窄列布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Exposes JsInteration to the page as window.jsObject. Android runs these methods on a
        // WebView background thread, not the main thread.
        mWebView.addJavascriptInterface(new JsInteration(mContext), "jsObject");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LLogger.i("onPageFinished: ");
                // History is cleared after every page, so the WebView has no earlier entries to go
                // back to.
                view.clearHistory();

                // Activity.isDestroyed exists only from API 17, and the check requires API 18 or
                // higher. On API 17 and lower the progress dialog is therefore never shown or
                // hidden by this client.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) mContext).isDestroyed()) {
                    Loopin.getInstance().hideProgressDialog();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed at the start of every navigation, so the bridge's gating follows the
                // page now shown. For example, following a link to an outside site sets it to
                // false, and from then on getSession and encryptionWebRequestWithParamas return
                // "".
                ownPage = Constant.isKitPage(mContext, url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) mContext).isDestroyed()) {
                    Loopin.getInstance().showProgressDialog(mContext, true, "");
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
                Log.i("WebFragment", "OverrideUrl url: " + url);
                //如果访问到paramida，通过intent访问到loopin的活动
                boolean isOK = false;
                // URLs with this prefix are given to the system as ACTION_VIEW in a new task, and
                // returning true keeps the WebView from loading them. All other URLs are decided
                // by MWebViewClient.
                if (url.startsWith("paramidasdk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isOK = true;
                } else {
                    isOK = super.shouldOverrideUrlLoading(view, url);
                }
                return isOK;
            }
        });


        // For a remote page, ownPage is set before loadUrl so it is already correct on the first
        // load, and the top bar is added 500 ms later through mHandler. A local page is read from
        // the bundle and loaded with bundleUrl as its base, so its relative links resolve inside
        // the bundle.
        if (!TextUtils.isEmpty(normalUrl)) {
            ownPage = Constant.isKitPage(mContext, normalUrl);
            mWebView.loadUrl(normalUrl);
            mHandler.sendEmptyMessageDelayed(MSG_NORMAL_ADD_TOOLBAR, 500);
        } else {
            mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(indexUrl),
                    "text/html", "UTF-8", Constant.bundleUrl(mContext));
        }


        // Each of the four handled actions parses the bean's context JSON into its own class and
        // serializes it again, so only that class's fields reach the page. The result is passed to
        // triggerEvent(action, json) inside single quotes, and any other action is ignored.
        operationSub = RxBus.getInstance().toObservable(MenuBean.class).subscribe(new Action1<MenuBean>() {
            @Override
            public void call(MenuBean menuBean) {
                Gson gson = new Gson();
                if (menuBean.getAction().equals("DEL_POST")) {
                    MenuDelete menuDelete = gson.fromJson(menuBean.getContext(), MenuDelete.class);
                    String json = gson.toJson(menuDelete);
                    LLogger.i("triggerEvent: " + json);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");
                } else if (menuBean.getAction().equals("FOLLOW_USER")) {
                    WebFollowUser webFollowUser = gson.fromJson(menuBean.getContext(), WebFollowUser.class);
                    String json = gson.toJson(webFollowUser);
                    LLogger.i("triggerEvent: " + json);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");
                } else if (menuBean.getAction().equals("FIX_TOP")) {
                    MenuStick menuStick = gson.fromJson(menuBean.getContext(), MenuStick.class);
                    String json = gson.toJson(menuStick);
                    LLogger.i("triggerEvent: " + json);
                    mWebView.loadUrl("javascript:triggerEvent('" + menuBean.getAction() + "','" + json + "')");
                } else if (menuBean.getAction().equals("UNFIX_TOP")) {
                    MenuReport menuReport = gson.fromJson(menuBean.getContext(), MenuReport.class);
                    String json = gson.toJson(menuReport);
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
     * Opens the download page in a new WebViewActivity; packageName is not read.
     */
    private void openApplicationMarket(String packageName) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("normalUrl", mContext.getString(R.string.loopin_download_url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Puts the game title bar at index 0, above the web view, when indexUrl contains "index.html",
     * and the plain toolbar otherwise. Callers check isTopHide first because the bar must not
     * already have a parent. The post button comes back only if the page asked for it.
     */
    private void addToolbar() {
        if (indexUrl.contains("index.html")) {
            llWeb.addView(titleBarView, 0);
        } else {
            llWeb.addView(toolbarView, 0);
        }
        isTopHide = false;
        if (isShowPost && ivToPost.getVisibility() == View.GONE) {
            ivToPost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of addToolbar: detaches the same bar that addToolbar would attach, then hides the
     * post button by running the shared animation reversed.
     */
    private void removeToolbar() {
        if (indexUrl.contains("index.html")) {
            llWeb.removeView(titleBarView);
        } else {
            llWeb.removeView(toolbarView);
        }

        isTopHide = true;
        if (isShowPost && ivToPost.getVisibility() == View.VISIBLE) {
            LLogger.i("ivToPost remove");
            translateAnim.setRepeatMode(Animation.REVERSE);
            translateAnim.setInterpolator(new ReverseInterpolator());
            ivToPost.setVisibility(View.GONE);
            ivToPost.startAnimation(translateAnim);
        }
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestError(Throwable e) {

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
    public void onPostCommentSuccess(PostComment postComment) {
        Loopin.getInstance().hideProgressDialog();
        loopinEdtComment.setText("");
        String gsonStr = new Gson().toJson(postComment);
        mWebView.loadUrl("javascript:triggerEvent('NEW_COMMENT','" + gsonStr + "')");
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
    public void followGameSuccess() {

    }

    @Override
    public void bindFBSuccess() {

    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser loopinUser) {

    }

    @Override
    public void onDestroyView() {
        if (operationSub != null) {
            operationSub.unsubscribe();
        }

        if (msgAlertSub != null) {
            msgAlertSub.unsubscribe();
        }
        super.onDestroyView();
    }


    /**
     * Every method runs on the WebView's bridge thread. UI work goes through mHandler,
     * runOnUiThread or mWebView.post, and fields of the outer fragment are read and written
     * directly.
     */
    public class JsInteration {

        private Context mContext;

        public JsInteration(Context context) {
            this.mContext = context;
        }

        /**
         * Empty bridge hooks; calls from the page have no effect.
         */
        @JavascriptInterface
        public void fbAccessToken(String token) {

        }

        @JavascriptInterface
        public void nhantienBankReturn(String code, String message) {

        }

        @JavascriptInterface
        public void codaPayReturn(String code, String message) {
            LLogger.i("coda: " + code + "," + message);
        }

        @JavascriptInterface
        public void facebookAuthFailure(String resp) {

        }

        /**
         * Returns null when the argument was absent and no FOLLOW_GAME component has set it yet.
         */
        @JavascriptInterface
        public String returnGameId() {
            return gameItemId;
        }

        /**
         * Returns the current user as JSON only for an own page with a logged-in user; in every
         * other case it returns "".
         */
        @JavascriptInterface
        public String getSession() {
            Gson gson = new Gson();
            String userInfo = "";
            if (ownPage && UserDao.getInstance().getUser() != null) {
                userInfo = gson.toJson(UserDao.getInstance().getUser());
            }

            return userInfo;
        }

        @JavascriptInterface
        public String getContext() {
            LLogger.i("getContext: " + gameItemId + "," + groupId + "," + htmlContext + "," + topicId);
            Gson gson = new Gson();
            String s = "";
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(gameItemId)) {
                params.put("gameId", gameItemId);
            }
            if (!TextUtils.isEmpty(groupId)) {
                params.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(htmlContext)) {
                params.put("context", htmlContext);
                s = htmlContext;
            } else {
                if (!TextUtils.isEmpty(topicId)) {
                    params.put("topicId", topicId);
                }
                LLogger.i("contextInfo : " + gson.toJson(params));
                s = gson.toJson(params);
            }


            return s;
        }

        @JavascriptInterface
        public void reloadPage() {
            LLogger.i("currentUrl---------------: " + currentUrl);
            mHandler.sendEmptyMessage(MSG_HIDE_COMPONENTS);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), getHtmlData(currentUrl),
                            "text/html", "UTF-8", Constant.bundleUrl(mContext));
                }
            });
        }

        /**
         * 加密网络请求
         *
         * @param url    请求地址
         * @param params 请求参数
         * @param type   请求类型: post，get
         * @return
         */
        @JavascriptInterface
        public String encryptionWebRequestWithParamas(String url, String params, String type) {
            // Returns "" for any page that is not the kit's own. params must be a JSON object
            // whose values are strings; it is passed with url and type to UrlBuilder.getParams,
            // and the map that comes back is returned as JSON.
            LLogger.i("JS: " + url + "," + type + "," + params);
            if (!ownPage) {
                return "";
            }
            Gson gson = new Gson();
            Map infoMap = gson.fromJson(params, new TypeToken<Map<String, String>>() {
            }.getType());
            Map newParams = UrlBuilder.getInstance().getParams(infoMap, url, type);
            return gson.toJson(newParams);
        }

        @JavascriptInterface
        public String getLang() {
            // Joins language and country, for example "en_US", or "en_" when the default locale
            // has no country.
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        }

        @JavascriptInterface
        public void logout() {
            LLogger.i("h5 logout");
            TaskMgt.getInstance().finishAll();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
            mContext.startActivity(intent);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !((Activity) mContext).isDestroyed()) {
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public void showMenu(String menuStr) {
            LLogger.i("JS: " + menuStr);
            Gson gson = new Gson();
            List<Map> list = gson.fromJson(menuStr, new TypeToken<List<Map>>() {
            }.getType());

            final List<MenuBean> mbs = new ArrayList<>();
            for (Map m : list) {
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
        public void showInfo(String context) {
            Message message = new Message();
            message.what = MSG_SHOW_INFO;
            message.obj = context;
            mHandler.sendMessage(message);
        }


        @JavascriptInterface
        public void redirect(String url, String title, String context) {
            LLogger.i("h5 title: " + title + "," + url + "," + context);
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("resultUrl", url);
            intent.putExtra("htmlContext", context);
            intent.putExtra("titleStr", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void loadComponent(String component, String context) {
            Gson gson = new Gson();
            LLogger.i("component: " + context + "," + component);
            if (component.equals("NEW_POST_BUTTON")) {
                isShowPost = true;
                mHandler.sendEmptyMessage(MSG_SHOW_POST_BUTTON);
                WebPosted webPosted = gson.fromJson(context, WebPosted.class);
                webPosition = webPosted.getPosition();
                postGroupId = webPosted.getGroup_id();
                postGameId = webPosted.getGame_id();
                hasGroup = webPosted.getHas_group();
            } else if (component.equals("RIGHT_TOP_MENU")) {
                WebTopMenu webTopMenu = gson.fromJson(context, WebTopMenu.class);
                Message message = new Message();
                message.what = MSG_SHOW_TOP_MENU;
                message.obj = webTopMenu;
                mHandler.sendMessageDelayed(message, 250);
            } else if (component.equals("FOLLOW_GAME")) {
                WebFollowGame webFollowGame = gson.fromJson(context, WebFollowGame.class);
                Message message = new Message();
                message.what = MSG_SHOW_GAME_FOLLOW;
                message.obj = webFollowGame;
                mHandler.sendMessage(message);
            } else if (component.equals("NAVI_TRANSPARENT")) {
                WebToolbar webToolbar = gson.fromJson(context, WebToolbar.class);
                Message message = new Message();
                message.what = MSG_SHOW_TRANS_TITLE;
                message.obj = webToolbar;
                mHandler.sendMessageDelayed(message, 250);
            } else if (component.equals("POST_COMMENT")) {
                WebPostComment webPostComment = gson.fromJson(context, WebPostComment.class);
                Message message = new Message();
                message.what = MSG_SHOW_COMMENT;
                message.obj = webPostComment;
                mHandler.sendMessage(message);
            } else if (component.equals("NEW_NOTICE")) {
                WebNotice webNotice = gson.fromJson(context, WebNotice.class);
                Message message = new Message();
                message.what = MSG_SHOW_NOTICE;
                message.obj = webNotice;
                mHandler.sendMessage(message);
            }
        }


        @JavascriptInterface
        public void share(String urlRes) {
            LLogger.i("share url: " + urlRes);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, urlRes);
            startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.loopin_share_chose)));
        }

        @JavascriptInterface
        public void setPageProps(String object) {
            Gson gson = new Gson();
            WebPageProps webPageProps = gson.fromJson(object, WebPageProps.class);
            if (!TextUtils.isEmpty(webPageProps.getTitle())) {
                Message message = new Message();
                message.what = MSG_SET_TITLE;
                message.obj = webPageProps;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, and every view change asked
     * for by the bridge passes through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_POST_BUTTON:
                    if (ivToPost.getVisibility() == View.GONE) {
                        ivToPost.setVisibility(View.VISIBLE);
                        ivToPost.startAnimation(translateAnim);
                    }
                    break;
                case MSG_SHOW_TOP_MENU:
                    // The list is cleared first, so the newest menu replaces the older one. The
                    // menu icon goes on the transparent bar if that bar is visible, otherwise on
                    // ibSetting.
                    menuList.clear();
                    if (rlTransToolBar.getVisibility() == View.VISIBLE) {
                        loopinIbTransToolbar.setVisibility(View.VISIBLE);
                    } else {
                        ibSetting.setVisibility(View.VISIBLE);
                    }
                    WebTopMenu webTopMenu = (WebTopMenu) msg.obj;
                    // Only GROUP_SHARE (which carries its url) and GROUP_SETTING (which carries
                    // its group_id) become menu entries. Items [GROUP_SHARE, OTHER, GROUP_SETTING]
                    // give two entries.
                    for (int i = 0; i < webTopMenu.getItems().size(); i++) {
                        LLogger.i("items: " + webTopMenu.getItems().get(i).getType() + ", "
                                + webTopMenu.getItems().get(i).getGroup_id());
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SHARE")) {
                            MenuBean menuBean = new MenuBean(webTopMenu.getItems().get(i).getType(),
                                    webTopMenu.getItems().get(i).getUrl());
                            menuList.add(menuBean);
                        }
                        if (webTopMenu.getItems().get(i).getType().equals("GROUP_SETTING")) {
                            MenuBean menuBean = new MenuBean(webTopMenu.getItems().get(i).getType(),
                                    webTopMenu.getItems().get(i).getGroup_id());
                            menuList.add(menuBean);
                        }
                    }
                    break;
                case MSG_SHOW_TRANS_TITLE:
                    WebToolbar webToolbar = (WebToolbar) msg.obj;


                    // Nothing happens when style is empty. When style is set, show must be
                    // non-null. Three cases act: show "1" with white attaches a bar if none is
                    // attached, show "1" with transparent shows the transparent bar, and show "0"
                    // with white detaches the bar. Every other pair is ignored, so "0" with
                    // transparent leaves the transparent bar showing.
                    if (!TextUtils.isEmpty(webToolbar.getStyle())) {

                        //显示 1 白色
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

                case MSG_SHOW_COMMENT:
                    // Makes the input focusable, records who the comment answers, and shows the
                    // bar. Focus and the keyboard are requested 300 ms later, giving the newly
                    // shown bar time to be laid out.
                    loopinEdtComment.setFocusable(true);
                    loopinEdtComment.setFocusableInTouchMode(true);
                    WebPostComment webPostComment = (WebPostComment) msg.obj;
                    topicId = webPostComment.getTopic();
                    commentToUser = webPostComment.getTo_user();
                    commentToComment = webPostComment.getTo_comment();

                    hideAsKeyboard = webPostComment.getHideAsKeyboard();

                    rlComment.setVisibility(View.VISIBLE);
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

                //加入游戏控制
                case MSG_SHOW_GAME_FOLLOW:
                    // An alpha of 150 out of 255 makes the button background partly see-through.
                    // gameItemId takes the page's game_id, so returnGameId and getContext report
                    // that id from then on.
                    loopinBtnTransToolbar.setVisibility(View.VISIBLE);
                    loopinBtnTransToolbar.getBackground().setAlpha(150);
                    loopinBtnTransToolbar.setText(mContext.getText(R.string.loopin_follow_game));
                    btnTool.setVisibility(View.VISIBLE);
                    btnTool.setText(mContext.getText(R.string.loopin_follow_game));
                    final WebFollowGame webFollowGame = (WebFollowGame) msg.obj;
                    gameItemId = webFollowGame.getGame_id();
                    break;
                case MSG_SHOW_INFO:
                    String info = (String) msg.obj;
                    ToastUtil.getInstance(mContext).showToast(info);
                    break;
                case MSG_SHOW_NOTICE:
                    // Acts only while ibSetting is hidden. It then becomes a notice button whose
                    // listener replaces the menu dialog listener; a RESULT_OK from the notice
                    // screen sends NEW_NOTICE.
                    final WebNotice webNotice = (WebNotice) msg.obj;
                    if (ibSetting.getVisibility() == View.GONE) {
                        ibSetting.setVisibility(View.VISIBLE);
                        ibSetting.setBackgroundResource(R.drawable.loopin_notices);
                        ibSetting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, GuildDescriptionActivity.class);
                                intent.putExtra("isNotice", true);
                                intent.putExtra("titleStr", mContext.getString(R.string.loopin_notice));
                                intent.putExtra("groupId", webNotice.getGuild_id());
                                startActivityForResult(intent, SELECT_NOTICE);
                            }
                        });
                    }
                    break;
                // Sent by reloadPage. It clears the transparent bar, the post button and any
                // attached top bar before the page is replaced.
                case MSG_HIDE_COMPONENTS:
                    rlTransToolBar.setVisibility(View.GONE);
                    ivToPost.setVisibility(View.GONE);
                    if (!isTopHide) {
                        removeToolbar();
                    }
                    break;
                // Posted 500 ms after a remote page starts loading in initWebView.
                case MSG_NORMAL_ADD_TOOLBAR:
                    addToolbar();
                    break;
                case MSG_SET_TITLE:
                    // The title is set on both bars, so it shows whichever bar is attached now or
                    // later.
                    WebPageProps webPageProps = (WebPageProps) msg.obj;
                    tvTitleGuild.setText(webPageProps.getTitle());
                    tvTitleGame.setText(webPageProps.getTitle());
                    break;
                // Loads the message's String as HTML, using the bundle URL as its base, the same
                // way local pages are loaded.
                case 111:
                    String data = (String) msg.obj;
                    mWebView.loadDataWithBaseURL(Constant.bundleUrl(mContext), data,
                            "text/html", "UTF-8", Constant.bundleUrl(mContext));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores url in currentUrl even when the file is missing, so reloadPage tries the same path
     * again. A present file is read in one go and decoded as UTF-8. A missing file or an
     * IOException gives "", which loads an empty page.
     */
    private String getHtmlData(String url) {
        currentUrl = url;
        String txtHtml = "";
        File file = new File(Constant.bundlePath(mContext) + url);
        if (file.exists()) { // 不存在抛FileNotFoundException
            try {
                FileInputStream inputStream = new FileInputStream(file);
                int buffersize = inputStream.available(); // 文件的总字节数
                byte[] buffer = new byte[buffersize]; // 一次读出来的字节
                inputStream.read(buffer);
                inputStream.close();
                txtHtml = new String(buffer, "UTF-8");
            } catch (IOException e) { // Catch exception if any
                LLogger.e("web:" + e.getMessage());
            }
        } else {
            txtHtml = "";
        }
        return txtHtml;
    }

    //触发事件
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Gson gson = new Gson();
        MenuBean menuBean = null;
        String json = "";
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
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
    }

}
