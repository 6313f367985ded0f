/*
 * Started service that downloads an update package and hands it to the system installer. It reads
 * the URL saved under "updateUrl" in the "loopinApp" preferences. When the URL is empty it stops
 * at once; otherwise it downloads to update.apk in the download folder. It stops after the
 * download succeeds or fails. The download callbacks arrive on the main thread through
 * FileDownLoadCallback.
 */
package com.nornelin.icokit.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.network.FileDownLoadCallback;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.selbeno.loopinkit.utils.LLogger;

import java.io.File;

/**
 * Downloads the new version from the "updateUrl" saved with the app config, then opens the
 * installer and stops.
 */
public class VersionUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The preference key and file name must match where the config code stores the update URL,
        // or the service does nothing.
        SharedPreferences sp = getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
        String url = sp.getString("updateUrl", "");
        if (TextUtils.isEmpty(url)) {
            // stopSelf(startId) stops the service only if no later start request has arrived since
            // this one.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ICOKitHttpMethod.getInstance().downLoadFile(url,
                new FileDownLoadCallback(Constant.SDPATH + "download/", "update.apk") {
                    @Override
                    public void onDownLoadSuccess(String filePath) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(filePath)),
                                "application/vnd.android.package-archive");
                        // Required because the install screen is started from a Service, which has
                        // no activity task of its own.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                        stopSelf(startId);
                    }

                    @Override
                    public void onDownLoadFail(Throwable t) {
                        LLogger.e("update download error: " + t.getMessage());
                        stopSelf(startId);
                    }
                });
        // If the system kills the service mid-download, it is not restarted, and the download is
        // simply lost.
        return START_NOT_STICKY;
    }
}
