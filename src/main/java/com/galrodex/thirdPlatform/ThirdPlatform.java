/*
 * Connects the game's platform layer to a login and payment SDK. init keeps the Activity in a
 * static field, starts the OBB manager, the SDK and the kit, and reads the "telephone" meta-data.
 * login opens the SDK login screen on the UI thread; a success is either forwarded to
 * PlatformInterface or cached for quickLogin, depending on whether a login click is still pending.
 * Both payment entry points go through PayCommon, which opens the SDK pay center with the world
 * and role IDs. init must run before login or payment, because they post work through the stored
 * Activity.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.galrodex.obb.ObbMgr;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.google.gson.Gson;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.interfaces.PayResultListener;
import com.selbeno.loopinkit.model.bean.PayResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatform implements IThirdPlatform {

    /**
     * Static so that the static PayCommon can post to the UI thread; it is null until init runs.
     */
    static Activity mContext;

    static String m_createOrderUrl = "http://orders.example/bi/ico/charge_create_order.php";

    String mAccountID;

    String m_userID;

    String m_userName;

    int m_createTime;

    /**
     * Set by login and cleared when the listener reports a success or a failure; it decides
     * whether a login success is forwarded at once or only cached.
     */
    boolean m_clickLogin = false;

    static String m_telephone = "123123123";

    /**
     * Holds a {"sid": ...} payload that arrived while no login click was pending; it is cleared
     * only when a pending login succeeds.
     */
    JSONObject m_cacheToken = null;

    boolean m_callApplicationDestroy = false;

    @Override
    public void init(Activity pContext) {
        mContext = pContext;

        ObbMgr.Instance().OnCreate(mContext);

        Loopin.getInstance().init(pContext);

        ICOKit.getInstance().init(pContext, new RedDotListener() {
            @Override
            public void RedDotNotice(int count) {

            }
        });
        try{
            // If the package is not found, the stack trace is printed and m_telephone keeps its
            // previous value.
            ApplicationInfo ai= mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Bundle.getString returns null for a missing key, so without a "telephone" entry
            // m_telephone becomes null.
            m_telephone = bundle.getString("telephone");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onAuthResult(String szParam)
    {

    }

    public void initThirdSdk() {
        Log.e("ThirdPlatform", "on init third sdk");
    }

    /**
     * Returns 1 at once; the outcome arrives later through the listener callbacks below.
     */
    public int login() {
        m_clickLogin = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loopin.getInstance().showLoginFragment(new OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String sid) {
                        JSONObject jdata = new JSONObject();
                        try{
                            jdata.put("sid",sid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With a pending click, the payload is forwarded and both the cache and
                        // the flag are cleared. With no pending click, for example after an
                        // earlier success or failure already cleared the flag, the payload is only
                        // cached.
                        if(m_clickLogin){
                            PlatformInterface.onLoginSuccess(jdata);
                            m_cacheToken = null;
                            m_clickLogin = false;
                        }
                        else{
                            m_cacheToken = jdata;
                        }
                    }

                    @Override
                    public void onLoginFail(int code, String message) {
                        // Failures with no pending click are ignored; code and message are not
                        // passed on, and the game always receives a cancel with 0.
                        if(m_clickLogin){
                            PlatformInterface.onLoginCancel(0);
                            m_clickLogin = false;
                        }
                    }
                });
            }

        });


        return 1;
    }

    /**
     * Forwards the cached payload and returns true if one exists, otherwise returns false. The
     * cache is not cleared here, so repeated calls resend the same payload.
     */
    public boolean quickLogin() {
        boolean bRet = false;
        if(m_cacheToken != null){
            PlatformInterface.onLoginSuccess(m_cacheToken);
            bRet = true;
        }
        return bRet;
    }

    public void GameToPlatformLogout() {
        PlatformInterface.PlatformToGameLogout();
    }

    /**
     * Delegates to PayCommon with isThird false; ThirdPlatormPay is the static route that passes
     * true.
     */
    public void pay(String itemID, String strItemName, String strItemExtra, int productPrice, float dollarPrice, String szExInfo) {
        PayCommon(itemID,strItemName,strItemExtra,productPrice,dollarPrice,szExInfo,false);
    }

    public static void ThirdPlatormPay(String itemID, String strItemName, String strItemExtra, int productPrice, float dollarPrice,
                                       String szExInfo){
        PayCommon(itemID,strItemName,strItemExtra,productPrice,dollarPrice,szExInfo,true);
    }

    public static void PayCommon(String itemID, String strItemName, String strItemExtra, int productPrice, float dollarPrice,
                                 String szExInfo, Boolean isThird) {

        // Final copy captured by the Runnable below.
        final String productID = itemID;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResultListener callback = new PayResultListener() {
                    @Override
                    public void onPayResult(PayResult payResult) {

                    }
                };
                // The custom parameters are serialized with Gson, for example
                // {"WorldID":"3","RoleID":"77"}; key order follows HashMap iteration.
                Gson gson = new Gson();
                HashMap<String,String> map = new HashMap<String,String>();
                //根据实际情况传值
                map.put("WorldID", PlatformInterface.getAreaID());
                map.put("RoleID", PlatformInterface.getRoleID());
                String customParams = gson.toJson(map);

                // Only the item ID and the custom JSON reach the SDK; the result arrives
                // asynchronously in the callback above.
                Loopin.getInstance().openPayCenter(customParams, productID, callback);
            }
        });
    }

    public String getPayList(boolean isOpen, String extraInfo) {
        Log.e("ThirdPlatform", "on getPayList");
        // Always returns null.
        return null;
    }

    public void getOrderList(String serverId, String roleId) {

    }

    public void payFeedback() {

    }

    public String getChannelName() {
        // The channel name comes straight from PlatformInterface.
        return PlatformInterface.getPlatformName();
    }

    public void share(String shareLink, String caption, String description, String pictureURL) {

    }

    public void invite() {
        Log.e("ThirdPlatform", "invite");

    }

    public int exitGame() {

        // Returns 1 without doing anything else.
        return 1;
    }

    public void preventIndulge() {


    }

    public void DealMessage(int type, String message) {

    }


    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {
        // The SDK is stopped before the kit, mirroring init, which starts the SDK first.
        Loopin.getInstance().stopSDK();
        ICOKit.getInstance().stopICO();
    }

    public void onResume() {


    }

    public void onPause() {

    }

    public void onResart() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onBackPressed() {

    }

    /**
     * Sends a request using HttpURLConnection's default GET method and returns the body, or null
     * on any IOException. MalformedURLException is an IOException, so a bad URL also yields null.
     * The connection is disconnected in finally on both paths.
     */
    public static String doSendHttpRequest(String urlAll) {
        HttpURLConnection connection = null;
        try {
            Log.e("ThirdPlatform", "http request url: " + urlAll);

            URL url = new URL(urlAll);
            connection = (HttpURLConnection) url.openConnection();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            // readLine drops line terminators, so the lines are joined with nothing between them:
            // a body "a\nb" returns "ab".
            String text = "", temp;
            while ((temp = reader.readLine()) != null) {
                text += temp;
            }
            reader.close();
            Log.e("ThirdPlatform", "http request succese,text: " + text);

            return text;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }
}
