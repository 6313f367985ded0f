/*
 * Sends the app's API requests through a Retrofit RequestService held by one lazily created
 * instance, returning RxJava Observables. Each request method first rebuilds the shared retrofit
 * and requestService fields with one of three OkHttp clients. One has a 5-second connect limit for
 * ordinary calls, one has 30-second read and write limits for uploads, and one is a download
 * client that keeps a Last-Modified value for the H5 bundle. Most methods then have
 * HttpMethod.getParams build a query map from the caller's map, an API path and a "get" or "post"
 * marker. They map the reply through HttpFunc and pass it to HttpMethod.toSubscribe with the
 * caller's subscriber. Two upload methods chain a file upload into a follow-up settings call, and
 * the download methods either save and unzip a file or enqueue a Retrofit callback.
 */
package com.nornelin.icokit.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornelin.icokit.ICOKit;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.model.bean.UrlBean;
import com.nornelin.icokit.utils.Utils;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpFunc;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * No constructor is declared, so retrofit and requestService stay null until one of the build
 * methods runs at the start of a request method.
 */
public class ICOKitHttpMethod {

    //设置默认超时时间
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Applies only to the upload client's read and write phases, in seconds; its connect phase
     * still uses DEFAULT_TIMEOUT. A stall longer than 30 seconds while streaming a file body fails
     * that call.
     */
    private static final int DEFAULT_UPLOAD_TIMEOUT = 30;

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to an object whose construction it has not yet
     * observed.
     */
    private static volatile ICOKitHttpMethod defaultHttpMethod;

    //retrofit
    private Retrofit retrofit;
    /**
     * Holds a value only after a build method has run. A step that reads it later, after an
     * asynchronous stage, gets whatever the most recent build on any thread produced, which is why
     * the chained upload methods copy it into a local first.
     */
    private RequestService requestService;

    //post
    private String mPost = "post";
    //get
    private String mGet = "get";

    //获取单例
    public static ICOKitHttpMethod getInstance() {
        // Fast path: once the instance exists, callers return without taking the class lock.
        if (defaultHttpMethod == null) {
            synchronized (ICOKitHttpMethod.class) {
                // Checked again under the lock because two threads can both pass the first check
                // before either assigns; only the first to enter creates the instance.
                if (defaultHttpMethod == null) {
                    defaultHttpMethod = new ICOKitHttpMethod();
                }
            }
        }
        return defaultHttpMethod;
    }


    //TODO:======================================一般请求start===========================================================================

