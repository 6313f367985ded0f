/*
 * Sends user-setting changes and avatar uploads for a settings screen and reports success or
 * failure to the view. Both public methods share one HttpSubscriber field, so starting either
 * cancels whatever request was still running. userSetting stores a caller-given type that the
 * shared listener echoes back on success. uploadAndUpdate builds a multipart body from a local
 * image file and always reports success as type 1. Both methods read their parameters from the
 * view's getSettingParams.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IUserSettingView;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.utils.Utils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @Title: UserSettingPresenter
 */
public class UserSettingPresenter extends MvpBasePresenter<IUserSettingView> {

    IUserSettingView mIUserSettingView;
    /**
     * Single subscriber slot for both requests; each new call unsubscribes the one before it.
     */
    HttpSubscriber httpSubscriber = null;

    public UserSettingPresenter(IUserSettingView mIUserSettingView){
        this.mIUserSettingView = mIUserSettingView;

    }

    /**
     * Type passed to userSetting, returned unchanged by settingOnNext.onSettingSuccess; a later
     * call overwrites it.
     */
    private int mType;
    private SubscriberOnNextListener settingOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (null != mIUserSettingView) {
                mIUserSettingView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (null != mIUserSettingView) {
                // A false payload reports nothing to the view; only true triggers
                // onSettingSuccess.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIUserSettingView.onSettingSuccess(mType);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (null != mIUserSettingView) {
                mIUserSettingView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (null != mIUserSettingView) {
                mIUserSettingView.onRequestError(e);
            }
        }
    };


    /**
     * Uploads the photo at uploadPhoto.getNewLocalPath() as the new avatar, together with the
     * view's setting parameters and an "md5" entry.
     */
    public void uploadAndUpdate(UploadPhoto uploadPhoto) {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        // Its own anonymous listener, not settingOnNext, so this success is always reported with
        // type 1, whatever mType holds.
        httpSubscriber = new HttpSubscriber<HttpResult>(new SubscriberOnNextListener<HttpResult>() {
            @Override
            public void onStart() {
                if (null != mIUserSettingView) {
                    mIUserSettingView.onRequestStart();
                }
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (null != mIUserSettingView) {
                    Boolean isSuccess = (Boolean) httpResult.getData();
                    if (isSuccess) {
                        mIUserSettingView.onSettingSuccess(1);
                    }
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onApiError(ApiException e) {
                if (null != mIUserSettingView) {
                    mIUserSettingView.onRequestError(e);
                }
            }

            @Override
            public void onOtherError(Throwable e) {
                if (null != mIUserSettingView) {
                    mIUserSettingView.onRequestError(e);
                }
            }
        });
        if (null != mIUserSettingView) {
            Map<String, String> hashMap = new HashMap<>();
            try {
                // The value Utils.generateHashMD5 returns for the photo path is sent as "md5"; if
                // the algorithm is unavailable the exception is printed and the map is sent
                // without that key.
                hashMap.put("md5",Utils.generateHashMD5(uploadPhoto.getNewLocalPath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            File file = new File(uploadPhoto.getNewLocalPath());
            // The body is always labelled image/png, whatever format the file has.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            // Form field "ico_upload" carries the file, with the full local path given as its
            // filename.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("ico_upload",uploadPhoto.getNewLocalPath(),requestBody);
            ICOKitHttpMethod.getInstance().userSettingAvatar(httpSubscriber, hashMap, mIUserSettingView.getSettingParams(), photo);
        }
    }

    /**
     * The type is saved before sending so the success callback can tell the view which setting
     * succeeded.
     */
    public void userSetting(int type) {
        mType = type;
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(settingOnNext);
        if (null != mIUserSettingView) {
            ICOKitHttpMethod.getInstance().userSetting(httpSubscriber, mIUserSettingView.getSettingParams());
        }
    }
}
