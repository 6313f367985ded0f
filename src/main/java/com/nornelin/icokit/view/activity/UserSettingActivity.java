/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birthday, region,
 * signature, bound email and Facebook link, plus entries for password change, feedback, about and
 * account switch. On create it fills each row from the user record in UserDao and hides the arrow
 * icon of rows that already hold a value. Edits go either to other activities started for a result
 * and handled in onActivityResult, or to the in-screen gender picker and birthday dialog. Gender,
 * birthday and region changes are kept in fields, sent by the presenter through getSettingParams,
 * and written back to UserDao in onSettingSuccess under the same type number passed to
 * userSetting. The avatar goes through a permission check, image selection, cropping and upload,
 * in that order.
 */
package com.nornelin.icokit.view.activity;

import android.Manifest;
import android.app.Dialog;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IUserSettingView;
import com.nornelin.icokit.model.bean.UploadPhoto;
import com.nornelin.icokit.model.dao.CountryDao;
import com.nornelin.icokit.presenter.UserSettingPresenter;
import com.nornelin.icokit.utils.Utils;
import com.nornelin.icokit.view.viewUtil.DialogUtils;
import com.nornelin.icokit.view.widget.BirthDialog;
import com.nornelin.icokit.view.widget.ScrollerNumberPicker;
import com.bumptech.glide.Glide;
import com.evriza.photocut.ImageCropActivity;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.FacebookPresenter;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.interfaces.IFacebookUrlView;
import com.selbeno.loopinkit.widget.BaseDialog;
import com.selbeno.loopinkit.widget.RoundedImageView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends MvpActivity<IUserSettingView, UserSettingPresenter> implements IUserSettingView{

    /**
     * View references bound in initView; each AutoRelativeLayout is a clickable row, and each
     * Iv...More arrow is hidden once its row shows a value.
     */
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RoundedImageView loopinIvSettingUserHead;
    TextView loopinTvUserNick;
    AutoRelativeLayout loopinRlUserNick;
    ImageView loopinIvGenderMore;
    TextView loopinTvUserGender;
    AutoRelativeLayout loopinRlUserGender;
    ImageView loopinIvBirthdayMore;
    TextView loopinTvUserBirthday;
    AutoRelativeLayout loopinRlUserBirthday;
    ImageView loopinIvRegionMore;
    TextView loopinTvUserRegion;
    AutoRelativeLayout loopinRlUserRegion;
    ImageView loopinIvSignatureMore;
    TextView loopinTvUserSignature;
    AutoRelativeLayout loopinRlUserSignature;
    AutoRelativeLayout loopinRlUserChangePwd;
    ImageView loopinIvBindEmailMore;
    TextView loopinTvBindEmail;
    AutoRelativeLayout loopinRlUserBindEmail;
    ImageView loopinIvBindFacebookMore;
    TextView loopinTvBindFacebook;
    AutoRelativeLayout loopinRlUserBindFacebook;
    ImageView loopinIvFeedbackMore;
    AutoRelativeLayout loopinRlUserFeedback;
    ImageView loopinIvAboutMore;
    AutoRelativeLayout loopinRlUserAbout;
    Button loopinBtnSwitchAcc;


    /**
     * Request codes that route replies in onActivityResult; they must stay distinct from each
     * other and from REQUEST_IMAGE, because each branch is picked by the code, and the
     * SELECT_PHOTO branch by the code alone.
     */
    private final int SELECT_PHOTO = 102;
    private final static int REQUEST_IMAGE = 2;
    private final int SELECT_NAME = 103;
    private final int SELECT_SIGNATURE = 104;
    private final int SELECT_EMAIL = 105;
    private final int SELECT_COUNTRY = 106;

    private Context mContext;
    /**
     * File name appended to the directory that the crop screen returns under cropImagePath, giving
     * avatarPath.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Single-choice dialog, built on first use by initSetMsgDialog and then reused; picker is the
     * wheel inside it and is only valid after that first build.
     */
    private Dialog setMsgDialog;
    private ScrollerNumberPicker picker;
    /**
     * Created once and reused across clicks; BIRTH_REQUESTID is its request id, which
     * MyDialogDismissListener uses to recognise it on dismissal.
     */
    private BirthDialog birthDialog;
    private final int BIRTH_REQUESTID = 1002;

    /**
     * Shared by the click listeners; each listener assigns a fresh Intent before use, so no extras
     * carry over from a previous click.
     */
    Intent intent;
    private ArrayList<String> mSelectPaths = new ArrayList<>();
    /**
     * Display names in picker order male, female, secrecy; the confirm handler maps the last row
     * to gender code "0" and every other row to its index plus one.
     */
    String[] genders;
    /**
     * Backing list for the picker, cleared and refilled on each showSetMsgDialog;
     * initDataDefaultIndex and the confirm handler both read it.
     */
    private ArrayList<String> datas = new ArrayList<String>();


    /**
     * Request code matched in onRequestPermissionsResult to resume pickImage after the
     * read-storage grant.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 110;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 111;

    /**
     * Pending values kept after the user edits them; getSettingParams sends every non-empty one
     * and onSettingSuccess copies the matching one into the stored user. Nothing here clears them,
     * so a value set earlier goes out again with later requests.
     */
    String gender;
    String birthdayStr;
    /**
     * Maps stored gender codes "0", "1" and "2" to display text, used to find the picker's
     * starting row.
     */
    Map<String,String> genderMap = new HashMap<String,String>();
    String countryId;
    String countryName;

    /**
     * Local path of the cropped avatar file, built from the crop screen's reply.
     */
    private String avatarPath;
    /**
     * Which field the shared picker is editing; the confirm handler acts only on 1, gender.
     */
    private int selectType;

    /**
     * Registers the screen with TaskMgt so the account switch's finishAll closes it too, then
     * binds the views before init, which needs them to show the stored user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TaskMgt.getInstance().add(UserSettingActivity.class.getSimpleName(), this);
        setContentView(R.layout.loopin_activity_user_setting);
        initView();
        init();
    }

    @NonNull
    @Override
    public UserSettingPresenter createPresenter() {
        return new UserSettingPresenter(this);
    }

    /**
     * Looks up every view and wires each row's click; a row either opens another screen, sometimes
     * for a result handled in onActivityResult, or opens a dialog in place.
     */
    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinIvSettingUserHead = (RoundedImageView) findViewById(R.id.loopin_iv_setting_user_head);
        loopinTvUserNick = (TextView) findViewById(R.id.loopin_tv_user_nick);
        loopinRlUserNick = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_nick);
        loopinIvGenderMore = (ImageView) findViewById(R.id.loopin_iv_gender_more);
        loopinTvUserGender = (TextView) findViewById(R.id.loopin_tv_user_gender);
        loopinRlUserGender = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_gender);
        loopinIvBirthdayMore = (ImageView) findViewById(R.id.loopin_iv_birthday_more);
        loopinTvUserBirthday = (TextView) findViewById(R.id.loopin_tv_user_birthday);
        loopinRlUserBirthday = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_birthday);
        loopinIvRegionMore = (ImageView) findViewById(R.id.loopin_iv_region_more);
        loopinTvUserRegion = (TextView) findViewById(R.id.loopin_tv_user_region);
        loopinRlUserRegion = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_region);
        loopinIvSignatureMore = (ImageView) findViewById(R.id.loopin_iv_signature_more);
        loopinTvUserSignature = (TextView) findViewById(R.id.loopin_tv_user_signature);
        loopinRlUserSignature = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_signature);
        loopinRlUserChangePwd = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_change_pwd);
        loopinIvBindEmailMore = (ImageView) findViewById(R.id.loopin_iv_bind_email_more);
        loopinTvBindEmail = (TextView) findViewById(R.id.loopin_tv_bind_email);
        loopinRlUserBindEmail = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_bind_email);
        loopinIvBindFacebookMore = (ImageView) findViewById(R.id.loopin_iv_bind_facebook_more);
        loopinTvBindFacebook = (TextView) findViewById(R.id.loopin_tv_bind_facebook);
        loopinRlUserBindFacebook = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_bind_facebook);
        loopinIvFeedbackMore = (ImageView) findViewById(R.id.loopin_iv_feedback_more);
        loopinRlUserFeedback = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_feedback);
        loopinIvAboutMore = (ImageView) findViewById(R.id.loopin_iv_about_more);
        loopinRlUserAbout = (AutoRelativeLayout) findViewById(R.id.loopin_rl_user_about);
        loopinBtnSwitchAcc = (Button) findViewById(R.id.loopin_btn_switch_acc);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the avatar starts the pick, crop and upload chain through pickImage.
        loopinIvSettingUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();

            }
        });

        loopinRlUserNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RenameActivity gets the title, nameType 3 and the current nickname; a RESULT_OK
                // reply carries the new name under "name".
                intent = new Intent(mContext, RenameActivity.class);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_user_nick));
                intent.putExtra("nameType", 3);
                intent.putExtra("name", UserDao.getInstance().getUser().getNickName());
                startActivityForResult(intent, SELECT_NAME);
            }
        });

        loopinRlUserGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the shared picker for gender before opening it; the stored code is turned
                // into display text so initDataDefaultIndex can start on that row, e.g. code "2"
                // gives the female text, which is row 1.
                selectType = 1;
                showSetMsgDialog(genders, genderMap.get(UserDao.getInstance().getUser().getGender()), 0);
            }
        });

        loopinRlUserBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initData runs on every open, not just on creation, and the dismiss listener
                // decides through getIsConfirm whether a date was chosen.
                if(birthDialog==null){
                    birthDialog = new BirthDialog(mContext, BIRTH_REQUESTID);
                }
                birthDialog.initData();
                birthDialog.setOnDismissListener(new MyDialogDismissListener());
                birthDialog.show();
            }
        });

        loopinRlUserRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the country list; a RESULT_OK reply brings countryId and countryName back
                // under SELECT_COUNTRY.
                intent = new Intent(mContext, NormalListActivity.class);
                intent.putExtra("titleStr",mContext.getString(R.string.loopin_user_region));
                intent.putExtra("adapterType",NormalListActivity.TYPE_COUNTRY);
                startActivityForResult(intent, SELECT_COUNTRY);
            }
        });

        loopinRlUserSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same screen as the nickname row, with nameType 4 and the current signature; the
                // reply carries the text under "signature".
                intent = new Intent(mContext, RenameActivity.class);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_user_signature));
                intent.putExtra("nameType", 4);
                intent.putExtra("name", UserDao.getInstance().getUser().getSignature());
                startActivityForResult(intent, SELECT_SIGNATURE);
            }
        });

        loopinRlUserChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, ChangePwdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_change_pwd));
                startActivity(intent);
            }
        });

        loopinRlUserBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email screen replies under SELECT_EMAIL with the bound address under
                // "email".
                intent = new Intent(mContext, BindEmailActivity.class);
                intent.putExtra("titleStr", mContext.getString(R.string.loopin_email));
                startActivityForResult(intent, SELECT_EMAIL);
            }
        });

        loopinRlUserBindFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new presenter per click asks for the binding URL; the progress dialog shown on
                // start is hidden on both success and error, and on success the URL opens in
                // WebViewActivity with isBindFB set. Errors are only logged, not shown.
                FacebookPresenter facebookPresenter = new FacebookPresenter(new IFacebookUrlView() {
                    @Override
                    public void getFacebookUrlSuccess(FacebookUrl facebookUrl) {
                        Loopin.getInstance().hideProgressDialog();
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("normalUrl", facebookUrl.getUrl());
                        intent.putExtra("isBindFB",true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UserSettingActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onRequestStart() {
                        Loopin.getInstance().showProgressDialog(mContext, false, "");
                    }

                    @Override
                    public void onRequestError(Throwable e) {
                        Loopin.getInstance().hideProgressDialog();
                        Log.i("wjn", "face error: "+e.toString());
                    }
                });
                facebookPresenter.getFacebookUrl();
            }
        });

        loopinRlUserFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, FeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("titleStr", mContext.getText(R.string.loopin_feedback));
                startActivity(intent);
            }
        });

        loopinRlUserAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, AboutIcoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        loopinBtnSwitchAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen first and then finishes the activities registered with
                // TaskMgt, this one among them.
                intent = new Intent(mContext, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
                mContext.startActivity(intent);
                TaskMgt.getInstance().finishAll();
            }
        });
    }

    /**
     * Fills genders and genderMap and then shows the stored user; genders has to be set here,
     * since the gender row passes it straight to the picker.
     */
    private void init() {
        genders = new String[] { mContext.getString(R.string.loopin_male), mContext.getString(R.string.loopin_female), mContext.getString(R.string.loopin_secrecy)};
        genderMap.put("0", mContext.getString(R.string.loopin_secrecy));
        genderMap.put("1", mContext.getString(R.string.loopin_male));
        genderMap.put("2", mContext.getString(R.string.loopin_female));
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        // Without a stored user every row keeps its layout default.
        if(UserDao.getInstance().getUser()!=null){
            DBUser dbUser = UserDao.getInstance().getUser();
            LLogger.i("avatar: "+dbUser.getAvatar());
            if(!TextUtils.isEmpty(dbUser.getAvatar())){
                Glide.with(mContext)
                        .load(dbUser.getAvatar())
                        .dontAnimate()
                        .placeholder(R.drawable.loopin_def_portrait)
                        .into(loopinIvSettingUserHead);
            }
            loopinTvUserNick.setText(dbUser.getNickName());
            // A code other than "0", "1" or "2" leaves the gender text and arrow as in the layout.
            if(dbUser.getGender().equals("1")){
                loopinIvGenderMore.setVisibility(View.GONE);
                loopinTvUserGender.setText(mContext.getText(R.string.loopin_male));
            }else if(dbUser.getGender().equals("2")){
                loopinIvGenderMore.setVisibility(View.GONE);
                loopinTvUserGender.setText(mContext.getText(R.string.loopin_female));
            }else if(dbUser.getGender().equals("0")){
                loopinIvGenderMore.setVisibility(View.GONE);
                loopinTvUserGender.setText(mContext.getText(R.string.loopin_secrecy));
            }
            if(!TextUtils.isEmpty(dbUser.getBirthday())){
                loopinTvUserBirthday.setText(dbUser.getBirthday());
                loopinIvBirthdayMore.setVisibility(View.GONE);
            }
            // The area name wins; otherwise areaId is looked up in the local CountryDao, and an id
            // it does not know leaves the row unchanged.
            if(!TextUtils.isEmpty(dbUser.getArea())){
                loopinTvUserRegion.setText(dbUser.getArea());
                loopinIvRegionMore.setVisibility(View.GONE);
            }else if(!TextUtils.isEmpty(dbUser.getAreaId())){
                DBCountry dbCountry = CountryDao.getInstance(mContext).getCountry(dbUser.getAreaId());
                if(dbCountry!=null){
                    loopinTvUserRegion.setText(dbCountry.getName());
                    loopinIvRegionMore.setVisibility(View.GONE);
                }
            }
            if(!TextUtils.isEmpty(dbUser.getSignature())){
                loopinTvUserSignature.setText(dbUser.getSignature());
                loopinIvSignatureMore.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(dbUser.getEmail())){
                loopinTvBindEmail.setText(dbUser.getEmail());
                loopinIvBindEmailMore.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(dbUser.getBindFacebook())){
                loopinTvBindFacebook.setText(dbUser.getBindFacebook());
                loopinIvBindFacebookMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On API 16 and up without read-storage permission it asks for it and stops;
     * onRequestPermissionsResult calls pickImage again after a grant. Otherwise it opens a
     * single-image selector with a camera option, whose reply arrives under REQUEST_IMAGE.
     */
    private void pickImage() {
        final int maxNum = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(true);
            selector.count(maxNum);
            selector.single();
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * When the platform says a rationale should be shown, a dialog explains first and requests
     * only on OK, while Cancel drops the request; otherwise it requests at once. Either way the
     * answer comes back in onRequestPermissionsResult with requestCode.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UserSettingActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * The crop screen gets uri, path and imgType 1 inside a bundle extra, plus the "crop" flag,
     * and replies under SELECT_PHOTO.
     */
    private void cropImage(String path) {
        File file = new File(path);
        Uri uri = Utils.judgeBitmapDimension(file);//返回null时放弃这张图
        if (uri == null) {
            return;
        }else{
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

    /**
     * Only the read-storage code is handled here; a denial or an empty result array does nothing,
     * and every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dispatches on request code; every branch except SELECT_PHOTO also needs RESULT_OK before it
     * reads data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Only the first path is cropped; the selector was started in single mode with a count
            // of 1.
            mSelectPaths = data
                    .getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                cropImage(mSelectPaths.get(0));
            }
        } else if (requestCode == SELECT_PHOTO) {//返回裁剪图
            if(data!=null){
                // The crop screen returns a directory and the file name is appended, e.g. a
                // directory /x gives /x/faceImage.jpg. This branch checks only that data is
                // non-null.
                avatarPath = data.getStringExtra("cropImagePath") + "/" + IMAGE_FILE_NAME;
                UploadPhoto uploadPhoto = new UploadPhoto();
                uploadPhoto.setIsDelete(false);
                uploadPhoto.setNewLocalPath(avatarPath);
                // The bitmap is shown at once as a preview when it decodes; the presenter uploads
                // the file either way, and a success reaches onSettingSuccess.
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                if (bitmap != null)
                    loopinIvSettingUserHead.setImageBitmap(bitmap);
                getPresenter().uploadAndUpdate(uploadPhoto);
            }
        }else if(requestCode == SELECT_NAME && resultCode == RESULT_OK){
            loopinTvUserNick.setText(data.getStringExtra("name"));
            // The new name is shown and announced on RxBus; no userSetting call is made from here.
            RxBus.getInstance().post("updateUserName");
        }else if(requestCode == SELECT_COUNTRY && resultCode == RESULT_OK){
            // Kept in fields so getSettingParams can send the id as area, and onSettingSuccess
            // type 5 can store both id and name.
            countryId = data.getStringExtra("countryId");
            countryName = data.getStringExtra("countryName");
            loopinTvUserRegion.setText(countryName);
            loopinIvRegionMore.setVisibility(View.GONE);
            getPresenter().userSetting(5);
        }else if(requestCode == SELECT_EMAIL && resultCode == RESULT_OK){
            // Email and signature replies are only shown; no setting request is sent from these
            // branches.
            loopinTvBindEmail.setText(data.getStringExtra("email"));
            loopinIvBindEmailMore.setVisibility(View.GONE);
        }else if(requestCode == SELECT_SIGNATURE && resultCode == RESULT_OK){
            loopinTvUserSignature.setText(data.getStringExtra("signature"));
            loopinIvSignatureMore.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the options into datas and builds the dialog if needed before touching picker, since
     * picker is only set by initSetMsgDialog; then sets the wheel's rows and starting row.
     */
    private void showSetMsgDialog(String[] data, String str, int type) {
        datas.clear();
        for (int i = 0; i < data.length; i++) {
            datas.add(data[i]);
        }
        if (setMsgDialog == null)
            initSetMsgDialog();
        picker.setData(datas);
        picker.setDefault(initDataDefaultIndex(str));
        setMsgDialog.show();
    }

    /**
     * Returns the index of the last entry in datas equal to str, 0 if none match, and 1 when str
     * is null or empty. With male, female, secrecy and the female text it returns 1; with a null
     * gender lookup it also returns 1.
     */
    private int initDataDefaultIndex(String str) {
        int index = 0;
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < datas.size(); i++) {
                if (str.equals(datas.get(i)))
                    index = i;
            }
            return index;
        } else {
            return 1;
        }
    }

    /**
     * Inflates the dialog layout through DialogUtils and keeps its wheel in picker; the confirm
     * handler dismisses first, then reads selectType to choose which field to save.
     */
    private void initSetMsgDialog() {
        if (setMsgDialog == null) {
            setMsgDialog = new Dialog(mContext, R.style.DialogStyle);
        }
        View view = DialogUtils.initBaseDialog(setMsgDialog,mContext,R.layout.set_person_baseinfo_dialog,R.dimen.dialog_singleSelect_height,1);

        LinearLayout linear_sure = (LinearLayout) view.findViewById(R.id.linear_sure);

        picker = (ScrollerNumberPicker) view.findViewById(R.id.picker);

        linear_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMsgDialog.dismiss();
                switch (selectType) {
                    case 1:
                        // Maps the wheel row to a gender code: the last row, secrecy at index 2,
                        // gives "0"; other rows give index plus one, so male gives "1" and female
                        // "2", matching genderMap.
                        if(picker.getSelected() == datas.size()-1){
                            gender = "0";
                            loopinTvUserGender.setText(mContext.getText(R.string.loopin_secrecy));
                        }else{
                            gender = String.valueOf(picker.getSelected()+1);
                            loopinTvUserGender.setText(picker.getSelectedText());
                        }
                        loopinIvGenderMore.setVisibility(View.GONE);
                        // Type 3 asks the presenter to send the change; the stored user only takes
                        // the new gender in onSettingSuccess.
                        getPresenter().userSetting(3);
                        break;
                }
            }
        });
    }

    /**
     * Hides the progress dialog and copies the pending field for the given type into the stored
     * user: 3 gender, 4 birthday, 5 area id and name. Type 1 only posts updateUserAvatar on RxBus,
     * and any other type changes nothing.
     */
    @Override
    public void onSettingSuccess(int type) {
        Loopin.getInstance().hideProgressDialog();
        DBUser dbUser = UserDao.getInstance().getUser();
        switch (type){
            case 1:
                RxBus.getInstance().post("updateUserAvatar");
                break;
            case 3://gender
                dbUser.setGender(gender);
                UserDao.getInstance().updateUser(dbUser);
                break;
            case 4://birthday
                dbUser.setBirthday(birthdayStr);
                UserDao.getInstance().updateUser(dbUser);
                break;
            case 5://area
                dbUser.setAreaId(countryId);
                dbUser.setArea(countryName);
                UserDao.getInstance().updateUser(dbUser);
                break;
        }
    }

    /**
     * Builds the request parameters from the session id and whichever of birthday, gender and area
     * id are non-empty; since these fields persist, setting the region after the gender sends
     * both.
     */
    @Override
    public Map<String, String> getSettingParams() {
        Map<String,String> map = new HashMap<String,String>();
        if(UserDao.getInstance().getUser()!=null){
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        if(!TextUtils.isEmpty(birthdayStr)){
            map.put("birthday", birthdayStr);
        }
        if(!TextUtils.isEmpty(gender)){
            map.put("gender", gender);
        }
        if(!TextUtils.isEmpty(countryId)){
            map.put("area", countryId);
        }
        return map;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    /**
     * Shows the error text as a toast; the row text already shows the new value and the pending
     * field keeps it, while the stored user stays unchanged.
     */
    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    /**
     * Runs on every dismissal of the birthday dialog, confirmed or not; the request id tells which
     * dialog closed, and only a confirmed BIRTH_REQUESTID dialog saves a date.
     */
    private class MyDialogDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            BaseDialog baseDialog = (BaseDialog)dialog;
            if(baseDialog!=null){
                int req = baseDialog.getRequestId();
                switch (req){
                    case BIRTH_REQUESTID:
                        BirthDialog birthDialog = (BirthDialog)dialog;
                        if(birthDialog.getIsConfirm()){
                            // Clears the confirm flag on the reused dialog so a later dismissal
                            // without confirming does not send the old date again.
                            birthDialog.setIsConfirm(false);
                            // Joins the three picker values with hyphens as they are returned,
                            // e.g. 1990, 5 and 3 give 1990-5-3, then shows it and sends it as type
                            // 4.
                            birthdayStr = birthDialog.getYearPicker() + "-" + birthDialog.getMonthPicker() + "-" + birthDialog.getdayPicker();
                            loopinIvBirthdayMore.setVisibility(View.GONE);
                            loopinTvUserBirthday.setText(birthdayStr);
                            getPresenter().userSetting(4);
                        }
                        break;
                }
            }
        }
    }
}
