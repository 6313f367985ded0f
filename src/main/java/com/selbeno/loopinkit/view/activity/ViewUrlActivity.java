/*
 * Shows a web page from the "resultUrl" extra and turns what that page reports into SDK events.
 * The WebView runs JavaScript and exposes JsInteration as "jsObject". Through it a page can pass a
 * Facebook access token, which goes to FacebookPresenter, or a pay status, which becomes a
 * PayResult carrying the extras' amount and currency and is posted on RxBus. The client also
 * catches navigations to a "webpay/notification" URL and reads the pay result from its query. A
 * successful Facebook login comes back in loginOrRegisterSuccess, which records AppsFlyer events,
 * asks TaskMgt to finish LoginActivity, and closes this screen.
 */
package com.selbeno.loopinkit.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.FacebookPresenter;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.MWebChromeClient;
import com.selbeno.loopinkit.utils.MWebView;
import com.selbeno.loopinkit.utils.MWebViewClient;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;

import java.util.HashMap;
import java.util.Map;

public class ViewUrlActivity extends BaseActivity implements ILoginOrRegView<LoopinUser>, View.OnClickListener {
    private FacebookPresenter facebookPresenter;
    public MWebView mWebView;

    private Context mContext;
    private String url;
    private String amount;
    private String currency;

    public ImageButton ibBack;

    /**
     * Whether the page shown is one of the SDK server's (the loopinkit.server setting); only such
     * a page may hand the bridge a Facebook token or a pay result. Set as each page starts; the
     * bridge reads it on its own thread.
     */
    private volatile boolean ownPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        int layoutId = mContext.getResources().getIdentifier("loopin_activity_webview", "layout", mContext.getPackageName());
        setContentView(layoutId);
        url = getIntent().getStringExtra("resultUrl");
        amount = getIntent().getStringExtra("amount");
        currency = getIntent().getStringExtra("currency");
        int webViewId = mContext.getResources().getIdentifier("loopin_webView", "id", mContext.getPackageName());
        mWebView = (MWebView) findViewById(webViewId);
        int ibBackId = mContext.getResources().getIdentifier("loopin_webview_btn_return", "id", mContext.getPackageName());
        ibBack = (ImageButton) findViewById(ibBackId);
        ibBack.setOnClickListener(this);


