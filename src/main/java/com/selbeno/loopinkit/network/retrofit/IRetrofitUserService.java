/*
 * Declares the Retrofit contract for account calls. Each method sends its map as form-encoded
 * fields in a POST to a path under the base URL of the Retrofit instance that creates it. Each
 * returns an RxJava Observable of the parsed HttpResult, and the request runs only once something
 * subscribes.
 */
package com.selbeno.loopinkit.network.retrofit;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.bean.ResetPwd;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface IRetrofitUserService {

    @FormUrlEncoded
    @POST("/account/login")
    Observable<HttpResult<LoopinUser>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/register")
    Observable<HttpResult<LoopinUser>> register(@FieldMap Map<String, String> params);

    /**
     * Unlike login and register, this call's data is parsed as the nested MUser type rather than
     * the whole LoopinUser.
     */
    @FormUrlEncoded
    @POST("/account/userinfo")
    Observable<HttpResult<LoopinUser.MUser>> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/fblogin")
    Observable<HttpResult<LoopinUser>> facebookLogin(@FieldMap Map<String, String> params);

    /**
     * The three resPwd paths are numbered steps. The last declares a raw HttpResult, so Gson has
     * no declared type for its data.
     */
    @FormUrlEncoded
    @POST("/account/resPwd_1")
    Observable<HttpResult<Email>> findPwdOne(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/resPwd_2")
    Observable<HttpResult<ResetPwd>> findPwdTwo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/resPwd_3")
    Observable<HttpResult> findPwdThree(@FieldMap Map<String, String> params);

}
