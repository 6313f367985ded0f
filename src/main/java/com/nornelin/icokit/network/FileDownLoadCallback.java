/*
 * Retrofit callback for a file download. A successful response is written to disk on a worker
 * thread. Every outcome (HTTP error, missing body, network failure, write failure) ends in exactly
 * one of the two abstract methods, and that call is always posted to the main looper. Subclasses
 * only implement onDownLoadSuccess and onDownLoadFail. The reported path is savePath + fileName,
 * so savePath should end with a separator: for example "/sdcard/app/download/" + "update.apk"
 * gives "/sdcard/app/download/update.apk".
 */
package com.nornelin.icokit.network;

import android.os.Handler;
import android.os.Looper;

import com.nornelin.icokit.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of ICOKitHttpMethod.downLoadFile: writes the downloaded body to savePath + fileName off
 * the main thread, then reports on the main thread.
 */
public abstract class FileDownLoadCallback implements Callback<ResponseBody> {

    private final String mSavePath;
    private final String mFileName;
    /**
     * Bound to the main looper so that callbacks from the worker thread and from Retrofit both
     * reach subclasses on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FileDownLoadCallback(String savePath, String fileName) {
        mSavePath = savePath;
        mFileName = fileName;
    }

    /**
     * @param filePath the written file, savePath + fileName
     */
    public abstract void onDownLoadSuccess(String filePath);

    public abstract void onDownLoadFail(Throwable t);

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // A non-2xx status or an empty body goes straight to failure with the status code in the
        // message; for example a 404 becomes "download failed: 404".
        if (!response.isSuccessful() || response.body() == null) {
            fail(new IOException("download failed: " + response.code()));
            return;
        }
        // Writing the stream to disk is blocking I/O, so it runs on its own thread rather than in
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.writeResponseBodyToDisk(response.body(), mSavePath, mFileName)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownLoadSuccess(mSavePath + mFileName);
                        }
                    });
                } else {
                    fail(new IOException("write failed: " + mSavePath + mFileName));
                }
            }
        }).start();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        fail(t);
    }

    /**
     * Funnels every failure path through the main-thread handler.
     */
    private void fail(final Throwable t) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDownLoadFail(t);
            }
        });
    }
}
