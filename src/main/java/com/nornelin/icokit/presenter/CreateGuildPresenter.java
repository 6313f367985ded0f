/*
 * Creates a guild through two kinds of request: uploadFile sends one image file and returns it
 * with its server URL, and createGuild submits the view's creation parameters. Uploads use a fresh
 * subscriber per call, so several can run at once. createGuild reuses the httpSubscriber field and
 * cancels its own previous request. A successful creation notifies the view and then posts
 * "gameInfoReload" on RxBus for other listeners.
 */
package com.nornelin.icokit.presenter;

import android.content.Context;

import com.nornelin.icokit.interfaces.ICreateGuild;
import com.nornelin.icokit.model.bean.CreateGuild;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.model.bean.UrlBean;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.utils.Utils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateGuildPresenter extends MvpBasePresenter<ICreateGuild> {
    ICreateGuild mICreateGuild;
    HttpSubscriber httpSubscriber = null;
    private Context mContext;

    public CreateGuildPresenter(ICreateGuild iCreateGuild){
        this.mICreateGuild=iCreateGuild;

    }

    public void uploadFile(final Context context,final UploadPhoto uploadPhoto){
        // A local subscriber per upload, so a later upload or createGuild never cancels this one.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<>(new SubscriberOnNextListener<HttpResult>() {
            @Override
            public void onStart() {
              if(mICreateGuild != null){
                  mICreateGuild.onRequestStart();
              }
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if(mICreateGuild!=null){
                    UrlBean bean= (UrlBean) httpResult.getData();
                    // The server URL is written into the same UploadPhoto the caller passed, and
                    // that object is handed back to the view.
                    uploadPhoto.setServerPath(bean.getUrl());
                    mICreateGuild.onUploadSuccess(uploadPhoto);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onApiError(ApiException e) {
                if(mICreateGuild!=null){
                    mICreateGuild.onRequestError(e);
                }
            }

            @Override
            public void onOtherError(Throwable t) {
                if(mICreateGuild!=null){
                    mICreateGuild.onRequestError(t);
                }
            }
        });
        // Without a logged-in user nothing is sent, and the view gets no callback, not even
        // onRequestStart.
        if (UserDao.getInstance().getUser() != null) {
            Map<String, String> map = new HashMap<>();

            try {
                // If MD5 is unavailable, the exception is only printed and the upload goes ahead
                // without an md5 field.
                map.put("md5", Utils.generateHashMD5(uploadPhoto.getNewLocalPath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            File file = new File(uploadPhoto.getNewLocalPath());
            // The body is labelled image/png whatever the file's real format. It is sent as form
            // field ico_upload, with the full local path as its file name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part mPart = MultipartBody.Part.createFormData("ico_upload", uploadPhoto.getNewLocalPath(), requestBody);
            ICOKitHttpMethod.getInstance().upload(httpSubscriber, map, mPart);
        }
    }

    public void createGuild(){
        if(httpSubscriber!=null){
            // Cancels the previous create request before starting a new one.
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(createOnNext);
        if(mICreateGuild!=null){
            ICOKitHttpMethod.getInstance().createGuild(httpSubscriber, mICreateGuild.getCreateParams());
        }
    }

    private SubscriberOnNextListener createOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
          if(mICreateGuild!=null){
              mICreateGuild.onRequestStart();
          }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mICreateGuild != null) {
                CreateGuild data = (CreateGuild) httpResult.getData();
                mICreateGuild.onSuccess(data);
                // Posted only after onSuccess, and only when the view is non-null, because it sits
                // inside the null check.
                RxBus.getInstance().post("gameInfoReload");
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mICreateGuild != null) {
                mICreateGuild.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable t) {
            if (mICreateGuild != null) {
                mICreateGuild.onRequestError(t);
            }
        }
    };

}
