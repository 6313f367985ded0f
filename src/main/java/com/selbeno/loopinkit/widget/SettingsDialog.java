/*
 * Settings dialog showing the user's nickname and avatar, with a settings button and a start
 * button. The constructor sets the layout, wires the views and a SettingPresenter, and subscribes
 * to RxBus Integer events so that MSG_DISMISS hides it. settingUserInfo asks the presenter for
 * user info, and results come back through onRequestStart, getUserSuccess or onRequestError, each
 * of which drives the shared progress dialog. The settings button opens LoginActivity at
 * bind-account or change-password depending on the user level; start posts the sid and closes.
 * Dismissal unsubscribes from the bus.
 */
package com.selbeno.loopinkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.presenter.SettingPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.interfaces.ISettingDialogView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 主悬浮框
 *
 */
public class SettingsDialog extends BaseDialog implements View.OnClickListener
        , ISettingDialogView<HttpResult> {
    public TextView tvSetting;
    private Context mContext;
    public ImageView iv_dialog_head;
    public TextView tv_nick;
    public RelativeLayout rl_bg;
    SettingPresenter settingPresenter;

    /**
     * Event value posted on RxBus to hide the dialog; hide keeps it attached, unlike dismiss, so
     * the bus subscription stays live.
     */
    public static final int MSG_DISMISS = 1004;
    private TextView tvStart;
    private Subscription subscription;
    //是否跳转到登入注册界面
    private boolean isToLogin = false;

    public SettingsDialog(Context context, int theme, int id) {
        super(context, theme, id);
        this.mContext = context;
        setContentView(ResourceUtils.getLayoutId(mContext, "loopin_dialog_setting"));
        init();
    }

    private void init() {
        int settingBtnId = ResourceUtils.getId(mContext, "loopin_tv_dialog_setting");
        ResourceUtils.getId(mContext, "loopin_tv_switch_acc");
        int ivCircleId = ResourceUtils.getId(mContext, "loopin_iv_dialog_circle");
        int tvSettingNickId = ResourceUtils.getId(mContext, "loopin_tv_setting_nick");
        int rlBgDialogId = ResourceUtils.getId(mContext, "loopin_rl_dialog_bg");
        settingPresenter = new SettingPresenter(this);
        tvSetting = (TextView) findViewById(settingBtnId);
        tvStart = (TextView) findViewById(ResourceUtils.getId(mContext, "loopin_tv_dialog_start"));
        iv_dialog_head = (ImageView) findViewById(ivCircleId);
        tv_nick = (TextView) findViewById(tvSettingNickId);
        rl_bg = (RelativeLayout) findViewById(rlBgDialogId);
        // mutate gives this view its own drawable state, so the alpha of 150 out of 255 does not
        // change other users of the same background drawable.
        rl_bg.getBackground().mutate().setAlpha(150);
        tvSetting.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        // Nickname and avatar are filled only when a user is stored, and otherwise the layout
        // defaults stay; Glide shows loopin_def_portrait until the avatar loads.
        if (UserDao.getInstance().getUser() != null) {
            tv_nick.setText(UserDao.getInstance().getUser().getNickName());
            int defId = ResourceUtils.getDrawableId(mContext, "loopin_def_portrait");
            Glide.with(mContext)
                    .load(UserDao.getInstance().getUser().getAvatar()).
                    dontAnimate().placeholder(defId).into(iv_dialog_head);
        }

        subscription = RxBus.getInstance()
                .toObservable(Integer.class).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The Integer is unboxed for the comparison, and any other Integer event
                        // on the bus is ignored.
                        if (integer == MSG_DISMISS) {
                            hide();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void turnToLogin() {
        // Set before dismissing, so isToLogin already reads true during and after the dismissal.
        isToLogin = true;
        dismissDialog();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void settingUserInfo() {
        settingPresenter.getUserInfo(mContext);
    }


    private void dismissDialog() {
        // Casts mContext to Activity, so the dialog must be built with an Activity. Dismiss is
        // skipped while the activity is finishing or the dialog is not showing, but the bus
        // subscription is still released.
        if (!((Activity) mContext).isFinishing() && isShowing()) {
            dismiss();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Back and cancel end here too, so the bus subscription is released on every close.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The settings id is resolved by name on every click and compared, while the start button
        // is matched by reference.
        if ((id == ResourceUtils.getId(mContext, "loopin_tv_dialog_setting"))) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Reads getUser without a null check, unlike init; a level of "0" opens
            // the bind account screen, any other level the change password screen.
            if ("0".equals(UserDao.getInstance().getUser().getLevel())) {
                intent.putExtra("intentType", LoginActivity.TO_BIND_ACC_FRAGMENT);
            } else {
                intent.putExtra("intentType", LoginActivity.TO_CHANGE_PWD_FRAGMENT);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else if (v == tvStart) {
            // postSid is called first, and then the dialog is closed and unsubscribed.
            settingPresenter.postSid();
            dismissDialog();
        }
    }

    @Override
    public void getUserSuccess() {
        // Hides the progress dialog started in onRequestStart and then shows this dialog, so a
        // successful settingUserInfo is what opens it.
        Loopin.getInstance().hideProgressDialog();
        show();
    }

    @Override
    public boolean isToLogin() {
        return isToLogin;
    }

    @Override
    public void onRequestStart() {
        // Shows the shared progress dialog, which getUserSuccess or onRequestError later hides.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // Shows the exception message as a toast; this is null for exceptions built without a
        // message.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
