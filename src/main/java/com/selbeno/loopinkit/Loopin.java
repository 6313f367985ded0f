/*
 * Serves as the SDK's single entry point: init starts the account sync, reports startup, resends
 * stored purchase notices, subscribes to the RxBus for login and payment results, and starts
 * AppsFlyer and Facebook tracking. showLoginFragment, makePayment, makeWeb and openPayCenter store
 * the caller's listener in a field and then launch an activity or presenter; results come back
 * later through the bus subscriptions made in init, so init must run before them, and stopSDK ends
 * that delivery. makePayment, makeWeb and openPayCenter first check for a logged-in user from
 * UserDao and otherwise show a login-confirm toast. The Context saved by init is static and is
 * used by the later calls.
 */
package com.selbeno.loopinkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.interfaces.PayResultListener;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.DataReportPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.presenter.GetPayChannelPresenter;
import com.selbeno.loopinkit.presenter.ProductListPresenter;
import com.selbeno.loopinkit.presenter.QuickUpdatePresenter;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.CommodityActivity;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.interfaces.IProductView;
import com.selbeno.loopinkit.widget.LProgressDialog;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Lazily created singleton; callers reach it only through getInstance, since the constructor is
 * private.
 */
public class Loopin {
    /**
     * Static so getContext can return it without an instance; null until init assigns it.
     */
    private static Context mContext;
    /**
     * Set by makePayment or makeWeb; the pay subscription in init forwards each PayResult to it.
     */
    private PayCallback mPayCallback;
    /**
     * Created in init; showLoginFragment opens nothing while this is null, so calling it before
     * init has no effect.
     */
    QuickUpdatePresenter quickUpdatePresenter;
    /**
     * Kept so hideToshowSettingDialog can later show the dialog built by showSettingDialog.
     */
    private SettingsDialog settingDialog;
    private OnLoginListener mOnLoginListener;
    private PayResultListener mPayResultListener;
    /**
     * Both subscriptions come from init and are held so stopSDK can unsubscribe them.
     */
    private Subscription payRxSubscription;
    private Subscription loginRxSubscription;
    /**
     * At most one progress dialog is tracked; showProgressDialog dismisses the previous one before
     * replacing it.
     */
    protected LProgressDialog progressDialog;

    private Loopin(){}
    private static volatile Loopin defaultLoopin;
    /**
     * Double-checked locking: the volatile field plus the second read inside the lock make threads
     * racing on the first call get the same instance, and the local copy avoids a second volatile
     * read on the fast path.
     */
    public static Loopin getInstance(){
        Loopin loopin = defaultLoopin;
        if(loopin == null) {
            synchronized (Loopin.class) {
                loopin = defaultLoopin;
                if(loopin == null) {
                    loopin = new Loopin();
                    defaultLoopin = loopin;
                }
            }
        }
        return loopin;
    }


