/*
 * Carries out a Google Play in-app purchase through IInAppBillingService (API version 3) and
 * reports it to the backend. The constructor binds the billing service. googleBuyIntent consumes
 * any items the user still owns, then launches the buy flow with target as the developer payload.
 * The host then hands the purchase data to googleResult, which stores a GPInfo record in GPDao and
 * sends the purchase to /notice/gp. When the server confirms, the record is deleted, the purchase
 * is consumed and a PayResult is posted on RxBus. When the notice fails, mHandler resends it after
 * six seconds. Several fields carry one purchase's state across these calls.
 */
package com.selbeno.loopinkit.presenter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPPayPresenter extends MvpBasePresenter {
    private Context mContext;
    IPayView mIPayView;
    /**
     * Set asynchronously by onServiceConnected and cleared on disconnect; googleBuyIntent and
     * getOwnedItem call it directly, so they rely on the binding having completed.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    private Intent mIntent;
    /**
     * True only if bindService reported success; unBindService checks it before unbinding.
     */
    private boolean isBindService = false;
    private String mPayChannelId;
    private String mPurchase;
    /**
     * The target passed to googleBuyIntent; it is sent as the developer payload, stored in GPInfo,
     * and used as the key for deleting that record after the server confirms.
     */
    private String payLoad;
    private String key;
    private String amount;
    private String currency;
    HttpSubscriber httpSubscriber = null;
    /**
     * Message code for a delayed resend of the purchase notice.
     */
    private static final int MSG_RENOTOCE = 1001;


    private SubscriberOnNextListener gpNoticeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {

        }

        // Runs on any server reply that reaches onNext, without reading its status. The purchase
        // token is extracted and consumed, and mPurchase is cleared so that a repeated success
        // does not consume or report again. Only then are PayResult(0, "", amount, currency) and
        // onPaySuccess issued.
        @Override
        public void onNext(HttpResult httpResult) {
            GPDao.getInstance(mContext).deleteInfo(payLoad);
            if (mPurchase != null) {
                try {
                    String token = new JSONObject(mPurchase).getString("purchaseToken");
                    consumeItem(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPurchase = null;
                PayResult payResult = new PayResult(0, "", amount, currency);
                RxBus.getInstance().post(payResult);
                if (mIPayView != null) {
                    mIPayView.onPaySuccess();
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            // Every failure, including a failed resend, schedules another resend in 6000 ms.
            mHandler.sendEmptyMessageDelayed(MSG_RENOTOCE, 6*1000);
        }

        @Override
        public void onOtherError(Throwable e) {
            mHandler.sendEmptyMessageDelayed(MSG_RENOTOCE, 6*1000);
        }
    };

    /**
     * new Handler() uses the Looper of the thread that created the presenter. handleMessage reads
     * mPayChannelId, mPurchase and key at the moment of the retry, not when it was scheduled.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_RENOTOCE)
            {
                gpNotice(mPayChannelId, mPurchase, key);
            }
        }
    };
    public GPPayPresenter(Context context, IPayView iPayView ){
        mContext = context;
        mIPayView = iPayView;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // The Play billing bind action; it is resolved to an explicit intent because Android 5.0
        // and later reject binding a service with an implicit intent.
        mIntent = new Intent();
        mIntent.setAction("com.android.vending.billing.InAppBillingService.BIND");

        // If no single matching service resolves, nothing is bound; isBindService then stays false
        // and mService stays null.
        if(getExplicitIntent(mContext, mIntent) != null){
            Intent eIntent = new Intent(getExplicitIntent(mContext, mIntent));
            isBindService = mContext.bindService(eIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    public GPPayPresenter(){

    }

    public void googleBuyIntent(String productID, String target, String amount, String currency){
        payLoad = target;
        this.amount = amount;
        this.currency = currency;
        // A null explicit intent means zero or more than one billing service matched, which is
        // reported as missing or outdated Play services.
        if(getExplicitIntent(mContext, mIntent) == null){
            ToastUtil.getInstance(mContext).showToast("You dont have google play services installed, or you have to update it");
        }else{
            getOwnedItem();
            try {
                // Developer payload is target; "inapp" selects one-time products rather than
                // subscriptions.
                Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(),
                        productID,"inapp", target);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                // A non-zero code is shown to the view through onPayFailed; the buy intent is then
                // still launched if one is present.
                if(response != 0){
                    showResponseCode(response);
                }
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // Requires mContext to be an Activity. Request code 1001 is delivered to that
                // Activity's onActivityResult, which is expected to call googleResult.
                if(pendingIntent != null){
                    ((Activity) mContext).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries owned one-time purchases with a null continuation token, so only the first page of
     * results is read. Each purchase's purchaseToken is then consumed.
     */
    public void getOwnedItem(){
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Item list and data list are parallel; index i refers to the same purchase in both.
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  purchaseDataList =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            // Consume every purchase still owned so the item can be bought again
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                try {
                    String purchaseData = purchaseDataList.get(i);
                    String token = new JSONObject(purchaseData).getString("purchaseToken");
                    String sku = null;
                    if(ownedSkus != null){
                        sku = ownedSkus.get(i);
                    }
                    consumeItem(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The GPInfo record is saved before the notice is sent, so it remains in GPDao until the
     * server confirms the purchase.
     */
    public void googleResult(String payChannelId, String purchase, String signature){
        key = signature;
        mPurchase = purchase;
        mPayChannelId = payChannelId;
        GPInfo gpInfo = new GPInfo(purchase, signature, payLoad, payChannelId);
        GPDao.getInstance(mContext).insertInfo(gpInfo);
        gpNotice(payChannelId, purchase, signature);
    }

    /**
     * Cancels any notice still in flight before sending this one. The purchase JSON, signature and
     * channel id are passed as request parameters.
     */
    public void gpNotice(String payChannelId, String purchase, String signature){
        if(httpSubscriber != null){
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(gpNoticeOnNext);
        Map<String, String> params = new HashMap();

        params.put(UrlBuilder.payload, purchase);
        params.put(UrlBuilder.signature, signature);
        params.put(UrlBuilder.paychannelid, payChannelId);
        HttpMethod.getInstance().gpNotice(httpSubscriber, params, "/notice/gp");
    }

    /**
     * consumePurchase is a blocking binder call, so it runs on a new thread; failures are only
     * printed, and the caller is not told.
     */
    private void consumeItem(final String purchaseToken){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.consumePurchase(3, mContext.getPackageName(), purchaseToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps billing response codes to messages. A code with no case, such as 2, produces an empty
     * message, which is still passed to onPayFailed.
     */
    private void showResponseCode(int response){
        String showString = "";
        switch (response) {
            case 1:
                showString = "user cancel";
                break;
            case 3:
                showString = "You dont have google play services installed, or you have to update it";
                break;
            case 4:
                showString = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
                break;
            case 5:
                showString = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
                break;
            case 6:
                showString = "BILLING_RESPONSE_RESULT_ERROR";
                break;
            case 7:
                showString = "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                break;
            case 8:
                showString = "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";
                break;
        }
        mIPayView.onPayFailed(showString);
    }

    /**
     * Returns null unless exactly one service answers the intent. The copy keeps the original
     * action and extras and adds the resolved package and class.
     */
    private Intent getExplicitIntent(Context context, Intent implicitIntent) {

        // 根据Intent查找匹配的Service
        ComponentName component = null;
        Intent explicitIntent = null;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Does nothing unless the constructor's bind succeeded; call it when the host is done, to
     * release the connection.
     */
    public void unBindService(){
        if(mServiceConn != null && isBindService){
            mContext.unbindService(mServiceConn);
        }
    }

}
