/*
 * Holds the service's base address and the relative request paths for account, order, payment,
 * data-report and notice calls, each as a constant string.
 */
package com.selbeno.loopinkit.config;

/**
 * Description:<接口地址><br>
 */

public class Urls {
    /**
     * Has no trailing slash, while every path below starts with one.
     */
    public static final String BASE_URL = "https://api.sdk-service.example";

    public static final String loginUri = "/account/login";//账号登录 接口地址

    public static final String facebookLoginUri = "/account/fblogin";//facebook帐号登录接口

    public static final String bindAccUri = "/account/bind";//绑定账号入口

    public static final String registerUri = "/account/register";//注册接口

    public static final String changePwdUri = "/account/changePassword";//修改密码

    public static final String findPwd_1 = "/account/resPwd_1";//找回密码第一步接口

    public static final String findPwd_2 = "/account/resPwd_2"; //找回密码第二步接口

    public static final String findPwd_3 = "/account/resPwd_3";//找回密码第三步接口

    public static final String userInfo= "/account/userinfo";//获取用户信息

    public static final String quickLoginUri = "/account/quicklogin";//快速登陆接口


    /**
     * Differs from facebookLoginUri, which carries the /account prefix.
     */
    public static final String getFacebookUri = "/fblogin";  //获取facebook登录

    public static final String createOrderV2Uri = "/order/createGameOrder";//创建游戏订单

    public static final String productList = "/product/list";//获取产品列表

    public static final String createOrder = "/order/createOrder";//创建订单

    public static final String quickUpdate = "/old_account/quickUpdate";//老用户数据


    public static final String getPayChannels = "/order/paychannels";//获取支付渠道

    /**
     * Loopin.makeWeb passes the same path as a literal, so changing this constant alone does not
     * change the guide URL.
     */
    public static final String webGame = "/game/guide";//获取游戏教程

    public static final String payBank = "/pay/nhantien/bankpay";

    public static final String payCard = "/pay/nhantien/chargecard";

    /**
     * The private and public report paths differ only in the private or open segment.
     */
    public static final String systemPrivate = "/system/private/stat";//私有数据上报

    public static final String systemPublic = "/system/open/stat";//公有数据上报

    public static final String oldUserUpdate = "/old_account/syncSession";//老用户会话同步

    public static final String gpNotice = "/notice/gp";//gp通知

}
