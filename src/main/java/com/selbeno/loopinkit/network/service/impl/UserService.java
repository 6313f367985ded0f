/*
 * Implements the user calls. Caller params become a signed parameter map from UrlBuilder, which is
 * posted through the Retrofit interface. The reply is mapped through HttpFunc and delivered by
 * toSubscribe.
 */
package com.selbeno.loopinkit.network.service.impl;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.network.retrofit.IRetrofitUserService;
import com.selbeno.loopinkit.network.service.BaseService;
import com.selbeno.loopinkit.network.service.IUserService;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserService extends BaseService implements IUserService {

    protected IRetrofitUserService iUserService;

    /**
     * The superclass constructor runs first and builds retrofit, so create() sees a ready
     * instance.
     */
    public UserService() {
        iUserService = retrofit.create(IRetrofitUserService.class);
    }


    /**
     * The sign is computed from the base header map alone; the params argument does not enter it.
     */
    protected Map<String, String> generateHeaders(Map<String, String> params) {
        Map<String, String> header = UrlBuilder.getInstance().getHeadBaseParams();
        String sign = UrlBuilder.getInstance().getSignStr(header);
        header.put("sign", sign);
        return header;
    }



    @Override
    public void loginRequest(Subscriber<HttpResult> s, Map<String, String> params) {
        // The path string repeats the endpoint's @POST path, so keep the two in step if either
        // changes.
        Map<String, String> _params = UrlBuilder.getInstance().getParams(params, "/account/login", "post");
        // HttpFunc maps to Object, so the Observable is raw, which lets it pair with a
        // Subscriber<HttpResult> in toSubscribe.
        Observable observable = iUserService.login(_params)
                .map(new HttpFunc());
        toSubscribe(observable, s);
    }

    @Override
    public void getUserInfo(Subscriber<HttpResult> s, Map<String, String> params) {
        Map<String, String> _params = UrlBuilder.getInstance().getParams(params, "/account/userinfo", "post");
        Observable observable = iUserService.getUserInfo(_params)
                .map(new HttpFunc());
        toSubscribe(observable, s);
    }
}