        getIntentData();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void getIntentData() {

        facebookPresenter = new FacebookPresenter(this);
        mWebView.setContext(mContext);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Page scripts reach the JsInteration methods marked @JavascriptInterface through the name
        // jsObject.
        mWebView.addJavascriptInterface(new JsInteration(mContext), "jsObject");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        settings.setUseWideViewPort(true);

        mWebView.setWebChromeClient(new MWebChromeClient());
        mWebView.setWebViewClient(new MWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // isDestroyed exists only from API 17, so on older devices this client never shows
                // or hides the dialog.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed()) {
                        Loopin.getInstance().hideProgressDialog();
                    }
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set first on each page change, so bridge calls from the new page are judged by
                // its own URL.
                ownPage = isServerPage(url);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed()) {
                        Loopin.getInstance().showProgressDialog(mContext, false, "");
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("wjn", "OverrideUrl url: " + url);
                // For example, a URL ending in ?code=200&msg=ok gives result 0 and msg "ok" after
                // Utils.decodeString; a missing or different code gives -1. The screen then closes
                // either way.
                if (url.contains("webpay/notification")) {
                    int result;
                    // Everything after the first "?", up to any next "?", is parsed as the query.
                    Map<String, String> interMap = UrlBuilder.getUrlParams(url.split("[?]")[1]);
                    String msg = Utils.decodeString(interMap.get("msg"));
                    if (interMap.containsKey("code") && interMap.get("code") != null && Integer.parseInt(interMap.get("code")) == 200) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                    webPayResult(result, msg);
                    ToastUtil.getInstance(mContext).showToast(msg);
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        if (!TextUtils.isEmpty(url)) {
            // Set here as well so the flag is already right before the first onPageStarted fires.
            ownPage = isServerPage(url);
            mWebView.loadUrl(url);
        }

    }

    private static boolean isServerPage(String url) {
        // The server base comes from the loopinkit.server system property, with a built-in host
        // when it is unset; a null URL is never a server page.
        return url != null && UrlBuilder.isServerPage(url, System.getProperty("loopinkit.server", "https://api.sdkhost.example"));
    }

    private void webPayResult(int code, String msg) {
        // Status -1 keeps the screen open, and every other code, 0 included, closes it; the
        // PayResult is posted on RxBus in both cases.
        if (code != -1) {
            finish();
        }
        PayResult payResult = new PayResult(code, msg, amount, currency);
        RxBus.getInstance().post(payResult);
    }

    @Override
    protected void onDestroy() {
        // Cleared so that onKeyDown, which tests for null, stops using the view after destruction.
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Only pairs that split on "=" into exactly two parts are kept: for "p?a=1&b&c=x=y", only a=1
     * survives. An empty or null string gives an empty map.
     */
    public Map<String, String> getUrlParams(String ext) {
        Map<String, String> params = new HashMap<>();
        if (!"".equals(ext) && ext != null) {
            String[] params_string = ext.split("[?]");
            String[] params_kv = params_string[1].split("&");
            for (int i = 0; i < params_kv.length; i++) {
                String[] temp = params_kv[i].split("=");
                if (temp.length == 2) {
                    params.put(temp[0], temp[1]);

                }
            }
        }

        return params;
    }

    /**
     * fb 登录，注册成功后 上报 af 分析数据
     */
    private void appsflyerFacebookRegister() {
        Map<String, Object> eventValues = new HashMap<>();
        // The same map goes with both events, tagging each with FB_Reg as the registration method.
        eventValues.put("af_registration_method", "FB_Reg");

        AppsFlyerLib.getInstance().trackEvent(mContext, "FB_Reg", eventValues);

        AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValues);
    }

    /**
     * fb 登录，注册成功后 上报 af本地分析数据
     */
    private void appsflyerLogin(String uid) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content_id", uid);
        eventValues.put("af_content_type", "in_app_login");

        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValues);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and leaves the activity only when there is no history
        // left.
        if ((mWebView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();   //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser info) {
        int facebookLoginId = mContext.getResources().getIdentifier("facebook_login_success", "string", mContext.getPackageName());
        ToastUtil.getInstance(mContext).showToast(facebookLoginId);
        // Asks TaskMgt to finish "LoginActivity" as well, before the analytics are recorded.
        TaskMgt.getInstance().finish("LoginActivity");
        // The registration events go out only on a first login; the login event goes out on every
        // success.
        if (info.isFirst_login()) {
            appsflyerFacebookRegister();
        }
        appsflyerLogin(info.getUser().getUid() + "");
        finish();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestError(Throwable error) {

    }

    @Override
    public String getUserAccount() {
        // No account or password is typed on this screen; the Facebook path sends a token instead.
        return null;
    }

    @Override
    public String getUserPwd() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other clicked view is ignored.
        if (id == ResourceUtils.getId(mContext,"loopin_webview_btn_return")) {
            finish();

        }
    }


    public class JsInteration {
        private Context mContext;

        public JsInteration(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void facebookAuthFailure(String data) {
        }

        @JavascriptInterface
        public void fbAccessToken(String accessToken) {
            // The token is passed on only while ownPage holds and after getIntentData has created
            // the presenter.
            if (ownPage && facebookPresenter != null) {
                facebookPresenter.facebookLogin(mContext, accessToken);
            }
        }

        @JavascriptInterface
        public void nhantienBankReturn(String status, String msg) {
            if (ownPage) {
                // status must be a decimal integer such as "0" or "-1"; other text makes
                // Integer.parseInt throw.
                webPayResult(Integer.parseInt(status), msg);
            }
        }

        @JavascriptInterface
        public void codaPayReturn(String status, String msg) {
            // Logged before the ownPage check, so calls from any page appear in the log.
            LLogger.i("coda: " + status + "," + msg);
            if (ownPage) {
                webPayResult(Integer.parseInt(status), msg);
            }
        }
    }


}
