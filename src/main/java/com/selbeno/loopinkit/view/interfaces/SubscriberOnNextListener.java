/*
 * Listener for a request's lifecycle: start, each result, completion, and errors split into API
 * errors and all others.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.network.ApiException;

public interface SubscriberOnNextListener<T> {

    void onNext(T t);

    void onStart();

    void onCompleted();

    void onApiError(ApiException e);

    void onOtherError(Throwable e);
}
