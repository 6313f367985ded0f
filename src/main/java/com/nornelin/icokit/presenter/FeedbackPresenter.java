/*
 * Sends user feedback and uploads photos for an IFeedbackView. userFeedback uses the shared
 * httpSubscriber slot, unsubscribing the previous request before it starts. uploadFile builds its
 * own local HttpSubscriber and never stores it in that slot, so an upload neither cancels nor is
 * cancelled by a feedback submission, and several uploads can run at once. A successful upload
 * writes the returned URL into the UploadPhoto passed in and hands that object back to the view.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IFeedbackView;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.model.bean.UrlBean;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.utils.Utils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.dao.UserDao;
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
 * feedback presenter
 */
public class FeedbackPresenter extends MvpBasePresenter<IFeedbackView> {
    IFeedbackView mIFeedbackView;
    /**
     * Tracks only feedback submissions; uploads are not stored here.
     */
    HttpSubscriber httpSubscriber = null;

    public FeedbackPresenter(IFeedbackView IFeedbackView) {
        mIFeedbackView = IFeedbackView;
    }

    //用户反馈
    public void userFeedback() {
        if (httpSubscriber != null)
            httpSubscriber.unsubscribe();
        httpSubscriber = new HttpSubscriber<>(feedbackOnNext);
        if (mIFeedbackView != null) {
            ICOKitHttpMethod.getInstance().userFeedback(httpSubscriber, mIFeedbackView.getFeedbackParams());
        }
    }

    /**
     * photo is final because the anonymous listener captures it and fills in its server path on
     * success.
     */
    public void uploadFile(Context context, final UploadPhoto photo) {
        HttpSubscriber<HttpResult> subscriber = new HttpSubscriber<>(new SubscriberOnNextListener<HttpResult>() {
            @Override
            public void onStart() {
                if (mIFeedbackView != null) {
                    mIFeedbackView.onRequestStart();
                }
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (mIFeedbackView != null) {
                    UrlBean data = (UrlBean) httpResult.getData();
                    // The server path is set on the caller's own photo before onUploadSuccess, so
                    // the view gets the updated object.
                    photo.setServerPath(data.getUrl());
                    mIFeedbackView.onUploadSuccess(photo);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onApiError(ApiException e) {
                if (mIFeedbackView != null) {
                    mIFeedbackView.onRequestError(e);
                }
            }

            // Failures other than API errors during an upload are not passed to the view.
            @Override
            public void onOtherError(Throwable e) {
            }
        });
        // With no logged-in user nothing is sent and no callback fires, not even onRequestStart.
        if (UserDao.getInstance().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            try {
                // If the hash algorithm is not available, the exception is only printed and the
                // upload still goes out without an md5 parameter.
                params.put("md5", Utils.generateHashMD5(photo.getNewLocalPath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            File file = new File(photo.getNewLocalPath());
            // The bytes come from the new local path and are always declared image/png.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
            // The part is named "ico_upload", and the file name given to the server is the old
            // local path, while the content comes from the new one.
            MultipartBody.Part body = MultipartBody.Part.createFormData("ico_upload", photo.getOldLocalPath(), requestFile);
            ICOKitHttpMethod.getInstance().upload(subscriber, params, body);

        }
    }

    private SubscriberOnNextListener<HttpResult> feedbackOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIFeedbackView != null) {
                mIFeedbackView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIFeedbackView != null) {
                // The reply payload is ignored; any successful reply counts as a sent feedback.
                mIFeedbackView.onFeedbackSuccess();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIFeedbackView != null) {
                mIFeedbackView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
        }
    };
}
