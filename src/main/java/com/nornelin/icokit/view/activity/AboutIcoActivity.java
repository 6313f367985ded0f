/*
 * Shows an About screen with the installed version name and a "next version" label, and asks the
 * presenter for the app config each time the version-update row is tapped. The next-version label
 * comes from the "updateLevel" and "packageVersion" entries in the private "loopinApp"
 * preferences. Replies arrive through the IAppConfigView callbacks: onRequestStart shows a
 * progress dialog, and onGetConfigSuccess or onRequestError hides it again before showing an
 * update dialog or a toast.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IAppConfigView;
import com.nornelin.icokit.model.bean.AppConfig;
import com.nornelin.icokit.presenter.AppConfigPresenter;
import com.nornelin.icokit.view.widget.UpdateDialog;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.zhy.autolayout.AutoRelativeLayout;

public class AboutIcoActivity extends MvpActivity<IAppConfigView, AppConfigPresenter>
        implements IAppConfigView {

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    TextView loopinTvCurrentVersion;
    TextView loopinTvNextVersion;
    AutoRelativeLayout loopinRlVersionUpdate;

    private Context mContext;
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_about_ico);
        initView();
        // initView must run first, because init writes into the text views that initView looks up.
        init();
    }

    @Override
    @NonNull
    public AppConfigPresenter createPresenter() {
        return new AppConfigPresenter(this);
    }

    private void initView(){
        loopinIbBack = (ImageButton)this.findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView)this.findViewById(R.id.loopin_tv_toolbar_title);
        loopinTvCurrentVersion = (TextView)this.findViewById(R.id.loopin_tv_current_version);
        loopinTvNextVersion = (TextView)this.findViewById(R.id.loopin_tv_next_version);
        loopinRlVersionUpdate = (AutoRelativeLayout)this.findViewById(R.id.loopin_rl_version_update);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loopinRlVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a fresh config request, and the answer is handled in
                // onGetConfigSuccess.
                getPresenter().getAppConfig();
            }
        });
    }

    private void init(){
        sp = this.getSharedPreferences("loopinApp", MODE_PRIVATE);
        loopinTvToolbarTitle.setText(mContext.getString(R.string.loopin_about));
        try {
            loopinTvCurrentVersion.setText(mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionName);

            // An empty or "0" update level means no newer version, so both labels show the
            // installed version. With updateLevel "2" and packageVersion "1.3", the next-version
            // label shows "1.3".
            String updateLevel =  sp.getString("updateLevel","");
            if(TextUtils.isEmpty(updateLevel) || updateLevel.equals("0") ){
                loopinTvNextVersion.setText(mContext.getPackageManager().
                        getPackageInfo(mContext.getPackageName(), 0).versionName);
            }else{
                loopinTvNextVersion.setText(sp.getString("packageVersion",""));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetUserNoticeSuccess() {

    }

    @Override
    public void onGetConfigSuccess(AppConfig appConfig) {
        Loopin.getInstance().hideProgressDialog();
        // Only the exact string "0" counts as up to date; any other level opens the update dialog.
        if(!appConfig.getUpdate_level().equals("0")){
            UpdateDialog updateDialog = new UpdateDialog(mContext, mContext.getString(R.string.ico_dialog_title),
                    mContext.getString(R.string.ico_dialog_content));
            updateDialog.show();
        }else{
            ToastUtil.getInstance(mContext).showToast(R.string.loopin_current_is_new);
        }
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable throwable) {
        Loopin.getInstance().hideProgressDialog();
        // The toast shows the exception's own message text.
        ToastUtil.getInstance(mContext).showToast(throwable.getMessage());
    }
}
