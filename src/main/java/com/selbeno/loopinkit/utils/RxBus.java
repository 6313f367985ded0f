package com.selbeno.loopinkit.utils;

import com.selbeno.loopinkit.network.ApiException;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus shared by the SDK and the community kit: every posted object goes to the
 * subscribers of its type (toObservable) and to those of all objects (toObserverable).
 */
public class RxBus {

    private static volatile RxBus defaultRxBus;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        RxBus instance = defaultRxBus;
        if (defaultRxBus == null) {
            synchronized (RxBus.class) {
                instance = defaultRxBus;
                if (defaultRxBus == null) {
                    instance = new RxBus();
                    defaultRxBus = instance;
                }
            }
        }
        return instance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    /**
     * The error goes out as an ordinary event, so subscribers stay subscribed.
     */
    public void postApiException(ApiException e) {
        bus.onNext(e);
    }

    public void postThrowable(Throwable e) {
        bus.onNext(e);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public Observable<Object> toObserverable() {
        return bus;
    }
}
