/*
 * Declares the app's HTTP API as a Retrofit interface, whose implementation Retrofit generates at
 * runtime. Each method maps one server path to either a GET with query parameters or a
 * form-encoded POST. All but the two download methods return an RxJava Observable of HttpResult
 * that wraps the typed payload. Callers pass loose string maps, so parameter names are not checked
 * here and must match what the server expects. A path that begins with a slash replaces the path
 * part of the base URL and keeps only its host.
 */
package com.nornelin.icokit.network;

import com.nornelin.icokit.model.bean.AppConfig;
import com.nornelin.icokit.model.bean.Apply;
import com.nornelin.icokit.model.bean.CreateGuild;
import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.GameServer;
import com.nornelin.icokit.model.bean.GuildHome;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.Member;
import com.nornelin.icokit.model.bean.PostComment;
import com.nornelin.icokit.model.bean.RecommendList;
import com.nornelin.icokit.model.bean.Relation;
import com.nornelin.icokit.model.bean.UrlBean;
import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserGameInfo;
import com.nornelin.icokit.model.bean.UserPost;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.bean.Email;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface RequestService {

    @FormUrlEncoded
    @POST("/game/follow")
    Observable<HttpResult> followGame(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/game/unfollow")
    Observable<HttpResult> unFollowGame(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/personal/follow")
    Observable<HttpResult> followUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/personal/unfollow")
    Observable<HttpResult> unFollowUser(@FieldMap Map<String, String> params);

    @GET("/game/groupList")
    Observable<HttpResult<List<RecommendList.GroupList>>> groupList(@QueryMap Map<String, String> params);

    @GET("/game/recommendList")
    Observable<HttpResult<List<RecommendList>>> getRecommendList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/changeInfo")
    Observable<HttpResult> userSetting(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/changePassword")
    Observable<HttpResult> userChangePwd(@FieldMap Map<String, String> params);

    /**
     * This step returns an Email payload, while bindEmail_2 below returns an untyped result.
     */
    @FormUrlEncoded
    @POST("/account/bindEmail_1")
    Observable<HttpResult<Email>> bindEmail_1(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/bindEmail_2")
    Observable<HttpResult> bindEmail_2(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/fbBind")
    Observable<HttpResult> bindFB(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/quitGroup")
    Observable<HttpResult> quitGroup(@FieldMap Map<String, String> params);

    /**
     * Unlike publishPost, this call returns the created PostComment as a typed payload.
     */
    @FormUrlEncoded
    @POST("/topic/comment")
    Observable<HttpResult<PostComment>> postComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/publish")
    Observable<HttpResult> publishPost(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/personal/feedback")
    Observable<HttpResult> userFeedback(@FieldMap Map<String, String> params);

    @GET("/personal/home")
    Observable<HttpResult<User>> userHome(@QueryMap Map<String, String> params);

    /**
     * The payload is DBMsg, the same type NewMsgDao stores, so a fetched notice can go straight to
     * insertNewMsg or updateUserNotice.
     */
    @GET("/personal/notice")
    Observable<HttpResult<DBMsg>> userNotice(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/like")
    Observable<HttpResult> postLike(@FieldMap Map<String, String> params);

    @GET("/topic/user")
    Observable<HttpResult<List<UserPost>>> userPostList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/kickOut")
    Observable<HttpResult> removeMember(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/fixToTop")
    Observable<HttpResult> fixTopPosted(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/unfixToTop")
    Observable<HttpResult> unfixTopPosted(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/delete")
    Observable<HttpResult> deletePost(@FieldMap Map<String, String> params);

    /**
     * Returns one DiscoverySearch that mixes several result kinds. The three endpoints below each
     * return a list of one of its nested types.
     */
    @GET("/search/global")
    Observable<HttpResult<DiscoverySearch>> getDiscoverySearch(@QueryMap Map<String, String> params);

    @GET("/search/game")
    Observable<HttpResult<List<DiscoverySearch.GameList>>> getGameMore(@QueryMap Map<String, String> params);

    @GET("/search/group")
    Observable<HttpResult<List<DiscoverySearch.GuildList>>> getGuildMore(@QueryMap Map<String, String> params);

    @GET("/search/user")
    Observable<HttpResult<List<DiscoverySearch.UserList>>> getUserMore(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/game/gameInvite")
    Observable<HttpResult> gameInvite(@FieldMap Map<String, String> params);

    @GET("/game/serverList")
    Observable<HttpResult<List<GameServer>>> getserverList(@QueryMap Map<String, String> params);

    @GET("/message/list")
    Observable<HttpResult<List<MMessage>>> getMsgList(@QueryMap Map<String, String> params);

    @GET("/message/group")
    Observable<HttpResult<List<MMessage>>> getGuildMsgList(@QueryMap Map<String, String> params);

    @GET("/message/system")
    Observable<HttpResult<List<MMessage>>> systemMsgs(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/message/messageRead")
    Observable<HttpResult> messageRead(@FieldMap Map<String, String> params);

    /**
     * The photo travels as a multipart body part, while the params map goes into the URL query
     * string, not the body.
     */
    @Multipart
    @POST("/fileUpload/oss")
    Observable<HttpResult<UrlBean>> uploadFile(@Part MultipartBody.Part photo, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> downloadFileFromNet(@Url String url);

    /**
     * Returns a Retrofit Call instead of an Observable, so the caller must run it with execute()
     * or enqueue(), and each Call runs only once.
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST("/group/create")
    Observable<HttpResult<CreateGuild>> createGuild(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/inviteToJoin")
    Observable<HttpResult> invite(@FieldMap Map<String, String> params);

    /**
     * This call and refuseJoin form one pair for join requests, while agreeInvite and refuseInvite
     * below form the pair for invites.
     */
    @FormUrlEncoded
    @POST("/group/agreeJoin")
    Observable<HttpResult> agreeJoin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/denyJoin")
    Observable<HttpResult> refuseJoin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/agreeInvite")
    Observable<HttpResult> agreeInvite(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/denyInvite")
    Observable<HttpResult> refuseInvite(@FieldMap Map<String, String> params);

    @GET("/group/homeInfo")
    Observable<HttpResult<GuildHome>> getGuildHome(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/groupSetting")
    Observable<HttpResult> guildSetting(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/notice")
    Observable<HttpResult> guildNotice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/membership")
    Observable<HttpResult> setMemberShip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/group/fixTohome")
    Observable<HttpResult> setGuildTop(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/topic/report")
    Observable<HttpResult> report(@FieldMap Map<String, String> params);

    /**
     * Supplies the AppConfig settings object, including its nested share record.
     */
    @GET("/appConfig/global")
    Observable<HttpResult<AppConfig>> getAppConfig(@QueryMap Map<String, String> params);

    @GET("/group/getMemberList")
    Observable<HttpResult<List<Member>>> getMemberList(@QueryMap Map<String, String> params);

    @GET("/group/applyList")
    Observable<HttpResult<List<Apply>>> getApplyList(@QueryMap Map<String, String> params);

    @GET("/personal/whoLikeMe")
    Observable<HttpResult<List<Relation>>> whoLikeList(@QueryMap Map<String, String> params);

    @GET("/personal/gameLife")
    Observable<HttpResult<UserGameInfo>> getUserGameInfo(@QueryMap Map<String, String> params);

    @GET("/personal/myConcerns")
    Observable<HttpResult<List<Relation>>> getConcensList(@QueryMap Map<String, String> params);

    @GET("/personal/myFans")
    Observable<HttpResult<List<Relation>>> getFansList(@QueryMap Map<String, String> params);

    /**
     * Posts to /personal/noticeRead, a separate path from messageRead under /message.
     */
    @FormUrlEncoded
    @POST("/personal/noticeRead")
    Observable<HttpResult> noticeRead(@FieldMap Map<String, String> params);

    /**
     * A form-encoded POST whose untyped result carries no payload.
     */
    @FormUrlEncoded
    @POST("/game/plusClear")
    Observable<HttpResult> plusClear(@FieldMap Map<String, String> params);

}
