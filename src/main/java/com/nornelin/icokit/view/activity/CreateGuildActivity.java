/*
 * Collects the inputs for a new guild and submits them through the presenter. The logo goes
 * through several steps in order: a storage permission check, a single-image selector, a crop
 * screen, and finally an upload whose result is stored. Game, server and country are each chosen
 * in NormalListActivity and come back through onActivityResult, keyed by separate request codes.
 * The chosen ids are kept in fields that getCreateParams later reads. The Create button checks the
 * logo, game and name first; on success the user is moved on to CreateSuccessActivity.
 */
package com.nornelin.icokit.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.ICreateGuild;
import com.nornelin.icokit.model.bean.CreateGuild;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.presenter.CreateGuildPresenter;
import com.nornelin.icokit.utils.Utils;
import com.evriza.photocut.ImageCropActivity;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

public class CreateGuildActivity extends MvpActivity<ICreateGuild, CreateGuildPresenter> implements View.OnClickListener, ICreateGuild {

    /**
     * Request codes let onActivityResult tell the selector, crop and list results apart. The
     * permission codes route replies in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE = 2;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    private final int SELECT_PHOTO = 103;
    private final int SELECT_GAME = 104;
    private final int SELECT_SERVER = 105;
    private final int SELECT_COUNTRY = 106;
    /**
     * This name is appended to the directory returned by the crop screen to form avatarPath.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    public FrameLayout flHead;
    public RelativeLayout rlSelectGame;
    public RelativeLayout rlSelectServer;
    public RelativeLayout rlSelectCountry;
    public TextView tvGameName;
    public TextView tvServerName;
    public TextView tvCountry;
    public EditText edtName;
    public EditText edtManifest;
    public Button btnCreate;
    public TextView tvTitle;
    public ImageButton ibBack;
    public RoundedImageView rivHead;
    /**
     * gameId is seeded from a string resource in init, while countryId starts empty. avatarPath
     * stays null until a crop result arrives.
     */
    private String gameId, countryId = "", avatarPath;
    /**
     * These paths are passed to the selector as its original selection, and they are replaced by
     * whatever the selector returns.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();

    /**
     * Each finished logo upload is appended here, and getCreateParams uses only the last entry.
     */
    private ArrayList<UploadPhoto> mUploadPaths = new ArrayList<>();
    private Context mContext;
    /**
     * serverId starts empty and is sent under the region key.
     */
    private String serverId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_create_guild);
        initView();
        init();
    }

    @NonNull
    @Override
    public CreateGuildPresenter createPresenter() {
        return new CreateGuildPresenter(this);
    }

    private void initView() {
        flHead = (FrameLayout) findViewById(R.id.loopin_fl_chose_head);
        rlSelectGame = (RelativeLayout) findViewById(R.id.loopin_rl_select_game);
        rlSelectServer = (RelativeLayout) findViewById(R.id.loopin_rl_select_server);
        rlSelectCountry = (RelativeLayout) findViewById(R.id.loopin_rl_select_country);
        tvGameName = (TextView) findViewById(R.id.loopin_tv_select_game);
        tvServerName = (TextView) findViewById(R.id.loopin_tv_select_server);
        tvCountry = (TextView) findViewById(R.id.loopin_tv_select_country);
        edtName = (EditText) findViewById(R.id.loopin_edt_guild_name);
        edtManifest = (EditText) findViewById(R.id.loopin_edt_guild_manifest);
        btnCreate = (Button) findViewById(R.id.loopin_btn_create);
        tvTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        ibBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        rivHead = (RoundedImageView) findViewById(R.id.loopin_iv_create_guild_head);
    }

    private void init() {
        tvTitle.setText(getIntent().getStringExtra("titleStr"));
        // The activity is the one click listener for these six views; onClick dispatches on the
        // view id.
        flHead.setOnClickListener(this);
        rlSelectGame.setOnClickListener(this);
        rlSelectServer.setOnClickListener(this);
        rlSelectCountry.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        // Because gameId is seeded from a resource, the server list can open even before the user
        // picks a game.
        gameId = mContext.getString(R.string.loopin_game_id);
    }

    private void pickImage() {
        // On API 16 and above, READ_EXTERNAL_STORAGE is checked first. If it is not granted, only
        // a permission request is made, and pickImage runs again from onRequestPermissionsResult
        // once the permission is granted. Older versions go straight to the selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        getString(R.string.mis_permission_rationale),
                        REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                // The selector is opened in single mode with at most one image and a camera tile.
                // Its result returns under REQUEST_IMAGE.
                int maxNum = 1;
                MultiImageSelector selector = MultiImageSelector.create();
                selector.showCamera(true);
                selector.count(maxNum);
                selector.single();
                selector.origin(mSelectPaths);
                selector.start(CreateGuildActivity.this, REQUEST_IMAGE);
            }
        } else {
            int maxNum = 1;
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true);
            selector.count(maxNum);
            selector.single();
            selector.origin(mSelectPaths);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    private void requestPermission(final String permission, String rationale,
                                   final int requestCode) {
        // When the system says a rationale is due, a dialog is shown first and the permission is
        // requested only from its OK button. Cancel dismisses it, so the picker is not opened.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ActivityCompat.requestPermissions(
                                            CreateGuildActivity.this,
                                            new String[]{permission},
                                            requestCode);
                                }
                            })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel,
                            null).create().show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the read-permission code is handled here. An empty result array, which happens when
        // the request is interrupted, or a denial leaves the picker closed. Any other code goes to
        // the superclass.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            mSelectPaths = data.getStringArrayListExtra("select_result");
            // Only the first returned path is cropped. A null or empty list does nothing further.
            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                cropImage(mSelectPaths.get(0));
            }
        } else if (requestCode == SELECT_PHOTO) {
            if (data != null) {
                avatarPath = data.getStringExtra("cropImagePath") + "/" + IMAGE_FILE_NAME;
                UploadPhoto uploadPhoto = new UploadPhoto();
                uploadPhoto.setIsDelete(false);
                uploadPhoto.setNewLocalPath(avatarPath);
                getPresenter().uploadFile(mContext, uploadPhoto);
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                if (bitmap != null)
                    rivHead.setImageBitmap(bitmap);
            }
        } else if (requestCode == SELECT_GAME && resultCode == RESULT_OK) {
            // The picked game replaces gameId, and its name is shown.
            gameId = data.getStringExtra("gameId");
            String gameName = data.getStringExtra("gameName");
            tvGameName.setText(gameName);
            LLogger.i("onActivityResult: " + gameName + "," + gameId);
        } else if (requestCode == SELECT_SERVER && resultCode == RESULT_OK) {
            serverId = data.getStringExtra("serverId");
            String serverName = data.getStringExtra("serverName");
            tvServerName.setText(serverName);
            LLogger.i("onActivityResult: " + serverName + "," + serverId);
        } else if (requestCode == SELECT_COUNTRY && resultCode == RESULT_OK) {
            countryId = data.getStringExtra("countryId");
            String countryName = data.getStringExtra("countryName");
            tvCountry.setText(countryName);
            LLogger.i("onActivityResult: " + countryName + ", " + countryId);
        }
    }

    /**
     * @param path 裁剪图片并利用bundle把uri和path传给imagecropactivity
     */
    private void cropImage(String path) {
        File picture = new File(path);
        Uri uri;
        // Utils.judgeBitmapDimension supplies the uri for the crop screen. When it returns null,
        // no crop screen is opened and the logo stays unchanged.
        if ((uri = Utils.judgeBitmapDimension(picture)) != null) {
            Intent intent = new Intent(mContext, ImageCropActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", uri);
            bundle.putString("path", path);
            bundle.putInt("imgType", 1);
            intent.putExtra("bundle", bundle);
            intent.putExtra("crop", "crop");
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loopin_fl_chose_head) {
            pickImage();
        } else if (id == R.id.loopin_rl_select_game) {
            Intent intent = new Intent(mContext, NormalListActivity.class);
            intent.putExtra("titleStr", mContext.getString(R.string.loopin_game));
            intent.putExtra("adapterType", NormalListActivity.TYPE_GAME);
            startActivityForResult(intent, SELECT_GAME);
        } else if (id == R.id.loopin_rl_select_server) {
            // The server list needs a game, so gameId is checked and passed along as an extra.
            if (TextUtils.isEmpty(gameId)) {
                ToastUtil.getInstance(mContext).showToast(R.string.loopin_noselect_game);
            } else {
                Intent intent = new Intent(mContext, NormalListActivity.class);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_guild_server));
                intent.putExtra("adapterType", NormalListActivity.TYPE_SERVER);
                intent.putExtra("gameId", gameId);
                startActivityForResult(intent, SELECT_SERVER);
            }
        } else if (id == R.id.loopin_rl_select_country) {
            Intent intent = new Intent(mContext, NormalListActivity.class);
            intent.putExtra("titleStr", mContext.getString(R.string.loopin_user_region));
            intent.putExtra("adapterType", NormalListActivity.TYPE_COUNTRY);
            startActivityForResult(intent, SELECT_COUNTRY);
        } else if (id == R.id.loopin_btn_create) {
            // Checks run in order and only the first failure is toasted. A logo needs both a
            // cropped path and at least one finished upload, so tapping Create while the first
            // upload is still running gives the logo tip. The name must have at least 3
            // characters: "ab" is rejected and "abc" passes. Server and country are not checked
            // here.
            if (TextUtils.isEmpty(avatarPath) || mUploadPaths.isEmpty()) {
                ToastUtil.getInstance(mContext).showToast(R.string.loopin_noselect_logo);
            } else if (TextUtils.isEmpty(gameId)) {
                ToastUtil.getInstance(mContext).showToast(R.string.loopin_noselect_game);
            } else if (edtName.getText().toString().length() < 3) {
                ToastUtil.getInstance(mContext).showToast(R.string.loopin_guild_name_invalid);
            } else {
                getPresenter().createGuild();
            }
        } else if (id == R.id.loopin_ib_back) {
            finish();
        }
    }

    @Override
    public void onSuccess(CreateGuild createGuild) {
        Loopin.getInstance().hideProgressDialog();
        Intent intent = new Intent(mContext, CreateSuccessActivity.class);
        // CreateSuccessActivity starts in a new task with the returned CreateGuild and a title
        // extra, and this screen is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("createGuild", createGuild);
        intent.putExtra("titleStr", mContext.getString(R.string.loopin_create));
        startActivity(intent);
        finish();
    }

    @Override
    public void onUploadSuccess(UploadPhoto uploadPhoto) {
        Loopin.getInstance().hideProgressDialog();
        // Uploads only accumulate. After the logo is picked again, the previous entry remains the
        // last one until the newer upload reports success.
        mUploadPaths.add(uploadPhoto);
    }

    @Override
    public Map<String, String> getCreateParams() {
        Map<String, String> map = new HashMap<>();
        // The session id is added only when a user is stored.
        if (UserDao.getInstance().getUser() != null)
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        if (mUploadPaths.size() > 0)
            map.put(UrlBuilder.logo, mUploadPaths.get(mUploadPaths.size() - 1).getServerPath());
        map.put(UrlBuilder.gameId, gameId);
        map.put(UrlBuilder.name, edtName.getText().toString());
        // serverId and countryId are sent as they stand, which is the empty string if the user
        // never picked them.
        map.put(UrlBuilder.region, serverId);
        map.put(UrlBuilder.country, countryId);
        map.put("announcement", edtManifest.getText().toString());
        return map;
    }

    @Override
    public void onRequestStart() {
        // The progress dialog shown here is hidden again in onSuccess, onUploadSuccess and
        // onRequestError.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