    /**
     * Expects an Activity, because initAF casts the context to one; the steps below also register
     * the bus subscriptions that every later login and payment result depends on.
     */
    public void init(Context context) {
        this.mContext = context;
        quickUpdatePresenter = new QuickUpdatePresenter(context);
        // showLoginFragment later checks this presenter's getIsUpdate before showing anything.
        quickUpdatePresenter.quickUpdate();

        quickUpdatePresenter.oldUserUpdate();

        DataReportPresenter reportPresenter = new DataReportPresenter();
        Map<String,String> params = new HashMap<>();
        // Reports a startup event under the point key system.initial.
        params.put(UrlBuilder.point, "system.initial");
        reportPresenter.reportPublic(params);


        // Resends each stored purchase record with its channel id, purchase data and an empty
        // third argument; skipped when the store returns null or an empty list.
        if(GPDao.getInstance(mContext).getInfos()!=null&&GPDao.getInstance(mContext).getInfos().size()>0){
            List<GPInfo> list = GPDao.getInstance(mContext).getInfos();
            GPPayPresenter payPresenter = new GPPayPresenter();
            for(int i=0;i<list.size();i++){
                GPInfo gpInfo = list.get(i);
                payPresenter.gpNotice(gpInfo.getChannelId(),gpInfo.getPurchase(),"");
            }
        }

        // Login results arrive as a plain Object: a String means success, an ApiException a
        // failure with its own status, any other Throwable a failure with code 101. Events that
        // arrive while no listener is set are dropped.
        loginRxSubscription = RxBus.getInstance().toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mOnLoginListener != null) {
                    if(o instanceof String) {
                        String result = (String) o;
                        mOnLoginListener.onLoginSuccess(result);
                        // After success, 1001 is posted to the same bus; this subscriber ignores
                        // it since an Integer is neither a String nor a Throwable, so it does not
                        // loop back here.
                        RxBus.getInstance().post(1001);
                    }else if(o instanceof ApiException) {
                        ApiException apiException = (ApiException) o;
                        mOnLoginListener.onLoginFail(apiException.getStatus(),apiException.getMessage());
                    }else if(o instanceof Throwable) {
                        Throwable throwable =( Throwable) o;
                        mOnLoginListener.onLoginFail(101,throwable.getMessage());
                    }

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only errors of the bus stream itself reach here; in RxJava an onError ends the
                // subscription, so later events are no longer received.
                LLogger.e("rxBus login error :" + throwable.toString());
            }
        });

        // Only the listener of the last pay call is set (makePayment and makeWeb clear the pay
        // center listener, openPayCenter the pay callback), so a purchase is tracked once.
        payRxSubscription = RxBus.getInstance().toObservable(PayResult.class).subscribe(new Action1<PayResult>() {
            @Override
            public void call(PayResult payResult) {
                if(mPayCallback!=null) {
                    mPayCallback.onPayResult(payResult);
                    // Code 0 marks a successful payment; only then is revenue reported to
                    // AppsFlyer with the result's own amount and currency.
                    if(payResult.getCode()==0){
                        appsflyerEvent(payResult.getAmount(),payResult.getCurrency());
                    }
                }
                if(mPayResultListener != null){
                    mPayResultListener.onPayResult(payResult);
                    if(payResult.getCode()==0){
                        appsflyerEvent(payResult.getAmount(),payResult.getCurrency());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LLogger.e("rxBus pay error :" + throwable.toString());
            }
        });


        //初始化appsflyer
        initAF();


        // Facebook is initialised with the application context, then the app activation is logged.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
    }

    /**
     * The AppsFlyer key comes from the resource ResourceUtils resolves for loopin_af_key, so the
     * host app must define it; the cast needs init's context to be an Activity or it throws
     * ClassCastException.
     */
    private void initAF(){
        String aflKey = mContext.getString(ResourceUtils.getStringId(mContext, "loopin_af_key"));
        AppsFlyerLib.getInstance().startTracking(((Activity)mContext).getApplication(), aflKey);
        // The default currency is fixed here, while appsflyerEvent sends each purchase's own
        // currency.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        //第三方集成push消息
        AppsFlyerLib.getInstance().setGCMProjectNumber(mContext, "YOUR_GCM_PROJECT_NUMBER");
    }

    /**
     * Returns the context saved by init; null before init has run.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 显示登录界面
     * @param onLoginListener
     */
    public void showLoginFragment(OnLoginListener onLoginListener) {
        // The listener is stored even when nothing is shown, so later bus results still reach it.
        mOnLoginListener = onLoginListener;
        // Nothing opens until getIsUpdate returns true; then a logged-in user gets the settings
        // dialog and anyone else the login screen.
        if(quickUpdatePresenter!=null&&quickUpdatePresenter.getIsUpdate()) {
            if(UserDao.getInstance().getUser()!=null&&UserDao.getInstance().getUser().isLogin()){
                showSettingDialog();
            }else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
                // NEW_TASK lets the activity start from the stored context even when that context
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 关闭SDK,RX订阅
     *
     */
    public void stopSDK() {
        LLogger.i("stopSDK");
        // Each subscription is released only if it exists and is still active, so a second call or
        // a call before init does nothing.
        if (null != loginRxSubscription && !loginRxSubscription.isUnsubscribed()) {
            LLogger.i("loginRxSubscription.unsubscribe");
            loginRxSubscription.unsubscribe();
        }
        if (null != payRxSubscription && !payRxSubscription.isUnsubscribed()) {
            LLogger.i("payRxSubscription.unsubscribe");
            payRxSubscription.unsubscribe();
        }
    }

    /**
     * 启动支付中心的支付流程
     * @param context activity
     * @param gameOrder 游戏订单
     * @param productId 产品id
     * @param time 时间戳
     * @param payCallback 支付结果回调
     */
    public void makePayment(Context context,String gameOrder, String productId, String time, PayCallback payCallback){
        mPayCallback = payCallback;
        mPayResultListener = null;
        if(UserDao.getInstance().getUser()!=null&&UserDao.getInstance().getUser().isLogin()){
            // The progress dialog uses the passed context, while the channel request uses the
            // context from init.
            showProgressDialog(context, false, "");
            GetPayChannelPresenter payChannelPresenter = new GetPayChannelPresenter();
            payChannelPresenter.getPayChannel(mContext, gameOrder, productId, time);
            // The callback goes to the presenter after the request starts, and it also stays in
            // mPayCallback for the bus route.
            payChannelPresenter.setPayCallback(payCallback);
        }else {
            // The login-confirm message is resolved by name in the host package; getIdentifier
            // returns 0 if the host lacks it.
            int id = mContext.getResources().getIdentifier("loopin_login_confirm","string",mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(id);
        }

    }


    /**
     * 启动web的支付流程
     * @param context
     * @param gameId 游戏id
     * @param guideId 教程id
     * @param time 游戏服务器时间戳
     * @param payCallback 支付结果回调
     */
    public void makeWeb(Context context,String gameId, String guideId, String time, PayCallback payCallback) {
        mPayCallback = payCallback;
        mPayResultListener = null;
        if(UserDao.getInstance().getUser()!=null&&UserDao.getInstance().getUser().isLogin()){
            // Builds the guide request from guide_id, game_id, time and the user's uid, signed
            // through HttpMethod.getParams as a GET to /game/guide, before UrlBuilder.getParamsStr
            // combines it with the same path into the page address.
            Map<String,String> params = new HashMap<>();
            params.put("guide_id",guideId);
            params.put("game_id",gameId);
            params.put("time",time);
            params.put(UrlBuilder.uid,UserDao.getInstance().getUser().getUid());
            String webUrl = UrlBuilder.getParamsStr(HttpMethod.getInstance().getParams(params,"/game/guide",HttpMethod.mGet),"/game/guide");
            Intent intent = new Intent(context,ViewUrlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("resultUrl", webUrl);
            // Amount and currency go out empty, unlike a product purchase.
            intent.putExtra("amount", "");
            intent.putExtra("currency", "");
            context.startActivity(intent);
        }else {
            int id = mContext.getResources().getIdentifier("loopin_login_confirm","string",mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(id);
        }
    }

    /**
     * 打开SDK支付中心
     * @param contextStr 透传字段
     * @param productId 产品id
     * @param payResultListener
     */
    public void openPayCenter( final String contextStr, String productId,PayResultListener payResultListener){
        // The listener stays set after the page closes and gets every later PayResult from the
        // bus until makePayment or makeWeb replaces it.
        mPayResultListener = payResultListener;
        mPayCallback = null;
        if(UserDao.getInstance().getUser()!=null&&UserDao.getInstance().getUser().isLogin()){
            // The view callbacks drive the flow: the dialog shows on start, is hidden with the
            // error message toasted on failure, and on success the list and contextStr go to
            // CommodityActivity; the cast requires the list to be Serializable at runtime.
            ProductListPresenter productListPresenter = new ProductListPresenter(new IProductView() {
                @Override
                public void onRequestStart() {
                    showProgressDialog(mContext, false, "");

                }

                @Override
                public void onRequestError(Throwable e) {
                    hideProgressDialog();
                    ToastUtil.getInstance(mContext).showToast(e.getMessage());
                }

                @Override
                public void onSuccess(List<Commodities> result) {
                    hideProgressDialog();
                    Intent intent = new Intent(mContext, CommodityActivity.class);
                    intent.putExtra("mProductList", (Serializable) result);
                    intent.putExtra("contextStr", contextStr);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            // Starts the request whose outcome calls the view callbacks above.
            productListPresenter.getProductList();
        }else {
            int id = mContext.getResources().getIdentifier("loopin_login_confirm","string",mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(id);
        }
    }



    /**
     * appsflyer上报
     * @param amount
     * @param currency
     */
    private void appsflyerEvent(String amount,String currency){
        // Builds the purchase event values; for example amount "4.99" with currency "USD" sends
        // af_purchase with af_revenue 4.99, af_currency USD and af_content_type in_app_revenue.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", amount);
        eventValues.put("af_currency", currency);
        eventValues.put("af_content_type", "in_app_revenue");
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValues);
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param isCancel
     * @param msg
     */
    public void showProgressDialog(Context context, boolean isCancel, String msg) {
        // Any open dialog is dismissed first so only one shows; exceptions while building or
        // showing are caught and printed, which can leave progressDialog null or not shown.
        hideProgressDialog();
        progressDialog = null;
        try {
            progressDialog = new LProgressDialog(context, -1);
            progressDialog.setCanceledOnTouchOutside(isCancel);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏对话框
     */
    public void hideProgressDialog() {
        // Dismisses only a dialog that is showing; the reference stays until the next
        // showProgressDialog replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSettingDialog(){
        // The style is looked up by name in the host package; the dialog is built and
        // settingUserInfo called here, while hideToshowSettingDialog shows it later.
        int setting_dialog = mContext.getResources().getIdentifier("setting_dialog", "style", mContext.getPackageName());
        settingDialog = new SettingsDialog(mContext, setting_dialog, -1);
        settingDialog.settingUserInfo();
    }

    public void hideToshowSettingDialog(){
        // Shows the last built settings dialog only when it is not already on screen, and does
        // nothing before showSettingDialog has run.
        if(settingDialog!=null&&!settingDialog.isShowing()){
            settingDialog.show();
        }
    }

}
