/*
 * Builds one OkHttpClient and one Retrofit instance per service object, set up for Gson conversion
 * and RxJava call adaptation, so subclasses can create endpoint interfaces from it. A subclass
 * builds an Observable from its endpoint and maps it through HttpFunc. HttpFunc records the clock
 * offset on the stored user and turns a non-zero status into an ApiException. toSubscribe then
 * runs the network work on the io scheduler and delivers results on the Android main thread.
 */
package com.selbeno.loopinkit.network.service;

import android.util.Log;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseService {
    protected Retrofit retrofit;
    protected OkHttpClient client;
    protected static final int DEFAULT_TIMEOUT = 5;

    public BaseService() {
        client = genericClient();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://api.sample-service.example")
                .client(client)
                .build();
    }


    /**
     * The constructor calls this method, so an override in a subclass runs before that subclass's
     * own field initializers. The interceptor passes each request on unchanged.
     */
    protected OkHttpClient genericClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request);
            }
        });
        return httpClient.build();
    }

    /**
     * The request must already carry a sign header, because OkHttp's Builder.header rejects a null
     * value.
     */
    protected Request getSign(Request request) {
        Map<String, String> query = new HashMap<>();
        String path = request.url().uri().getPath();
        String method = request.method();
        String sign = request.header("sign");

        return request.newBuilder()
                .header("sign", sign)
                .build();

    }
    /**
     * This is an inner, non-static class, so each instance is tied to the BaseService that created
     * it.
     */
    public class HttpFunc implements Func1<HttpResult, Object> {
        @Override
        public Object call(HttpResult httpResult) {
            Log.i("HttpFunc","httpResult: "+httpResult.toString());
            // store the offset between the local clock and the server time
            if (UserDao.getInstance().getUser() != null) {
                // If getTime uses the same millisecond scale, a local clock at 1,000,500 and a
                // server time of 1,000,000 store "500". A positive value means the device runs
                // ahead of the server.
                long timeDiff = System.currentTimeMillis() - httpResult.getTime();
                DBUser dbUser = UserDao.getInstance().getUser();
                dbUser.setTimeDiff(String.valueOf(timeDiff));
                UserDao.getInstance().updateUser(dbUser);
            }
            // The offset is saved before this check, so replies with an error status still update
            // it. An exception thrown inside map reaches the subscriber's onError.
            if (httpResult.getStatus() != 0) {
                throw new ApiException(httpResult);
            }
            return httpResult;
        }
    }


    /**
     * queryParameter returns only the first value of a repeated name, so later duplicates are
     * dropped from the map.
     */
    protected Map<String, String> parseQuery(Request request) {
        Map<String, String> querys = new HashMap<>();
        Set<String> names = request.url().queryParameterNames();
        for (String name : names) {
            querys.put(name, request.url().queryParameter(name));
        }
        return querys;
    }

    protected Map<String, String> parseBody(Request request) {
        Map<String, String> querys = new HashMap<>();
        Object o = request.body().toString();
        String contentType = request.body().contentType().subtype();
        if (contentType.equals("x-www-form-urlencoded")) {

        } else if (contentType.equals("json")) {

        }
        return querys;
    }

    /**
     * Because of observeOn, subscriber callbacks can touch views. unsubscribeOn keeps cancelling
     * the HTTP call off the main thread.
     */
    protected <T> void toSubscribe(Observable<T> observable, Subscriber<T> s) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

}
