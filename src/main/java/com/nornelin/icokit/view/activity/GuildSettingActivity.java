/*
 * Shows one guild's settings and routes each edit to another screen. onCreate binds the views,
 * reads the title and groupId from the launching intent, and asks the presenter for the guild home
 * data. onGuildHomeSuccess caches that data and shows or hides the editing rows according to the
 * authority code. Edit screens are started for a result, and onActivityResult either reloads
 * through the presenter or writes the returned value straight into the view or cache. Changing the
 * avatar runs through a storage permission check, the image selector, the crop screen and an
 * upload by the presenter; every request shows a shared progress dialog that the success and error
 * callbacks hide.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IGuildSettingView;
import com.nornelin.icokit.model.bean.GuildHome;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.presenter.GuildSettingPresenter;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.evriza.photocut.ImageCropActivity;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.widget.RoundedImageView;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * The presenter pulls request parameters from this view through the get...Params methods and
 * pushes results back through the on... callbacks.
 */
public class GuildSettingActivity extends MvpActivity<IGuildSettingView, GuildSettingPresenter> implements IGuildSettingView {


    RoundedImageView loopinIvGuildHead;
    AutoFrameLayout loopinFlChoseHead;
    ImageView loopinIvManagerIcon;
    TextView loopinTvMember;
    AutoRelativeLayout loopinRlMemberManager;
    TextView loopinTvGuildDescription;
    AutoRelativeLayout loopinRlInvite;
    TextView loopinTvGuildName;
    AutoRelativeLayout loopinRlSettingName;
    TextView loopinTvGuildNick;
    AutoRelativeLayout loopinRlSettingNick;
    AutoRelativeLayout loopinRlGuildDescription;
    TextView loopinTvGuildServer;
    AutoRelativeLayout loopinRlGuildServer;
    Button loopinBtnExitGuild;
    /**
     * Authority code copied from the loaded guild home; it stays null until onGuildHomeSuccess
     * runs. "20" enables the avatar picker, while "10" or "0" hides the editing rows.
     */
    private String authority;
    ImageButton loopinIbBack;

    TextView loopinTvToolbarTitle;
    /**
     * Request codes for the child screens; onActivityResult tells the returning screens apart by
     * these values, so they must stay distinct from each other and from REQUEST_IMAGE.
     */
    private final int SELECT_NAME = 101;
    private final int SELECT_PHOTO = 102,SELECT_NICK = 103,SELECT_SERVER = 104,SELECT_DES = 105;
    /**
     * Shared by every click listener and overwritten on each click, so it only ever holds the last
     * intent built.
     */
    Intent intent;
    AutoRelativeLayout loopinRlGuildSetting;

    /**
     * groupId comes from the launching intent. guildName and nickName are filled by
     * onGuildHomeSuccess and handed to RenameActivity as the current value.
     */
    private String groupId = "",guildName = "",nickName = "";

