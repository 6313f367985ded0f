/*
 * Sends post-publish and photo-upload requests through the shared ICOKitHttpMethod client and
 * reports results to an IPublishVIew. publishPost keeps one subscriber in a field and cancels the
 * previous one before each new request, so only the latest publish can reach the view. uploadFile
 * instead builds a fresh subscriber per call, so several photos can upload at once and a publish
 * never cancels them. Upload callbacks also write progress into the UploadPhoto they were given.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.IPublishVIew;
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

public class PublishPresenter extends MvpBasePresenter<IPublishVIew> {

    /**
     * View captured at construction; publishPost skips its request when this is null, while
     * uploadFile still sends and only the view notifications and success updates are skipped.
     */
    IPublishVIew mIPublishVIew;
    /**
     * Holds the in-flight publish subscriber so the next publishPost can cancel it.
     */
    HttpSubscriber httpSubscriber = null;

    public PublishPresenter(IPublishVIew publishVIew) {
        mIPublishVIew = publishVIew;
    }

    /**
     * Publish callbacks: start and errors go straight to the view, and any successful response is
     * reported as the fixed tag "publish" without reading its data.
     */
    private SubscriberOnNextListener getDataOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPublishVIew != null) {
                mIPublishVIew.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onSuccess("publish");
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onRequestError(e);
            }
        }
    };

    private SubscriberOnNextListener uploadOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPublishVIew != null) {
                UrlBean bean = (UrlBean) httpResult.getData();
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onApiError(ApiException e) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIPublishVIew != null) {
                mIPublishVIew.onRequestError(e);
            }
        }
    };

    public void publishPost(Map<String, String> map){
        // Cancel the earlier publish first so a slow older response cannot call onSuccess after a
        // newer post was sent.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(getDataOnNext);
        if (mIPublishVIew != null) {
            ICOKitHttpMethod.getInstance().publishPost(
                    httpSubscriber,map
            );
        }
    }

    /**
     * Uploads the photo, tracking its status: 1 while uploading, 2 when done, 0 on error.
     * @param uploadPhoto
     */
    public void uploadFile(final Context context, final UploadPhoto uploadPhoto) {
        // A local subscriber shadows the field, so this upload is never cancelled by publishPost
        // or by another uploadFile call.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(new SubscriberOnNextListener<HttpResult>() {
            @Override
            public void onStart() {
                uploadPhoto.setStatus(1);
            }

            @Override
            public void onNext(HttpResult result) {
                if (mIPublishVIew != null) {
                    UrlBean bean = (UrlBean) result.getData();
                    // The returned URL is stored on the photo before the status moves to done, so
                    // the view receives it filled in; these updates happen only while a view is
                    // attached.
                    uploadPhoto.setServerPath(bean.getUrl());
                    uploadPhoto.setStatus(2);
                    mIPublishVIew.onUploadSuccess(uploadPhoto);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onApiError(ApiException e) {
                if (mIPublishVIew != null) {
                    mIPublishVIew.onRequestError(e);
                }
                uploadPhoto.setStatus(0);
            }


            @Override
            public void onOtherError(Throwable e) {
                if (mIPublishVIew != null) {
                    mIPublishVIew.onRequestError(e);
                }
                uploadPhoto.setStatus(0);
            }
        });

        // Without a logged-in user nothing is sent and the photo status stays as it was, since
        // onStart never runs.
        if (UserDao.getInstance().getUser() != null) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                // If MD5 is unavailable the exception is only logged and the upload goes ahead
                // without the md5 field.
                map.put("md5", Utils.generateHashMD5(uploadPhoto.getNewLocalPath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            File file = new File(uploadPhoto.getNewLocalPath());
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("image/png"), file);
            // The part is named ico_upload; its bytes come from the new local path declared as
            // image/png, while the old local path is sent as the file name.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("ico_upload", uploadPhoto.getOldLocalPath(), requestBody);

            ICOKitHttpMethod.getInstance().upload(
                    httpSubscriber,
                    map,
                    photo
            );
        }
    }
}
