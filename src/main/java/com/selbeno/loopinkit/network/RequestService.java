/*
 * Retrofit builds the implementation. Each POST sends the map as form fields and productList sends
 * it as query parameters. Each call returns an RxJava Observable of the HttpResult envelope with
 * its data type. The paths start with "/", so Retrofit resolves them against the host root of its
 * base URL. Any path in that base URL is dropped.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.bean.ResetPwd;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The SDK's server calls, one per HttpMethod request; the map holds the signed parameters.
 */
public interface RequestService {

    @FormUrlEncoded
    @POST("/account/login")
    Observable<HttpResult<LoopinUser>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/quicklogin")
    Observable<HttpResult<LoopinUser>> quickLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/fblogin")
    Observable<HttpResult<LoopinUser>> facebookLogin(@FieldMap Map<String, String> params);

    /**
     * Unlike the other login calls, it has no /account prefix and answers only a FacebookUrl.
     */
    @FormUrlEncoded
    @POST("/fblogin")
    Observable<HttpResult<FacebookUrl>> getFacebookUrl(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/register")
    Observable<HttpResult<LoopinUser>> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/resPwd_1")
    Observable<HttpResult<Email>> findPwdOne(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/resPwd_2")
    Observable<HttpResult<ResetPwd>> findPwdTwo(@FieldMap Map<String, String> params);

    /**
     * Raw HttpResult: no data type is given, so only status, info and time have fixed types; the
     * same holds for gpNotice, payCard and both stat reports.
     */
    @FormUrlEncoded
    @POST("/account/resPwd_3")
    Observable<HttpResult> findPwdThree(@FieldMap Map<String, String> params);

    /**
     * Its data is the bare MUser, without the sid and first_login that LoopinUser adds.
     */
    @FormUrlEncoded
    @POST("/account/userinfo")
    Observable<HttpResult<LoopinUser.MUser>> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/order/paychannels")
    Observable<HttpResult<PayChannels>> getPayChannels(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/order/createOrder")
    Observable<HttpResult<CreateOrder>> createOrder(@FieldMap Map<String, String> params);

    /**
     * Same answer type as createOrder, but a different path.
     */
    @FormUrlEncoded
    @POST("/order/createGameOrder")
    Observable<HttpResult<CreateOrder>> createOrderV2(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/notice/gp")
    Observable<HttpResult> gpNotice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/pay/nhantien/chargecard")
    Observable<HttpResult> payCard(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/pay/nhantien/bankpay")
    Observable<HttpResult<BankResult>> payBank(@FieldMap Map<String, String> params);

    /**
     * Data is a Boolean, as for userChangePwd and bindAccount.
     */
    @FormUrlEncoded
    @POST("/old_account/quickUpdate")
    Observable<HttpResult<Boolean>> quickUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/old_account/syncSession")
    Observable<HttpResult<LoopinUser>> oldUserUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/system/private/stat")
    Observable<HttpResult> reportPrivate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/system/open/stat")
    Observable<HttpResult> reportPublic(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/changePassword")
    Observable<HttpResult<Boolean>> userChangePwd(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/bind")
    Observable<HttpResult<Boolean>> bindAccount(@FieldMap Map<String, String> params);

    @GET("/product/list")
    Observable<HttpResult<List<Commodities>>> productList(@QueryMap Map<String, String> params);
}
