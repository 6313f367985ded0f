/*
 * Shows an app-update prompt filled either from an AppConfig or from a plain title and content.
 * onCreate inflates the layout, then initView binds the views and click handlers, and init fills
 * in the text. The update button opens WebViewActivity with the download URL and then dismisses.
 * When the config's update level is "2", the close icon is hidden and dismiss also calls
 * TaskMgt.getInstance().finishAll() and shows a forced-update toast.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IAppConfigView;
import com.nornelin.icokit.model.bean.AppConfig;
import com.nornelin.icokit.presenter.AppConfigPresenter;
import com.nornelin.icokit.service.VersionUpdateService;
import com.nornelin.icokit.view.activity.WebViewActivity;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.widget.BaseDialog;

public class UpdateDialog extends BaseDialog implements IAppConfigView{

    private static final int PERMISSION_REQUEST_CODE = 1;

    ImageView loopinIvDialogClose;
    TextView loopinTvDialogTitle;
    TextView loopinTvUpdateContent;
    Button loopinBtnVersionUpdate;

    AppConfigPresenter appConfigPresenter;

    AppConfig mAppConfig;
    private String title,content;

    private Context mContext;

    /**
     * Config-driven form: title and content stay null, and the text and close-button state come
     * from appConfig in init.
     */
    public UpdateDialog(Context context, AppConfig appConfig) {
        super(context, R.style.DialogStyle, -1);
        this.mContext = context;
        this.mAppConfig = appConfig;
        appConfigPresenter = new AppConfigPresenter(this);
    }

    /**
     * Config-free form: mAppConfig stays null, so the close icon is shown and dismiss skips the
     * forced-update branch.
     */
    public UpdateDialog(Context context, String title, String content) {
        super(context, R.style.DialogStyle, -1);
        this.mContext = context;
        this.title = title;
        this.content = content;
        appConfigPresenter = new AppConfigPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, since findViewById only finds views once the layout is set.
        setContentView(R.layout.loopin_dialog_update);
        initView();
        init();
    }

    private void initView() {
        loopinIvDialogClose = findViewById(R.id.loopin_iv_dialog_close);
        loopinTvDialogTitle = findViewById(R.id.loopin_tv_dialog_title);
        loopinTvUpdateContent = findViewById(R.id.loopin_tv_update_content);
        loopinBtnVersionUpdate = findViewById(R.id.loopin_btn_version_update);
        loopinIvDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loopinBtnVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("normalUrl",mContext.getString(R.string.loopin_download_url));
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // With update level "2" this dismiss also takes the forced-update path in
                // dismiss().
                dismiss();
            }
        });
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        if (mAppConfig != null) {
            loopinTvUpdateContent.setText(mAppConfig.getUpdate_desc());
            // Only the exact string "2" hides the close icon; any other level leaves it visible.
            if (mAppConfig.getUpdate_level().equals("2")) {
                loopinIvDialogClose.setVisibility(View.INVISIBLE);
            }
        } else {
            // Empty or null values leave the layout's own text in place.
            if (!TextUtils.isEmpty(title)) {
                loopinTvDialogTitle.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                loopinTvUpdateContent.setText(content);
            }
            loopinIvDialogClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        LLogger.i("VersionUpdateService startDownload");
        ToastUtil.getInstance(mContext).showToast("Downloading...");
        Intent intent = new Intent(mContext, VersionUpdateService.class);
        mContext.startService(intent);
    }


    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestError(Throwable e) {

    }

    @Override
    public void onGetUserNoticeSuccess() {

    }


    @Override
    public void dismiss() {
        // Every close of a level-"2" dialog, whether from the update button or elsewhere, goes
        // through this branch before the real dismiss.
        if (mAppConfig != null && mAppConfig.getUpdate_level().equals("2")) {
            TaskMgt.getInstance().finishAll();
            ToastUtil.getInstance(mContext).showToast(R.string.loopin_force_update_tip);
        }
        super.dismiss();
    }

    @Override
    public void onGetConfigSuccess(AppConfig data) {

    }
}
