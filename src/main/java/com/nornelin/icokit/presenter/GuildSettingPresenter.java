/*
 * Drives the guild settings screen: each public method wraps a listener in an HttpSubscriber,
 * reads request parameters from the view and passes both to the ICOKitHttpMethod singleton, and
 * the listener relays start, result and errors back to that view. guildSetting, guildNotice and
 * userSetting share the httpSubscriber field, so starting one unsubscribes whichever of those
 * three is still pending. guildHome, quitGroup and uploadAndUpdate each use a fresh local
 * subscriber that nothing else cancels. Each callback that touches the view first checks it for
 * null. A successful exit also broadcasts a reload event on RxBus.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IGuildSettingView;
import com.nornelin.icokit.model.bean.GuildHome;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.utils.Utils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Callbacks report to the view passed to the constructor, held in mIGuildSettingView, rather than
 * to one attached through the base class.
 */
public class GuildSettingPresenter extends MvpBasePresenter<IGuildSettingView>{

    /**
     * Subscriber of the latest guildSetting, guildNotice or userSetting request, kept so the next
     * of those calls can unsubscribe it before replacing it; null until the first such call.
     */
    HttpSubscriber httpSubscriber = null;

    /**
     * Listener for guildSetting: shows the loading state on start and reports success only when
     * the response data is Boolean true; a false reply produces no callback at all, neither
     * success nor error.
     */
    private SubscriberOnNextListener settingOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGuildSettingView != null){
                // The data is cast straight to Boolean, so this listener expects the settings
                // endpoint to return a boolean payload.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess)
                    mIGuildSettingView.onSettingSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }
    };

    /**
     * Listener for quitGroup; same shape as the settings listener but reports through
     * onExitSuccess.
     */
    private SubscriberOnNextListener exitGuildOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGuildSettingView != null){
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess) {
                    mIGuildSettingView.onExitSuccess();
                    // Posted after the view callback so other RxBus subscribers listening for this
                    // string can reload game info; nothing is posted when the reply is false.
                    RxBus.getInstance().post("gameInfoReload");
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }
    };

    /**
     * Listener for guildNotice; publishing a notice reports through the same onSettingSuccess
     * callback as a settings change, so the view cannot tell the two apart by callback alone.
     */
    private SubscriberOnNextListener publishNoticeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGuildSettingView != null){
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess)
                    mIGuildSettingView.onSettingSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }
    };

    /**
     * Listener for userSetting; it also reports through onSettingSuccess.
     */
    private SubscriberOnNextListener userSettingOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGuildSettingView != null){
                Boolean isSuccess = (Boolean) httpResult.getData();
                if(isSuccess)
                    mIGuildSettingView.onSettingSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }
    };

    /**
     * Listener for guildHome: it has no success flag and passes the response data, cast to
     * GuildHome, straight to the view.
     */
    private SubscriberOnNextListener guildHomeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(mIGuildSettingView != null){
                GuildHome guildHome = (GuildHome) httpResult.getData();
               mIGuildSettingView.onGuildHomeSuccess(guildHome);

            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if(mIGuildSettingView != null){
                mIGuildSettingView.onRequestError(e);
            }
        }
    };

    /**
     * View given to the constructor; every request reads its parameters from it and every listener
     * reports to it.
     */
    IGuildSettingView mIGuildSettingView;

    public GuildSettingPresenter(IGuildSettingView IGuildSettingView) {
        mIGuildSettingView = IGuildSettingView;
    }


    /**
     * Sends the guild settings from getGuildSettingParams, first unsubscribing the previous shared
     * request through unSubscribe.
     */
    public void guildSetting() {
        if(httpSubscriber != null){
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(settingOnNext);
        // The new subscriber is stored before this null check, so with no view the field still
        // holds a subscriber and no request is sent.
        if(mIGuildSettingView != null) {
            ICOKitHttpMethod.getInstance().guildSetting(httpSubscriber,mIGuildSettingView.getGuildSettingParams());
        }
    }

    /**
     * Publishes a guild notice with getGuildNoticeParams, replacing the shared subscriber the same
     * way guildSetting does.
     */
    public void guildNotice() {
        if(httpSubscriber != null){
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<>(publishNoticeOnNext);
        if(mIGuildSettingView != null) {
            ICOKitHttpMethod.getInstance().guildNotice(httpSubscriber,mIGuildSettingView.getGuildNoticeParams());
        }
    }

    public void guildHome() {
        // This local subscriber shadows the field, so the guild home load is never unsubscribed by
        // the other calls and does not unsubscribe them.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(guildHomeOnNext);
        if(mIGuildSettingView != null) {
            ICOKitHttpMethod.getInstance().guildHome(httpSubscriber, mIGuildSettingView.getGuildHomeParams());
        }
    }

    /**
     * Leaves the guild using the same parameters as guildHome, from getGuildHomeParams, on a local
     * subscriber outside the shared chain.
     */
    public void quitGroup() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(exitGuildOnNext);
        if(mIGuildSettingView != null) {
            ICOKitHttpMethod.getInstance().quitGroup(httpSubscriber,mIGuildSettingView.getGuildHomeParams());
        }
    }

    /**
     * Uploads the new logo at uploadPhoto's local path as one multipart request together with an
     * md5 field and the guild settings params; success is reported through onSetLogoSuccess.
     */
    public void uploadAndUpdate(Context context, UploadPhoto uploadPhoto) {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(new SubscriberOnNextListener<HttpResult>() {
            @Override
            public void onStart() {
                if(mIGuildSettingView != null){
                    mIGuildSettingView.onRequestStart();
                }
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if(mIGuildSettingView != null){
                    Boolean isSuccess = (Boolean) httpResult.getData();
                    // Logs the raw flag before checking it, so a false reply still leaves a trace
                    // in the log even though the view hears nothing.
                    LLogger.i("setLogoSuccess: " + isSuccess);
                    if(isSuccess)
                        mIGuildSettingView.onSetLogoSuccess();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onApiError(ApiException e) {
                if(mIGuildSettingView != null){
                    mIGuildSettingView.onRequestError(e);
                }
            }

            @Override
            public void onOtherError(Throwable e) {
                if(mIGuildSettingView != null){
                    mIGuildSettingView.onRequestError(e);
                }
            }
        });
        // With no view nothing is built: the file is not hashed or read and no request goes out.
        if(mIGuildSettingView != null){
            Map<String, String> uploadParams = new HashMap<>();
            try {
                // If MD5 is unavailable, the upload parameters go without the md5 entry rather than
                // aborting the upload.
                uploadParams.put("md5",Utils.generateHashMD5(uploadPhoto.getNewLocalPath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The same path feeds the hash, the file body and the multipart filename, so all three
            // describe one file.
            File file = new File(uploadPhoto.getNewLocalPath());
            // The part is declared as image/png whatever the file's actual format.
            RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
            // "ico_upload"是上传文件的字段名，文件名使用本地路径。
            MultipartBody.Part photo = MultipartBody.Part.createFormData(
                    "ico_upload", uploadPhoto.getNewLocalPath(), image);
            // Sends the md5 map, the guild settings params from the view and the photo part in one
            // call.
            ICOKitHttpMethod.getInstance().guildSettingLogo(httpSubscriber,uploadParams,mIGuildSettingView.getGuildSettingParams(),photo);
        }
    }

    /**
     * Sends user settings from getUserSettingParams through the shared subscriber, unsubscribing
     * the previous shared request first.
     */
    public void userSetting(){
        if (httpSubscriber!=null) httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber(userSettingOnNext);
        if(mIGuildSettingView != null) {
            ICOKitHttpMethod.getInstance().userSetting(httpSubscriber,mIGuildSettingView.getUserSettingParams());
        }

    }

}
