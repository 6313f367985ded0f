/*
 * Lets the user write text, pick up to three images and publish them as one post, uploading each
 * newly picked image through the presenter right after it is picked. mSelectPaths holds the picked
 * local paths in display order. postPhotos maps each path to its UploadPhoto, whose status drives
 * the flow: 0 starts an upload, and 2 marks a photo whose server path can be sent.
 * checkPhotoUpload sends the post only once every selected photo has status 2, and after the
 * publish button is pressed each onUploadSuccess runs that check again until it does. initView
 * must run before init, which reads the intent extras and registers the three image views.
 */
package com.nornelin.icokit.view.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.interfaces.IPublishVIew;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.presenter.PublishPresenter;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

public class PublishPostActivity extends MvpActivity<IPublishVIew, PublishPresenter> implements IPublishVIew {
    private Context mContext;
    public ImageView ivPhoto1;
    public ImageView ivPhoto2;
    public ImageView ivPhoto3;
    public ImageView ivPhotoDelete1;
    public ImageView ivPhotoDelete2;
    public ImageView ivPhotoDelete3;
    public ImageView ivChosePhoto;
    public ImageView ivPostChose;
    public ImageView ivPhotoAdd;
    public EditText edtContent;
    public FrameLayout flPhoto1;
    public FrameLayout flPhoto2;
    public FrameLayout flPhoto3;
    public Button btnPublish;
    public ImageButton ibBack;
    public TextView tvPostToGame;
    public TextView tvTitle;
    RelativeLayout rlSyn;

