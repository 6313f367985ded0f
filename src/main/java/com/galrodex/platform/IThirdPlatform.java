package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/*****
 *   第三方SDK 接口
 *   IThirdPlatform
 */
public interface IThirdPlatform {


     //获取渠道名称
     String getChannelName();

     //启动时初始化第三方SDK
     void initThirdSdk();

     /**
      * 登录验证
      */
     int login();

     //快速登录，未登录->自动注册、登陆；
     boolean quickLogin();

     /**
      * 退出游戏
      */
     int exitGame();

     /**
      * 支付接口调用
      * @param productId  商品Id
      * @param productName  商品名称
      * @param productDesc  商品描述
      * @param nPrice 商品单价（分）
      */
     void pay(String productId, String productName, String productDesc, int nPrice,
                            float virtualCoin,String extendInfo);

     /**
      * 支付商品列表（用于支付系统）
      * @param bUpdatePrice  是否从第三方渠道更新商品价格；
      * @param extInfo   扩展信息，备用项；
      * @return  商品清单；
      */
     String getPayList(boolean bUpdatePrice, String extInfo);

     /**
      * 获取未完成的订单列表，用于补单；
      * @param productId   商品Id（为空则返回所状态为0的订单）
      * @param extInfo   扩展信息，备用项；
      */
     void getOrderList(String productId, String extInfo);

     /**
      * 分享
      * @param shareId
      * @param shareTitle
      * @param shareDesc
      * @param shareUrl  H5网页地址，可用于微信/微博/
      */
     void share(String shareId,String shareTitle, String shareDesc,String shareUrl);

     //邀请
     void invite();

     //进入游戏防沉迷
     void preventIndulge();

     //从其他平台退出，或游戏推出;
     void GameToPlatformLogout();

     //用于处理一些SDK特殊的回调事件
     void DealMessage(int messageID,String requestInfo);

    /**
     * 微信授权结果回调
     * @param code
     */
    void onAuthResult(String code);

    /**
     * 支付反馈
     */
    void payFeedback();


     /**
      * Host activity lifecycle events, forwarded so each channel SDK can react to them. The
      * implementation is expected to receive every one of them from the activity it was
      * initialised with.
      */
     public void onPause();

     public void onResume();

     public void onResart();

     public void onStart();

     public void onStop();

     public void onDestroy();

     public void onSaveInstanceState(Bundle outState);

     public void onBackPressed();

     public void onConfigurationChanged(Configuration newConfig);

     public void onNewIntent(Intent intent);

     /**
      * Lets the channel SDK handle results of activities it started, such as login or payment
      * screens.
      */
     public void onActivityResult(int requestCode, int resultCode, Intent data);

     /**
      * Lets the channel SDK handle results of permission requests it made.
      */
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Binds the implementation to the host activity. Platform calls such as login or pay may
     * depend on this activity being set first.
     */
    void init(Activity activity);
}