    /**
     * Replaced by the selector's result list in onActivityResult.
     */
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    private static final int REQUEST_IMAGE = 2;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 110; // 读权限
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 111; // 写权限
    /**
     * File name appended to the directory returned by the crop screen to build the avatar path.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    ImageView loopinIvSmallCamera;
    private String gameId = "";
    private GuildHome mGuildHome;
    private boolean isLoaded;
    private Context mContext;
    private String avatarPath;

    /**
     * mContext is set first because the listeners and presenter callbacks use it. setContentView
     * must run before initView so findViewById finds the views, and initView before init, because
     * init writes into the toolbar title view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_setting);
        initView();
        init();
    }

    @Override
    @NonNull
    public GuildSettingPresenter createPresenter() {
        return new GuildSettingPresenter(this);
    }

    /**
     * Binds every view once and attaches the click listeners, each of which starts a child screen
     * or calls the presenter.
     */
    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinIvGuildHead = (RoundedImageView) findViewById(R.id.loopin_iv_guild_head);
        loopinIvSmallCamera = (ImageView) findViewById(R.id.loopin_iv_small_camera);
        loopinFlChoseHead = (AutoFrameLayout) findViewById(R.id.loopin_fl_chose_head);
        loopinIvManagerIcon = (ImageView) findViewById(R.id.loopin_iv_manager_icon);
        loopinTvMember = (TextView) findViewById(R.id.loopin_tv_member);
        loopinRlMemberManager = (AutoRelativeLayout) findViewById(R.id.loopin_rl_member_manager);
        loopinTvGuildDescription = (TextView) findViewById(R.id.loopin_tv_guild_description);
        loopinRlInvite = (AutoRelativeLayout) findViewById(R.id.loopin_rl_invite);
        loopinTvGuildName = (TextView) findViewById(R.id.loopin_tv_guild_name);
        loopinRlSettingName = (AutoRelativeLayout) findViewById(R.id.loopin_rl_setting_name);
        loopinTvGuildNick = (TextView) findViewById(R.id.loopin_tv_guild_nick);
        loopinRlSettingNick = (AutoRelativeLayout) findViewById(R.id.loopin_rl_setting_nick);
        loopinTvGuildServer = (TextView) findViewById(R.id.loopin_tv_guild_server);
        loopinRlGuildServer = (AutoRelativeLayout) findViewById(R.id.loopin_rl_guild_server);
        loopinRlGuildDescription = (AutoRelativeLayout) findViewById(R.id.loopin_rl_guild_description);
        loopinBtnExitGuild = (Button) findViewById(R.id.loopin_btn_exit_guild);
        loopinRlGuildSetting = (AutoRelativeLayout) findViewById(R.id.loopin_rl_guild_setting);
        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loopinFlChoseHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only authority "20" opens the picker; any other code ignores the click.
                if(authority.equals("20")){
                    pickImage();
                }

            }
        });
        loopinRlSettingName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RenameActivity handles both the guild name (nameType 1) and the nickname
                // (nameType 2); either result triggers a full reload in onActivityResult.
                intent = new Intent(mContext,RenameActivity.class);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_name_hint));
                intent.putExtra("nameType",1);
                intent.putExtra("groupId",groupId);
                intent.putExtra("name",guildName);
                startActivityForResult(intent,SELECT_NAME);
            }
        });
        loopinRlSettingNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,RenameActivity.class);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_nick_hint));
                intent.putExtra("nameType",2);
                intent.putExtra("groupId",groupId);
                intent.putExtra("name",nickName);
                startActivityForResult(intent,SELECT_NICK);
            }
        });
        loopinRlInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite and member screens are started without a result, so nothing here
                // refreshes when they close.
                intent = new Intent(mContext,InviteUserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_invite));
                intent.putExtra("groupId",groupId);
                startActivity(intent);
            }
        });
        loopinRlMemberManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,MemberActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_member));
                // Passes the current authority code on so the member screen receives the same
                // value this screen uses.
                intent.putExtra("authority",authority);
                intent.putExtra("groupId",groupId);
                startActivity(intent);
            }
        });
        loopinRlGuildServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,NormalListActivity.class);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_server));
                // The server list opens with adapterType TYPE_SERVER and isSettingServer=true. It
                // returns the chosen name in the "serverName" extra, which is read in
                // onActivityResult.
                intent.putExtra("adapterType",NormalListActivity.TYPE_SERVER);
                intent.putExtra("gameId",gameId);
                intent.putExtra("groupId",groupId);
                // Repeats the titleStr extra with the same value, so the earlier put is
                // overwritten with identical text.
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_server));
                intent.putExtra("isSettingServer",true);
                startActivityForResult(intent,SELECT_SERVER);
            }
        });
        loopinRlGuildDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext,GuildDescriptionActivity.class);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_guild_description));
                intent.putExtra("groupId",groupId);
                // Sends the cached announcement. onActivityResult writes an edited description
                // back into mGuildHome, so reopening the screen shows the new text without a
                // reload.
                LLogger.i("toDES: "+mGuildHome.getAnnouncement());
                intent.putExtra("description",mGuildHome.getAnnouncement());
                startActivityForResult(intent,SELECT_DES);
            }
        });
        loopinBtnExitGuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter performs the exit request; onExitSuccess then reports the groupId
                // back to the caller.
                getPresenter().quitGroup();
            }
        });
    }

    private void init() {


        // groupId must be read before guildHome is called, because getGuildHomeParams puts it into
        // the request.
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        groupId = getIntent().getStringExtra("groupId");
        getPresenter().guildHome();


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector returns its paths under "select_result". Because the selector runs in
        // single mode, only the first path is cropped.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPaths = data.getStringArrayListExtra("select_result");
            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                cropImage(mSelectPaths.get(0));
            }
        } else if (requestCode == SELECT_PHOTO) {
            if (data != null) {
                // For example, a cropImagePath of "/a/cache" gives "/a/cache/faceImage.jpg".
                avatarPath = data.getStringExtra("cropImagePath") + "/" + IMAGE_FILE_NAME;
                UploadPhoto uploadPhoto = new UploadPhoto();
                uploadPhoto.setIsDelete(false);
                uploadPhoto.setNewLocalPath(avatarPath);
                // The upload starts before the local preview. The preview is decoded from the same
                // file and shown only if decoding returns a bitmap, so an unreadable file leaves
                // the old image in place.
                getPresenter().uploadAndUpdate(mContext,uploadPhoto);
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                if (bitmap != null) {

                    loopinIvGuildHead.setImageBitmap(bitmap);

                }
            }
        }else if(requestCode == SELECT_NAME && resultCode == RESULT_OK){
            // Name and nickname changes are not read from the result; the whole guild home is
            // fetched again to refresh the view.
            getPresenter().guildHome();
        }else if(requestCode == SELECT_NICK && resultCode == RESULT_OK){
            getPresenter().guildHome();
        }else if(requestCode == SELECT_SERVER && resultCode == RESULT_OK){
            // The server name is shown straight from the result without a reload.
            loopinTvGuildServer.setText(data.getStringExtra("serverName"));
        }else if(requestCode == SELECT_DES && resultCode == RESULT_OK){
            LLogger.i("description: "+data.getStringExtra("description"));
            // The new description is kept only in the cached GuildHome and used the next time the
            // description screen opens.
            mGuildHome.setAnnouncement(data.getStringExtra("description"));
        }

    }

    @Override
    public void onSettingSuccess() {
        // Hides the dialog and closes the screen after a setting request succeeds.
        Loopin.getInstance().hideProgressDialog();
        finish();
    }

    @Override
    public void onGuildHomeSuccess(GuildHome guildHome) {
        // Caches the loaded data. The listeners later read authority, gameId, guildName, nickName
        // and the announcement from these fields.
        mGuildHome = guildHome;
        isLoaded = true;
        Loopin.getInstance().hideProgressDialog();
        guildName = guildHome.getName();
        authority = guildHome.getAuthority();
        gameId = guildHome.getGame_id();
        nickName = guildHome.getNickname();
        // Glide shows the placeholder until the logo loads.
        Glide.with(mContext)
                .load(guildHome.getLogo())
                .dontAnimate()
                .placeholder(R.drawable.loopin_def_portrait)
                .into(loopinIvGuildHead);
        loopinTvGuildNick.setText(nickName);
        // For codes "10" and "0" the edit rows and the camera badge are hidden, and the exit
        // button is shown. In that branch the guild name and server text are not filled.
        if(guildHome.getAuthority().equals("10") || guildHome.getAuthority().equals("0")){
            loopinIvSmallCamera.setVisibility(View.GONE);
            loopinRlSettingName.setVisibility(View.GONE);
            loopinRlGuildServer.setVisibility(View.GONE);
            loopinRlGuildDescription.setVisibility(View.GONE);
            loopinIvManagerIcon.setImageResource(R.drawable.loopin_guildstting);
            loopinBtnExitGuild.setVisibility(View.VISIBLE);
        }else{
            loopinTvGuildName.setText(guildHome.getName());
            loopinTvGuildServer.setText(guildHome.getRegion());
        }
        // The settings container becomes visible only after the data has arrived.
        loopinRlGuildSetting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetLogoSuccess() {
        Loopin.getInstance().hideProgressDialog();
    }
    @Override
    public void onExitSuccess(){

        // Returns the groupId with RESULT_OK so the caller knows which guild was left.
        Intent intent = new Intent();
        intent.putExtra("groupId",groupId);
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public Map<String, String> getGuildSettingParams() {
        // The session id is added only when a user is stored; groupId is always added, even if it
        // is null.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        params.put(UrlBuilder.groupId, groupId);
        return params;
    }

    @Override
    public Map<String, String> getUserSettingParams() {
        // This view supplies no user setting parameters and returns null.
        return null;
    }

    @Override
    public Map<String, String> getGuildHomeParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put(UrlBuilder.groupId, groupId);
        return map;
    }

    @Override
    public Map<String, String> getGuildNoticeParams() {
        // This view supplies no notice parameters and returns null.
        return null;
    }

    @Override
    public void onRequestStart() {
        // Shown at the start of every presenter request; each success and error callback hides it
        // again.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        // On failure the dialog is only hidden; no message is shown here.
        Loopin.getInstance().hideProgressDialog();
    }
    /**
     * 选择图片，没有读权限时先请求读权限
     */
    private void pickImage() {

        // On API 16 and above, a missing READ_EXTERNAL_STORAGE grant sends a request first. The
        // grant result calls pickImage again from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);

        } else {
            // Pick Image
            int maxNum = 1;
            // Configured for one image with a camera option; the result comes back to
            // onActivityResult under REQUEST_IMAGE.
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true); // 显示拍照
            selector.count(maxNum); // 最大选择图片数量
            selector.single(); // 单选模式
            selector.start(this, REQUEST_IMAGE); // REQEST_IMAGE请求码
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale is due, a dialog explains it first. Its positive button
        // sends the request, and its negative button only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(GuildSettingActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Utils.judgeBitmapDimension turns the file into the Uri handed to the crop screen. If it
     * returns null, nothing is started and the avatar stays unchanged.
     */
    private void cropImage(String path) {
        File file = new File(path);
        Uri uri = null;
        uri = Utils.judgeBitmapDimension(file);
        if (uri != null) {
            Intent intent = new Intent(mContext, ImageCropActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", uri);
            bundle.putString("path", path);
            bundle.putInt("imgType", 1);
            // 头像
            intent.putExtra("bundle", bundle);
            intent.putExtra("crop", "crop");
            // The crop screen returns under SELECT_PHOTO with the "cropImagePath" extra read in
            // onActivityResult.
            startActivityForResult(intent, SELECT_PHOTO);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the read-permission code is handled here. On a grant, pickImage runs again and now
        // passes the permission check; a denial does nothing.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the superclass teardown.
        super.onDestroy();
    }
}
