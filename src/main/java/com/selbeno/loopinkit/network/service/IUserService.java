/*
 * Declares the user calls a service exposes; each hands its outcome to the given subscriber
 * instead of returning it.
 */
package com.selbeno.loopinkit.network.service;

import com.selbeno.loopinkit.model.HttpResult;

import java.util.Map;

import rx.Subscriber;

public interface IUserService {

    public void loginRequest(Subscriber<HttpResult> subscriber, Map<String, String> params);

    public void getUserInfo(Subscriber<HttpResult> s, Map<String, String> params);

}
