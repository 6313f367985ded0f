/*
 * Sends the SDK's account, payment, report and product requests through a Retrofit RequestService
 * and delivers replies to RxJava subscribers. Each request method rebuilds Retrofit, merges the
 * caller's parameters with the fixed ones from getParams, calls one RequestService endpoint, maps
 * the reply through HttpFunc so nonzero statuses become errors, and hands the chain to
 * toSubscribe. retrofit and requestService are shared public fields that every request overwrites.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 处理网络请求的过程
 */
public class HttpMethod {

	/**
	 * Connect timeout in seconds for the OkHttpClient built in retrofitBuild; only the connect
	 * timeout is set here.
	 */
	public static final int DEFAULT_TIMEOUT = 5;

	/**
	 * Overwritten by retrofitBuild at the start of each request method, so it reflects the
	 * loopinkit.server property as read at the latest request.
	 */
	public Retrofit retrofit;

	/**
	 * Retrofit-generated implementation of RequestService, recreated together with retrofit.
	 */
	public RequestService requestService;

	/**
	 * Method names passed on to UrlBuilder through getParams; every request here uses mPost except
	 * productList, which uses mGet.
	 */
	public static String mPost = "post";

	public static String mGet = "get";

	private static volatile HttpMethod defaultHttpMethod;

	public static HttpMethod getInstance() {
		// Double-checked locking: the unlocked check skips the lock once an instance exists, and
		// the second check inside the lock stops two threads that both saw null from each creating
		// one.
		HttpMethod instance = defaultHttpMethod;
		if (defaultHttpMethod == null) {
			synchronized (HttpMethod.class) {
				instance = defaultHttpMethod;
				if (defaultHttpMethod == null) {
					instance = new HttpMethod();
					defaultHttpMethod = instance;
				}
			}
		}
		return instance;
	}

	private void retrofitBuild() {
		// 手动创建一个OkHttpClient，并设置超时时间
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		retrofit = new Retrofit.Builder().client(builder.build()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.baseUrl(System.getProperty("loopinkit.server", "https://api.sdkhost.example")).build();

		requestService = retrofit.create(RequestService.class);
	}

	public <T> void toSubscribe(Observable<T> observable, Subscriber<T> s) {
		// The call runs on the IO scheduler and callbacks arrive on the Android main thread; since
		// HttpFunc is mapped before observeOn, its database updates and login-screen start happen
		// on the IO thread.
		observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
	}

	/**
	 * 登陆
	 */
	public void loginRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		// The caller's url is used only by getParams when building the base parameters; which
		// endpoint is called is fixed by requestService.login.
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		// The raw Observable is needed because HttpFunc maps to Object while the subscriber
		// expects HttpResult.
		Observable observable = requestService.login(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}

	/**
	 * 游客登陆
	 */
	public void quickLoginRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		// Uses a fixed path instead of a caller url, as do createOrderV2, quickUpdate,
		// oldUserUpdate, userChangePwd and bindAccount.
		Map<String, String> map = getParams(otherParams, "/account/quicklogin", mPost);
		Observable observable = requestService.quickLogin(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * facebook登陆
	 */
	public void facebookLoginRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.facebookLogin(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	

	/**
	 * 获取FacebookURL
	 */
	public void getFacebookRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.getFacebookUrl(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}

	/**
	 * 注册
	 */
	public void registerRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.register(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}

	/**
	 * 找回密码step1
	 */
	public void findPwdOneRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.findPwdOne(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}

	/**
	 * 找回密码step2
	 */
	public void findPwdTwoRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.findPwdTwo(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}

	/**
	 * 找回密码step3
	 */
	public void findPwdThreeRequest(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.findPwdThree(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.getUserInfo(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 获取支付渠道
	 */
	public void getPayChannels(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.getPayChannels(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 创建定单
	 */
	public void createOrder(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.createOrder(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 创建定单_第二代应用（大盘）
	 */
	public void createOrderV2(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, "/order/createGameOrder", mPost);
		Observable observable = requestService.createOrderV2(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 死单处理
	 */
	public void gpNotice(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.gpNotice(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 点卡充值
	 */
	public void payCard(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.payCard(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	

	/**
	 * i-Cash/网银充值
	 */
	public void payBank(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.payBank(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 旧用户绑定帐号
	 */
	public void quickUpdate(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, "/old_account/quickUpdate", mPost);
		Observable observable = requestService.quickUpdate(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 旧用户单帐号单应用升级到新帐号系统
	 */
	public void oldUserUpdate(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, "/old_account/syncSession", mPost);
		Observable observable = requestService.oldUserUpdate(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	/**
	 * 举报用户
	 */
	public void reportPrivate(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.reportPrivate(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	

	/**
	 * 举报非用户（PK、留言板）
	 */
	public void reportPublic(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		Map<String, String> map = getParams(otherParams, url, mPost);
		Observable observable = requestService.reportPublic(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	
	
	/**
	 * 修改密码
	 */
	public void userChangePwd(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		// getParams and toSubscribe are reached through getInstance here instead of directly;
		// neither reads this object's fields, so the result matches the other request methods.
		Map<String, String> map = HttpMethod.getInstance().getParams(otherParams, "/account/changePassword", mPost);
		Observable observable = requestService.userChangePwd(map).map(new HttpFunc());
		HttpMethod.getInstance().toSubscribe(observable, subscriber);
	}
	
	/**
	 * 绑定账号
	 */
	public void bindAccount(Subscriber<HttpResult> subscriber, Map<String, String> otherParams) {
		retrofitBuild();
		Map<String, String> map = HttpMethod.getInstance().getParams(otherParams, "/account/bind", mPost);
		Observable observable = requestService.bindAccount(map).map(new HttpFunc());
		HttpMethod.getInstance().toSubscribe(observable, subscriber);
	}

	/**
	 * 添加固定参数，并 sign 签名
	 */
	public Map<String, String> getParams(Map<String, String> otherParams, String url, String method) {
		// When otherParams is null, UrlBuilder's base map becomes the result; otherwise base
		// entries are copied into the caller's own map, overwriting equal keys, so {"pwd":"x"}
		// plus base {"pwd":"y","sign":"s"} leaves {"pwd":"y","sign":"s"} in the caller's map.
		if (otherParams == null) {
			otherParams = UrlBuilder.getInstance().getBaseParams(otherParams, url, method);
		} else {
			Map<String, String> baseParams = UrlBuilder.getInstance().getBaseParams(otherParams, url, method);
			otherParams.putAll(baseParams);
		}
		return otherParams;
	}
	
	/**
	 * sdk商城商品列表
	 */
	public void productList(Subscriber<HttpResult> subscriber, Map<String, String> otherParams,String url) {
		retrofitBuild();
		// The only request that passes mGet to getParams, so its base parameters are built for a
		// GET.
		Map<String, String> map = getParams(otherParams, url, mGet);
		Observable observable = requestService.productList(map).map(new HttpFunc());
		toSubscribe(observable, subscriber);
	}
	

}
