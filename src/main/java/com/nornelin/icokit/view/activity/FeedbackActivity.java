/*
 * Collects a text feedback message with at most one optional photo and sends it through
 * FeedbackPresenter. Picking an image first checks the storage read permission; the picker result
 * arrives in onActivityResult, which copies the image to a local file and asks the presenter to
 * upload it. onUploadSuccess then records the server path under the original local path. On
 * submit, the current selection is looked up in that record and turned into a JSON array in
 * photoJson, which getFeedbackParams reads, so photoJson is set before userFeedback is called. One
 * shared progress dialog is shown in onRequestStart and hidden by the upload success, feedback
 * success and error callbacks.
 */
package com.nornelin.icokit.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.interfaces.IFeedbackView;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.presenter.FeedbackPresenter;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

public class FeedbackActivity extends MvpActivity<IFeedbackView, FeedbackPresenter> implements IFeedbackView {

    private Context mContext;

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    EditText loopinEdtFeedback;
    Button loopinBtnFeedbackSubmit;
    ImageView loopinIvFeedbackPhoto;
    ImageView loopinIvPhotoDelete;

    private static final int REQUEST_IMAGE = 2;

    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Paths of the images currently chosen. The picker result replaces this list and the delete
     * button clears it. Submit reads only this list, so an image cleared here is not sent even if
     * it was already uploaded.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    /**
     * Maps an original local path to its server path once its upload succeeds. Entries are never
     * removed, so an image picked again after a successful upload is not uploaded a second time.
     */
    private Map<String, String> postPhotos = new HashMap<>();

    /**
     * JSON array of server paths built on submit and read by getFeedbackParams. One uploaded photo
     * gives a one-element array; no photo, or a photo whose upload has not finished, gives [].
     */
    String photoJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_feedback);
        initView();
        init();
    }

    @NonNull
    @Override
    public FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinEdtFeedback = (EditText) findViewById(R.id.loopin_edt_feedback);
        loopinBtnFeedbackSubmit = (Button) findViewById(R.id.loopin_btn_feedback_submit);
        loopinIvFeedbackPhoto = (ImageView) findViewById(R.id.loopin_iv_feedback_photo);
        loopinIvPhotoDelete = (ImageView) findViewById(R.id.loopin_iv_photo_delete);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loopinIvFeedbackPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        loopinBtnFeedbackSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is submitted; the photo is optional. Each selected path is
                // mapped to its server path; an image whose upload has not succeeded is left out.
                if (!TextUtils.isEmpty(loopinEdtFeedback.getText().toString())) {
                    Gson gson = new Gson();
                    List<String> tempUploadPaths = new ArrayList<String>();
                    for (int i = 0; i < mSelectPaths.size(); i++) {
                        if (postPhotos.containsKey(mSelectPaths.get(i)))
                            tempUploadPaths.add(postPhotos.get(mSelectPaths.get(i)));
                    }
                    // Gson writes an empty list as "[]", so the pics parameter is never null once
                    // submit has run.
                    photoJson = gson.toJson(tempUploadPaths);
                    // photoJson must be assigned before this call, because getFeedbackParams puts
                    // it into the request as "pics".
                    getPresenter().userFeedback();
                } else {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_edt_empty);
                }
            }
        });

        loopinIvPhotoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the selection is cleared; postPhotos keeps the uploaded entry, which is
                // what lets a re-pick of the same image skip the upload. The preview returns to
                // the add-photo placeholder.
                mSelectPaths.clear();
                Glide.with(mContext).load(R.drawable.loopin_posted_photo_add).into(loopinIvFeedbackPhoto);
                loopinIvPhotoDelete.setVisibility(View.GONE);
            }
        });
    }

    private void init() {
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
    }

    private void pickImage() {
        // On API 16 and up the read-storage permission is checked first. If it is missing, the
        // picker is not opened now; onRequestPermissionsResult calls pickImage again once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // 最大可选图片数
            int maxNum = 1;

            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true);
            selector.count(maxNum);
            selector.single();
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * When the system says a rationale should be shown, the request is made only from the dialog's
     * OK button. Cancel makes no request, so the picker stays closed.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(FeedbackActivity.this,
                                    new String[]{permission},
                                    requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the read-storage request is handled here. A denial, or an empty result from a
        // cancelled request, leaves the picker closed.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 添加图片返回
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                mSelectPaths = data.getStringArrayListExtra("select_result");
                LLogger.i("mSelectPaths size: " + mSelectPaths.size());
                for (int i = 0; i < mSelectPaths.size(); i++) {
                    // Every image is copied to the same fixed path under Constant.SDPATH and that
                    // copy is what gets uploaded. onUploadSuccess deletes the copy afterwards.
                    String newLocalPath = Utils.saveLocalPath(mContext, mSelectPaths.get(i), Constant.SDPATH + "feedback" + ".jpg");
                    UploadPhoto uploadPhoto = new UploadPhoto();
                    uploadPhoto.setOldLocalPath(mSelectPaths.get(i));
                    uploadPhoto.setIsDelete(false);
                    uploadPhoto.setNewLocalPath(newLocalPath);
                    // The upload is skipped when this original path already has a server path from
                    // an earlier upload.
                    if (!postPhotos.containsKey(mSelectPaths.get(i))) {
                        getPresenter().uploadFile(mContext, uploadPhoto);
                    }
                    // The preview loads the original path with no disk cache, so a new pick is
                    // never served from a cached image. In this loop the last image stays shown;
                    // with the limit of one it is the only image.
                    Glide.with(mContext).load(mSelectPaths.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(loopinIvFeedbackPhoto);
                    loopinIvPhotoDelete.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onUploadSuccess(UploadPhoto uploadPhoto) {
        Loopin.getInstance().hideProgressDialog();
        // The entry is keyed by the old local path so the submit handler can find it from
        // mSelectPaths.
        postPhotos.put(uploadPhoto.getOldLocalPath(), uploadPhoto.getServerPath());
        Utils.deleteFile(uploadPhoto.getNewLocalPath());
    }

    @Override
    public void onFeedbackSuccess() {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_submit_success);
        finish();
    }

    @Override
    public Map<String, String> getFeedbackParams() {
        Map<String, String> params = new HashMap<>();
        // The session id comes from the stored user and is sent with the content and the JSON list
        // of photo paths.
        params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put("content", loopinEdtFeedback.getText().toString());
        params.put("pics", photoJson);

        return params;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // The error toast shows the throwable's message, and the dialog is hidden so the user can
        // try again.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