    private String title = "";
    /**
     * Sent as sync_state. init sets "2" for a game post and "1" for a group post, and the switch
     * later sets "1" or "3".
     */
    private String syncState = "";
    private String groupId = "";
    private String gameId = "";
    /**
     * Only compared against "0", which hides the sync row.
     */
    private String hasGroup;
    String postType;
    /**
     * Frame image views in order; onActivityResult loads picked image i into entry i. Filled by
     * init only when the webPosition extra is non-empty.
     */
    private ArrayList<ImageView> mImageViews = new ArrayList<>();
    /**
     * Local paths from the image selector, in the order the frames show them. onActivityResult
     * replaces the whole list, and the delete buttons remove entries from it.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    private ArrayList<String> tempUploadPaths = new ArrayList<>();
    /**
     * Keyed by original local path. Entries are added on pick and replaced on upload success but
     * never removed, so re-picking a deleted path reuses its earlier upload state.
     */
    private Map<String, UploadPhoto> postPhotos = new HashMap<>();
    private boolean isPostGame = false;
    /**
     * Set once the publish button is pressed while a user is stored; from then on every upload
     * completion retries the publish.
     */
    private boolean isOnClick = false;
    private InputMethodManager imm;
    private static final int REQUEST_IMAGE = 2;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_publish_post);
        // Views must be bound first because init writes into them.
        initView();
        init();
    }

    @NonNull
    @Override
    public PublishPresenter createPresenter() {
        return new PublishPresenter(this);
    }

    /**
     * Binds the views and wires each click. Both the add and choose buttons open the selector. The
     * delete buttons only edit mSelectPaths and frame visibility, so the images in the remaining
     * frames are not reloaded.
     */
    private void initView() {
        edtContent = (EditText) findViewById(R.id.loopin_edt_publish_content);
        ivChosePhoto = (ImageView) findViewById(R.id.loopin_iv_chose_photo);
        flPhoto1 = (FrameLayout) findViewById(R.id.loopin_fl_publish_photo1);
        flPhoto2 = (FrameLayout) findViewById(R.id.loopin_fl_publish_photo2);
        flPhoto3 = (FrameLayout) findViewById(R.id.loopin_fl_publish_photo3);
        ivPhoto1 = (ImageView) findViewById(R.id.loopin_iv_publish_photo1);
        ivPhoto2 = (ImageView) findViewById(R.id.loopin_iv_publish_photo2);
        ivPhoto3 = (ImageView) findViewById(R.id.loopin_iv_publish_photo3);
        ivPhotoDelete1 = (ImageView) findViewById(R.id.loopin_iv_photo_delete1);
        ivPhotoDelete2 = (ImageView) findViewById(R.id.loopin_iv_photo_delete2);
        ivPhotoDelete3 = (ImageView) findViewById(R.id.loopin_iv_photo_delete3);
        ivPhotoAdd = (ImageView) findViewById(R.id.loopin_iv_photo_add);
        ivPostChose = (ImageView) findViewById(R.id.loopin_iv_post_chose);
        btnPublish = (Button) findViewById(R.id.loopin_btn_toolbar);
        tvTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        tvPostToGame = (TextView) findViewById(R.id.loopin_tv_post_to_game);
        ibBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        rlSyn = (RelativeLayout) findViewById(R.id.loopin_rl_syn_guild);
        ivChosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        ivPhotoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        ivPhotoDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible frames show the remaining paths in order, so frame 1 shows the first.
                if (mSelectPaths != null) {
                    mSelectPaths.remove(0);
                    flPhoto1.setVisibility(View.GONE);
                    ivPhotoAdd.setVisibility(View.VISIBLE);
                }
            }
        });
        ivPhotoDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frame 2 shows the first path once frame 1 is deleted, else the second.
                mSelectPaths.remove(flPhoto1.getVisibility() == View.VISIBLE ? 1 : 0);
                flPhoto2.setVisibility(View.GONE);
                ivPhotoAdd.setVisibility(View.VISIBLE);
            }
        });
        ivPhotoDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectPaths != null) {
                    // Frame 3 is shown only for three picks, and its path stays last after earlier
                    // deletions. For example, [A, B, C] with delete 1 becomes [B, C], and delete 3
                    // then removes C.
                    mSelectPaths.remove(mSelectPaths.size() - 1);
                    flPhoto3.setVisibility(View.GONE);
                    ivPhotoAdd.setVisibility(View.VISIBLE);
                }
            }
        });
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photo a toast is shown; with photos but no stored user nothing happens.
                if (mSelectPaths.size() == 0) {//提示不能为空
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_post_photo_empty);
                } else if (UserDao.getInstance().getUser() != null) {
                    // Marks the publish as pending so onUploadSuccess keeps calling
                    // checkPhotoUpload.
                    isOnClick = true;
                    checkPhotoUpload();
                }
            }
        });
        ivPostChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch on sets sync_state to "3" and turning it off sets "1",
                // replacing the value init chose.
                if (isPostGame) {
                    isPostGame = false;
                    ivPostChose.setBackground(mContext.getResources().getDrawable(R.drawable.loopin_switch_off));
                    syncState = "1";
                } else {
                    isPostGame = true;
                    ivPostChose.setBackground(mContext.getResources().getDrawable(R.drawable.loopin_switch_on));
                    syncState = "3";
                }
            }
        });
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard only when some view has focus and a window token, since
                // hideSoftInputFromWindow needs that token.
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });
    }

    /**
     * Reads the launch extras into the post fields. The title, the publish button and the image
     * view list are set up only when webPosition is non-empty.
     */
    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        title = getIntent().getStringExtra("titleStr");
        groupId = getIntent().getStringExtra("groupId");
        gameId = getIntent().getStringExtra("gameId");
        postType = getIntent().getStringExtra("webPosition");
        hasGroup = getIntent().getStringExtra("hasGroup");
        if (!TextUtils.isEmpty(postType)) {
            // A hasGroup of "0" hides the sync row; a missing hasGroup leaves it shown.
            if (!TextUtils.isEmpty(hasGroup) && hasGroup.equals("0")) {
                rlSyn.setVisibility(View.GONE);
            }
            // Any other non-empty webPosition keeps the layout's label and leaves syncState empty.
            if (postType.equals("game")) {//游戏社区，可以发布到公会
                tvPostToGame.setText(mContext.getText(R.string.loopin_post_to_guild));
                syncState = "2";

            } else if (postType.equals("group")) {//公会频道，可以发布到游戏动态
                tvPostToGame.setText(mContext.getText(R.string.loopin_post_to_game));
                syncState = "1";

            }
            tvTitle.setText(title);
            btnPublish.setVisibility(View.VISIBLE);
            btnPublish.setText(mContext.getText(R.string.loopin_publish));
            mImageViews.add(ivPhoto1);
            mImageViews.add(ivPhoto2);
            mImageViews.add(ivPhoto3);
        }
    }

    /**
     * On API 16 and up, asks for storage read permission first when it is not granted, and
     * onRequestPermissionsResult calls this method again after a grant. Otherwise it opens the
     * multi-image selector.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            int maxNum = 3;
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true);
            selector.count(maxNum);
            selector.multi();
            // Pre-selects the current paths so the selector returns the full new set, up to three,
            // with camera capture offered.
            selector.origin(mSelectPaths);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * Shows a rationale dialog before the system request only when the platform says one is due.
     * Cancelling that dialog requests nothing.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PublishPostActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Builds and sends the post. checkPhotoUpload calls it only when every selected photo has
     * status 2.
     */
    private void publishPost() {
        Gson gson = new Gson();
        tempUploadPaths.clear();
        for (int i = 0; i < mSelectPaths.size(); i++) {
            // Server paths keep the display order: paths [A, B] with server paths sA and sB are
            // sent in pics as ["sA","sB"].
            if (postPhotos.get(mSelectPaths.get(i)).getStatus() == 2) {
                tempUploadPaths.add(postPhotos.get(mSelectPaths.get(i)).getServerPath());
            }
        }
        String photoJson = gson.toJson(tempUploadPaths);
        Map<String, String> params = new HashMap<>();
        // getUser is called again here and must still return the user that the publish click
        // required.
        params.put("sid", UserDao.getInstance().getUser().getSid());
        // Content is sent as typed, with no trimming or empty check.
        params.put("content", edtContent.getText().toString());
        params.put("pics", photoJson);
        params.put("group_id", groupId);
        params.put("game_id", gameId);
        params.put("sync_state", syncState);
        getPresenter().publishPost(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage read request is handled: a grant reopens the selector and a denial does
        // nothing.
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled selection, changes nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The returned list replaces mSelectPaths, so paths deselected in the selector drop
            // out here.
            mSelectPaths = data.getStringArrayListExtra("select_result");
            LLogger.i("mSelectPaths size: " + mSelectPaths.size());
            // Frames 1 to n are shown for n picks, and the add button stays visible below three.
            // An empty result matches no branch and leaves the frames as they were.
            if (mSelectPaths.size() == 1) {
                flPhoto1.setVisibility(View.VISIBLE);
                flPhoto2.setVisibility(View.GONE);
                flPhoto3.setVisibility(View.GONE);
                ivPhotoAdd.setVisibility(View.VISIBLE);
            } else if (mSelectPaths.size() == 2) {
                flPhoto1.setVisibility(View.VISIBLE);
                flPhoto2.setVisibility(View.VISIBLE);
                flPhoto3.setVisibility(View.GONE);
                ivPhotoAdd.setVisibility(View.VISIBLE);
            } else if (mSelectPaths.size() == 3) {
                flPhoto1.setVisibility(View.VISIBLE);
                flPhoto2.setVisibility(View.VISIBLE);
                flPhoto3.setVisibility(View.VISIBLE);
                ivPhotoAdd.setVisibility(View.GONE);
            }
            for (int i = 0; i < mSelectPaths.size(); i++) {
                // Each pick gets a working file named by its position under Constant.SDPATH, for
                // example postPhoto0.jpg for the first pick, so a later pick at the same position
                // reuses that name.
                String newLocalPath = Utils.saveLocalPath(mContext, mSelectPaths.get(i),
                        Constant.SDPATH + "postPhoto" + i + ".jpg");
                UploadPhoto uploadPhoto = new UploadPhoto();
                uploadPhoto.setOldLocalPath(mSelectPaths.get(i));
                uploadPhoto.setIsDelete(false);
                uploadPhoto.setIndex(i);
                uploadPhoto.setNewLocalPath(newLocalPath);
                uploadPhoto.setStatus(0);
                // An existing entry is kept, so a photo picked again keeps its status and is not
                // uploaded twice. In that case the new object is dropped.
                if (!postPhotos.containsKey(mSelectPaths.get(i))) {
                    postPhotos.put(mSelectPaths.get(i), uploadPhoto);
                }
                // Starts an upload only when the stored status is 0, passing the freshly built
                // object rather than the stored one.
                if (postPhotos.get(mSelectPaths.get(i)).getStatus() == 0) {
                    getPresenter().uploadFile(mContext, uploadPhoto);
                }
                // Loads from the original path, with no disk cache, into the frame for position i.
                Glide.with(mContext).load(mSelectPaths.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(mImageViews.get(i));
            }
        }
    }

    /**
     * Shows the progress dialog, starts uploads for photos still at status 0, and publishes only
     * if every selected photo is at status 2.
     */
    private void checkPhotoUpload() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
        // Stays true only while each photo checked so far has status 2. For example, statuses [2,
        // 0] make it false, so the post waits for the next upload callback.
        boolean hasUnUpload = true;
        for (int i = 0; i < mSelectPaths.size(); i++) {
            if (postPhotos.get(mSelectPaths.get(i)).getStatus() == 0) {
                getPresenter().uploadFile(mContext, postPhotos.get(mSelectPaths.get(i)));
            }
            if (postPhotos.get(mSelectPaths.get(i)).getStatus() != 2) {
                hasUnUpload = false;
            }
        }
        if (hasUnUpload) {
            publishPost();
        }
    }

    /**
     * Hides the dialog, posts "reloadPost" on the RxBus, returns RESULT_OK with an empty intent
     * and closes.
     */
    @Override
    public void onSuccess(String type) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast("publish success");
        RxBus.getInstance().post("reloadPost");
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Stores the returned photo under its original path, replacing the earlier entry, then deletes
     * its working file. If a publish is pending, it checks again, which may publish.
     */
    @Override
    public void onUploadSuccess(UploadPhoto uploadPhoto) {
        Loopin.getInstance().hideProgressDialog();
        postPhotos.put(uploadPhoto.getOldLocalPath(), uploadPhoto);
        Utils.deleteFile(uploadPhoto.getNewLocalPath());
        if (isOnClick) {
            checkPhotoUpload();
        }
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    /**
     * Hides the dialog and shows the error message. isOnClick stays set, so a later upload
     * completion still continues the publish.
     */
    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
