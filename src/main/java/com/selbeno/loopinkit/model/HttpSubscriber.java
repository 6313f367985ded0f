/*
 * Serves as the Subscriber of one request's Observable and hands each RxJava callback (start, each
 * item, completion, error) to the same listener, so that listener sees the whole life of the
 * request.
 */
package com.selbeno.loopinkit.model;

import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import rx.Subscriber;

/**
 * Passes the events of one request to a SubscriberOnNextListener; an ApiException goes to
 * onApiError, any other error to onOtherError.
 */
public class HttpSubscriber<T> extends Subscriber<T> {

    /**
     * Must not be null: every callback dereferences it without a check.
     */
    private SubscriberOnNextListener mSubscriberOnNextListener;

    public HttpSubscriber(SubscriberOnNextListener subscriberOnNextListener) {
        this.mSubscriberOnNextListener = subscriberOnNextListener;
    }

    @Override
    public void onStart() {
        mSubscriberOnNextListener.onStart();
    }

    /**
     * The listener is held as a raw type, so passing t to it is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onNext(T t) {
        mSubscriberOnNextListener.onNext(t);
    }

    @Override
    public void onCompleted() {
        mSubscriberOnNextListener.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        // Exactly one of the two error callbacks is called per error, decided only by whether e is
        // an ApiException.
        if (e instanceof ApiException) {
            mSubscriberOnNextListener.onApiError((ApiException) e);
        } else {
            mSubscriberOnNextListener.onOtherError(e);
        }
    }

    /**
     * 取消订阅
     */
    public void unSubscribe() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