    private void retrofitBuild() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect limit is set here, so reads and writes of ordinary JSON calls fall back
        // to OkHttp's own defaults rather than DEFAULT_TIMEOUT.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // Replaces the shared retrofit and requestService fields. Any code that reads
        // requestService later sees whichever build ran most recently.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(System.getProperty("icokit.server", "https://api.chat.example"))
                .build();
        // Retrofit generates the RequestService implementation from its annotations at this point,
        // so every ordinary request pays for a new client and a new service proxy.
        requestService = retrofit.create(RequestService.class);
    }

    /**
     * Same setup as retrofitBuild except the client allows DEFAULT_UPLOAD_TIMEOUT seconds to read
     * and write, for requests that carry a multipart file body.
     */
    private void retrofitUploadBuild() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_UPLOAD_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_UPLOAD_TIMEOUT, TimeUnit.SECONDS);

        // The base URL is read from the icokit.server system property on every build, so setting
        // that property affects the next request without restarting; the Gson converter parses
        // JSON replies and the RxJava adapter lets service methods return Observables.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(System.getProperty("icokit.server", "https://api.chat.example"))
                .build();

        requestService = retrofit.create(RequestService.class);
    }

    //TODO:======================================下载文件===========================================================================
    private void downLoadRetrofitBuild() {
        // Uses a freshly built download client each time, so the interceptor below is attached to
        // every request made through the resulting requestService, not just bundle downloads.
        retrofit = new Retrofit.Builder()
                .client(downloadOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(System.getProperty("icokit.server", "https://api.chat.example"))
                .build();
        requestService = retrofit.create(RequestService.class);
    }

    /**
     * Builds the client for file downloads. For the H5 bundle dist.zip its network interceptor adds
     * If-Modified-Since and records Last-Modified in the "loopinApp" preferences.
     */
    private OkHttpClient downloadOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // Registered as a network interceptor, so the header it adds is part of the request
        // actually written to the server and the response it sees is the raw network reply.
        builder.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The preferences are fetched on every intercepted request through the ICOKit
                // context, so ICOKit must already hold a context when a download runs.
                SharedPreferences mSharedPreferences = ICOKit.getContext().getSharedPreferences("loopinApp", Context.MODE_PRIVATE);

                Request request = chain.request();
                // The stored Last-Modified is dist.zip's, so other downloads neither send nor
                // replace it.
                boolean bundle = request.url().encodedPath().endsWith("/dist.zip");
                // The conditional header is added only when a dist.zip already exists in the
                // bundle directory. On a first install there is no file, so the request goes out
                // unconditional and the server sends the full archive.
                if (bundle && Utils.getFileHave(Constant.bundlePath(ICOKit.getContext()) + "dist.zip")) {
                    request = chain.request().newBuilder()
                            .addHeader("If-Modified-Since", mSharedPreferences.getString("Last-Modified", ""))
                            .build();
                }
                // Sends the possibly rewritten request on and blocks this interceptor until the
                // response headers arrive.
                Response originalResponse = chain.proceed(request);

                // Last-Modified is overwritten after every dist.zip response, including ones that
                // did not send the header. The next conditional request always uses the latest
                // reply.
                if (bundle) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    //保存Last-Modified
                    editor.putString("Last-Modified", originalResponse.header("Last-Modified"));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next bundle request in this process already sees the new
                    // Last-Modified.
                    editor.apply();
                }

                // Every response from this client, bundle or not, reaches the caller with its body
                // wrapped in a FileResponseBody built from the original response.
                return originalResponse.newBuilder()
                        .body(new FileResponseBody(originalResponse))
                        .build();
            }
        });
        return builder.build();
    }

    //TODO:======================================下载文件===========================================================================
    public void saveFile(final Context context, String url, final String savePath, final String fileName) {
        // Rebuilds with the download client so the Last-Modified handling and FileResponseBody
        // wrapping apply to this file.
        downLoadRetrofitBuild();
        // subscribeOn a new thread keeps both the network read and the disk write in the map step
        // off the caller's thread; only onNext and onError move to the main thread.
        requestService.downloadFileFromNet(url)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody responseBody) {
                        boolean flag = Utils.writeResponseBodyToDisk(responseBody, savePath, fileName);
                        // The path is plain concatenation with no separator added, so savePath
                        // must end with one; for example savePath "/data/app/" and fileName
                        // "dist.zip" give "/data/app/dist.zip". A failed write yields null instead
                        // of a path.
                        return flag ? savePath + fileName : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Download and write failures are only logged; saveFile has no subscriber
                        // parameter, so its caller gets no failure signal.
                        LLogger.i("down error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // A path containing "dist.zip" is unpacked into Constant.bundlePath. Any
                        // other file only shows its saved path in a toast.
                        if (s.contains("dist.zip")) {
                            // Extraction reads from Constant.bundlePath + fileName, not from
                            // savePath. The zip is therefore expected to have been saved under
                            // Constant.bundlePath.
                            String sourcePath = Constant.bundlePath(context) + fileName;
                            // The archive is unpacked into the bundle directory itself, next to
                            // the zip it came from.
                            String destinationPath = Constant.bundlePath(context);
                            // The task gets the context held by ICOKit rather than the context
                            // passed to saveFile; the meaning of its last argument is defined by
                            // ZipExtractorTask.
                            ZipExtractorTask task = new ZipExtractorTask(sourcePath, destinationPath, ICOKit.getInstance().getContext(), true);
                            task.execute();
                        } else {
                            // Runs on the main thread because of observeOn above, which the toast
                            // needs.
                            ToastUtil.getInstance(context).showToast(s);
                        }
                    }
                });
    }

    //TODO: 获取配置
    public void getAppConfig(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Ordinary one-step call, and the pattern every other one-step method below repeats. It
        // rebuilds the 5-second-connect client, lets getParams turn the caller's map, the API path
        // and the "get" marker into n, maps the HttpResult through HttpFunc, and hands the
        // Observable and subscriber to toSubscribe.
        retrofitBuild();
        // The path here is only a text argument to getParams and is separate from the path in the
        // RequestService annotation; changing one does not change the other.
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/appConfig/global", mGet);
        // The Observable is a raw type, so the compiler does not check the mapped result against
        // the Subscriber<HttpResult> it is later joined with.
        Observable observable = requestService.getAppConfig(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //通知我的user
    public void userNotice(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET counterpart of noticeRead; both paths start with /personal/notice.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/notice", mGet);
        Observable observable = requestService.userNotice(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 删除帖子
    public void deletePost(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Sent as POST, and this method adds no fields itself, so the caller's map must carry
        // whatever the server needs to pick the post.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/delete", mPost);
        Observable observable = requestService.deletePost(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 取关游戏
    public void unFollowGame(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Paired with followGame, which posts the same kind of map to /game/follow.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/unfollow", mPost);
        Observable observable = requestService.unFollowGame(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 关注
    public void followUser(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Paired with unFollowUser, which posts to /personal/unfollow through the same four steps.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/follow", mPost);
        Observable observable = requestService.followUser(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 固定guild在首页
    public void setGuildTop(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/fixTohome; the path keeps its lower-case h exactly as written when handed
        // to getParams.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/fixTohome", mPost);
        Observable observable = requestService.setGuildTop(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 帖子置顶
    public void fixTopPosted(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Paired with unfixTopPosted; the two differ only in path and service method.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/fixToTop", mPost);
        Observable observable = requestService.fixTopPosted(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 帖子取消置顶
    public void unfixTopPosted(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/unfixToTop", mPost);
        Observable observable = requestService.unfixTopPosted(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:帖子和评论举报
    public void report(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // No fields are added here, so the caller's map alone decides what is reported.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/report", mPost);
        Observable observable = requestService.report(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:设置guild信息
    public void guildSetting(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Same /group/groupSetting call that guildSettingLogo makes as its second step, here
        // without an upload first.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/groupSetting", mPost);
        Observable observable = requestService.guildSetting(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:首页guild信息
    public void guildHome(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET through requestService.getGuildHome, whose name differs from this method's.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/homeInfo", mGet);
        Observable observable = requestService.getGuildHome(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:设置guild 公告
    public void guildNotice(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/notice; unlike guildSetting it goes to a separate endpoint rather than
        // /group/groupSetting.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/notice", mPost);
        Observable observable = requestService.guildNotice(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO：退出群
    public void quitGroup(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/quitGroup with the caller's map as the only source of fields.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/quitGroup", mPost);
        Observable observable = requestService.quitGroup(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:设置guild logo
    public void guildSettingLogo(Subscriber<HttpResult> subscriber, Map<String, String> parmas1, final Map<String, String> parmas2, MultipartBody.Part body) {
        // The upload client is built because the first step sends a multipart body; through the
        // local copy below, the follow-up settings call also runs with the 30-second read and
        // write limits.
        retrofitUploadBuild();
        // The second request goes through this client too, whatever another call builds meanwhile.
        final RequestService service = requestService;
        // First step posts the file to /fileUpload/oss, the same endpoint the plain upload method
        // uses.
        Map<String, String> n1 = HttpMethod.getInstance().getParams(parmas1, "/fileUpload/oss", mPost);
        // flatMap starts the settings request only after the upload emits its result. The upload
        // reply is not passed through HttpFunc, so the subscriber receives only the second call's
        // mapped reply.
        Observable observable = requestService.uploadFile(body, n1).flatMap(new Func1<HttpResult<UrlBean>, Observable<?>>() {
            @Override
            public Observable<?> call(HttpResult<UrlBean> urlBeanHttpResult) {
                UrlBean urlBean = urlBeanHttpResult.getData();
                // Writes the uploaded URL into the caller's own parmas2 map, so that map holds a
                // logo entry after the call; an existing logo key is replaced.
                parmas2.put("logo", urlBean.getUrl());
                Map<String, String> n2 = HttpMethod.getInstance().getParams(parmas2, "/group/groupSetting", mPost);
                return service.guildSetting(n2).map(new HttpFunc());
            }
        });

        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:个人修改信息
    public void userSetting(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Same /account/changeInfo call that userSettingAvatar sends after its upload.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/account/changeInfo", mPost);
        Observable observable = requestService.userSetting(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:我的粉丝
    public void getFansList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /personal/myFans; getConcensList below reads /personal/myConcerns the same way.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/myFans", mGet);
        Observable observable = requestService.getFansList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:我的关注
    public void getConcensList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/myConcerns", mGet);
        Observable observable = requestService.getConcensList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:邀请进group
    public void invite(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
       // POST to /group/inviteToJoin; agreeInvite and refuseInvite further down use
       // /group/agreeInvite and /group/denyInvite.
       retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/inviteToJoin", mPost);
        Observable observable = requestService.invite(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:邀请他们去玩游戏 gameInvite
    public void gameInvite(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /game/gameInvite, sharing the /game prefix with the follow and list calls.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/gameInvite", mPost);
        Observable observable = requestService.gameInvite(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO：get more user post more
    public void getUserMore(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // One of three paged-style search calls with getGuildMore and getGameMore, on
        // /search/user, /search/group and /search/game; getDiscoverySearch uses /search/global.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/search/user", mGet);
        Observable observable = requestService.getUserMore(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:用户帖子列表
    public void userPostList(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // GET to /topic/user; the caller's map selects whose posts are returned.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/user", mGet);
        Observable observable = requestService.userPostList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:获取用户信息
    public void userHomeInfo(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Goes through requestService.userHome, whose name differs from this method's.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/home", mGet);
        Observable observable = requestService.userHome(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:like
    public void postLike(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // POST to /topic/like, built the same way as postComment on /topic/comment.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/like", mPost);
        Observable observable = requestService.postLike(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:使用户取关
    public void unFollowUser(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // Counterpart of followUser on /personal/unfollow.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/unfollow", mPost);
        Observable observable = requestService.unFollowUser(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:comment
    public void postComment(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // POST to /topic/comment; the comment content travels in the caller's map.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/comment", mPost);
        Observable observable = requestService.postComment(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:follow game
    public void followGame(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // Counterpart of unFollowGame on /game/follow.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/follow", mPost);
        Observable observable = requestService.followGame(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO :bindFB
    public void bindFB(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // POST to /account/fbBind; like the other account calls it adds no fields of its own.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/account/fbBind", mPost);
        Observable observable = requestService.bindFB(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:publish
    public void publishPost(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // POST to /topic/publish, also through retrofitBuild and its 5-second connect client.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/topic/publish", mPost);
        Observable observable = requestService.publishPost(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:game server list
    public void getServerList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Goes through requestService.getserverList, spelled with a lower-case s.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/serverList", mGet);
        Observable observable = requestService.getserverList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:搜索
    public void getDiscoverySearch(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /search/global, the broad search beside the three narrower /search calls.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/search/global", mGet);
        Observable observable = requestService.getDiscoverySearch(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:游戏推荐列表
    public void getRecommendList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /game/recommendList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/recommendList", mGet);
        Observable observable = requestService.getRecommendList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:谁the like me
    public void whoLikeList(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // GET to /personal/whoLikeMe through requestService.whoLikeList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/whoLikeMe", mGet);
        Observable observable = requestService.whoLikeList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:上传文件
    public void upload(Subscriber<HttpResult> subscriber, Map<String, String> parmas1, MultipartBody.Part body) {
        // Plain upload: unlike the two chained upload methods, the upload reply itself goes
        // through HttpFunc to the subscriber, so the caller receives the upload result directly.
        retrofitUploadBuild();
        Map<String, String> n1 = HttpMethod.getInstance().getParams(parmas1, "/fileUpload/oss", mPost);
        // The file part is the first argument and the query map the second, the same order the
        // chained methods use.
        Observable observable = requestService.uploadFile(body, n1).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO：create guild
    public void createGuild(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/create through the ordinary client, with no upload step.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/create", mPost);
        Observable observable = requestService.createGuild(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:游戏数组列表  groupList
    public void getGroupList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Uses service method groupList on /game/groupList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/game/groupList", mGet);
        Observable observable = requestService.groupList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO：获取消息列表
    public void getMsgList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /message/list; messageRead posts to /message/messageRead.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/message/list", mGet);
        Observable observable = requestService.getMsgList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:未读改已读
    public void messageRead(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST counterpart to getMsgList on /message/messageRead.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/message/messageRead", mPost);
        Observable observable = requestService.messageRead(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * POST to /group/agreeInvite; refuseInvite below is the counterpart on /group/denyInvite.
     */
    public void agreeInvite(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/agreeInvite", mPost);
        Observable observable = requestService.agreeInvite(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * The path is /group/denyInvite although the method and service names say refuse.
     */
    public void refuseInvite(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/denyInvite", mPost);
        Observable observable = requestService.refuseInvite(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO: 系统消息
    public void systemMsgs(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /message/system alongside getMsgList and getGuildMsgList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/message/system", mGet);
        Observable observable = requestService.systemMsgs(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:获取群会话列表
    public void getGuildMsgList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /message/group through requestService.getGuildMsgList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/message/group", mGet);
        Observable observable = requestService.getGuildMsgList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);

    }

    //TODO:获取成员列表
    public void getMemberList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /group/getMemberList.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/getMemberList", mGet);
        Observable observable = requestService.getMemberList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:移除成员
    public void removeMember(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/kickOut, although the method name says remove.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/kickOut", mPost);
        Observable observable = requestService.removeMember(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:设置管理员
    public void setMemberShip(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/membership; the caller's map decides which member and role.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/membership", mPost);
        Observable observable = requestService.setMemberShip(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:通知我的已读
    public void noticeRead(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST counterpart of userNotice on /personal/noticeRead.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/noticeRead", mPost);
        Observable observable = requestService.noticeRead(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:申请列表
    public void getApplyList(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // GET to /group/applyList; agreeJoin and refuseJoin answer with POSTs to /group/agreeJoin
        // and /group/denyJoin.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/applyList", mGet);
        Observable observable = requestService.getApplyList(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:同意加入
    public void agreeJoin(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /group/agreeJoin.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/agreeJoin", mPost);
        Observable observable = requestService.agreeJoin(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:拒绝加入
    public void refuseJoin(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // The path is /group/denyJoin although the method name says refuse.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/group/denyJoin", mPost);
        Observable observable = requestService.refuseJoin(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:设置用户头像  result为更改头像的地址
    public void userSettingAvatar(Subscriber<HttpResult> subscriber, Map<String, String> parmas1, final Map<String, String> parmas2, MultipartBody.Part body) {
        // Same two-step shape as guildSettingLogo: the upload client is built, the service is
        // copied so the second request keeps it, and parmas2 gains an entry before
        // /account/changeInfo is posted.
        retrofitUploadBuild();
        final RequestService service = requestService;
        Map<String, String> n1 = HttpMethod.getInstance().getParams(parmas1, "/fileUpload/oss", mPost);
        Observable observable = requestService.uploadFile(body, n1).flatMap(new Func1<HttpResult<UrlBean>, Observable<?>>() {
            @Override
            public Observable<?> call(HttpResult<UrlBean> urlBeanHttpResult) {
                UrlBean urlBean = urlBeanHttpResult.getData();
                // Writes the uploaded URL into the caller's parmas2 map, replacing any avatar key
                // already there.
                parmas2.put("avatar", urlBean.getUrl());
                Map<String, String> n2 = HttpMethod.getInstance().getParams(parmas2, "/account/changeInfo", mPost);

                //个人信息加入数据库
                DBUser dbUser = UserDao.getInstance().getUser();
                // The stored user's avatar is set from the upload URL here, before the changeInfo
                // request is sent.
                dbUser.setAvatar(urlBean.getUrl());
                UserDao.getInstance().updateUser(dbUser);

                // Only this second reply is mapped by HttpFunc and delivered to the subscriber.
                return service.userSetting(n2).map(new HttpFunc());
            }
        });

        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:修改用户密码
    public void userChangePwd(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /account/changePassword with the caller's map as the only source of fields.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/account/changePassword", mPost);
        Observable observable = requestService.userChangePwd(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:邮箱绑定
    public void bindEmail_1(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // Paired with bindEmail_2; the two differ only in path and service method, and this class
        // does not enforce which runs first.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/account/bindEmail_1", mPost);
        Observable observable = requestService.bindEmail_1(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:邮箱验证码
    public void bindEmail_2(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /account/bindEmail_2, the second of the two email binding calls.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/account/bindEmail_2", mPost);
        Observable observable = requestService.bindEmail_2(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO:意见反馈
    public void userFeedback(Subscriber<HttpResult> subscriber, Map<String, String> parmas) {
        // POST to /personal/feedback through the ordinary client.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/personal/feedback", mPost);
        Observable observable = requestService.userFeedback(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    //TODO：get more guild post more
    public void getGuildMore(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        // GET to /search/group, one of the three narrower search calls.
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/search/group", mGet);
        Observable observable = requestService.getGuildMore(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * GET to /search/game, built the same way as getUserMore and getGuildMore.
     */
    public void getGameMore(Subscriber<HttpResult> subscriber, Map<String, String> parmas){
        retrofitBuild();
        Map<String, String> n = HttpMethod.getInstance().getParams(parmas, "/search/game", mGet);
        Observable observable = requestService.getGameMore(n).map(new HttpFunc());
        HttpMethod.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Uses the download client, so this request also goes through the FileResponseBody wrapper.
     */
    public void downLoadFile(String url, FileDownLoadCallback fileDownLoadCallback){
        // Rebuilds with the download client even though no file is written here.
        downLoadRetrofitBuild();
        // Returns a Retrofit Call rather than an Observable, so none of the HttpFunc mapping or
        // toSubscribe handling applies.
        Call<ResponseBody> fileCall = requestService.downloadFile(url);
        // enqueue runs the request on OkHttp's dispatcher threads and returns at once; on Android,
        // Retrofit delivers the callback on the main thread.
        fileCall.enqueue(fileDownLoadCallback);
    }
    //TODO:======================================一般请求end===========================================================================
}
