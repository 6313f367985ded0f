/*
 * Lets a signed-in user change their password from three masked fields, each with an eye icon that
 * toggles whether its text is shown. The submit button checks the fields on the device and, if
 * they pass, hands off to the presenter. The presenter then drives the progress and result
 * callbacks below. getChangePwdParams builds the request map from the session id and the field
 * contents. After a successful change, the activity opens the login screen and closes every
 * tracked activity, so the user has to sign in again.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IChangePwdView;
import com.nornelin.icokit.presenter.ChangePwdPresenter;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends MvpActivity<IChangePwdView, ChangePwdPresenter> implements IChangePwdView {

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    EditText loopinEdtOldPwd;
    ImageView loopinIvOldPwdEye;
    EditText loopinEdtNewPwd;
    ImageView loopinIvNewPwdEye;
    EditText loopinEdtRepeatPwd;
    ImageView loopinIvRepeatPwdEye;
    Button loopinBtnChangePwd;

    private Context mContext;
    /**
     * Each flag is true while its field is masked by this activity and false after its eye icon
     * reveals the text. Only that field's eye listener flips it.
     */
    private boolean oldPwdIshide = true;
    private boolean newPwdIshide = true;
    private boolean repeatPwdIshide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as a Context for toasts, the progress dialog and the login intent.
        mContext = this;
        setContentView(R.layout.loopin_activity_change_pwd);
        // initView must run first, because init writes to the toolbar title view that initView
        // looks up.
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinEdtOldPwd = (EditText) findViewById(R.id.loopin_edt_old_pwd);
        loopinIvOldPwdEye = (ImageView) findViewById(R.id.loopin_iv_old_pwd_eye);
        loopinEdtNewPwd = (EditText) findViewById(R.id.loopin_edt_new_pwd);
        loopinIvNewPwdEye = (ImageView) findViewById(R.id.loopin_iv_new_pwd_eye);
        loopinEdtRepeatPwd = (EditText) findViewById(R.id.loopin_edt_repeat_pwd);
        loopinIvRepeatPwdEye = (ImageView) findViewById(R.id.loopin_iv_repeat_pwd_eye);
        loopinBtnChangePwd = (Button) findViewById(R.id.loopin_btn_change_pwd);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loopinIvOldPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field ignores taps on its eye icon, so its flag and icon stay as they
                // were until some text is typed.
                if (!TextUtils.isEmpty(loopinEdtOldPwd.getText().toString())) {
                    // When revealing, the icon switches to the hide drawable and the
                    // transformation is removed, which shows plain text. Hiding reverses both and
                    // installs a fresh PasswordTransformationMethod.
                    if (oldPwdIshide) {
                        oldPwdIshide = false;
                        loopinIvOldPwdEye.setBackgroundResource(R.drawable.loopin_password_hide);
                        loopinEdtOldPwd.setTransformationMethod(null);
                    } else {
                        oldPwdIshide = true;
                        loopinIvOldPwdEye.setBackgroundResource(R.drawable.loopin_password_visible);
                        loopinEdtOldPwd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }
            }
        });
        loopinIvNewPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(loopinEdtNewPwd.getText().toString())) {
                    if (newPwdIshide) {
                        newPwdIshide = false;
                        loopinIvNewPwdEye.setBackgroundResource(R.drawable.loopin_password_hide);
                        loopinEdtNewPwd.setTransformationMethod(null);


                    } else {
                        newPwdIshide = true;
                        loopinIvNewPwdEye.setBackgroundResource(R.drawable.loopin_password_visible);
                        loopinEdtNewPwd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }
            }
        });
        loopinIvRepeatPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(loopinEdtRepeatPwd.getText().toString())) {
                    if (repeatPwdIshide) {
                        repeatPwdIshide = false;
                        loopinIvRepeatPwdEye.setBackgroundResource(R.drawable.loopin_password_hide);
                        loopinEdtRepeatPwd.setTransformationMethod(null);


                    } else {
                        repeatPwdIshide = true;
                        loopinIvRepeatPwdEye.setBackgroundResource(R.drawable.loopin_password_visible);
                        loopinEdtRepeatPwd.setTransformationMethod(new PasswordTransformationMethod());
                    }
                }
            }
        });
        loopinBtnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is toasted. The old and new
                // fields must be non-empty, and the repeat field must match the new one exactly by
                // String.equals. For example, new "Abc1" with repeat "abc1" fails on case.
                if (TextUtils.isEmpty(loopinEdtOldPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_old_pwd_empty_tip);
                } else if (TextUtils.isEmpty(loopinEdtNewPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_new_pwd_empty_tip);
                } else if (TextUtils.isEmpty(loopinEdtRepeatPwd.getText().toString())
                        || !loopinEdtRepeatPwd.getText().toString().equals(loopinEdtNewPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(R.string.invalid_confirm_pwd_error);
                } else {
                    // All on-device checks passed, so the request is left to the presenter.
                    getPresenter().changePwd();
                }
            }
        });
    }

    private void init() {
        // The title comes from the "titleStr" extra. If it is absent, the TextView receives null
        // and shows no text.
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
    }

    @NonNull
    @Override
    public ChangePwdPresenter createPresenter() {
        return new ChangePwdPresenter(this);
    }

    @Override
    public void onChangeSuccess() {
        // The dialog is hidden before anything else. Then the re-login hint is toasted,
        // LoginActivity is started in a new task on its login fragment, this activity is finished,
        // and TaskMgt closes the rest of the tracked activities.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_login_again);
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
        mContext.startActivity(intent);
        finish();
        TaskMgt.getInstance().finishAll();
    }

    @Override
    public Map<String, String> getChangePwdParams() {
        Map<String, String> map = new HashMap<>();
        // The session id key is added only when a user is stored; otherwise the map has no sid
        // entry.
        if (UserDao.getInstance().getUser() != null)
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        try {
            // The old password is encoded as UTF-8 and hashed by UrlBuilder.generateHashMD5. If
            // either checked exception is thrown, the stack trace is printed and oldPass is left
            // out of the map, but the map is still returned.
            map.put("oldPass", UrlBuilder.generateHashMD5(loopinEdtOldPwd.getText().toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException | java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The new password is sent as typed and is read from the repeat field. The submit handler
        // has already required that field to equal the new-password field.
        map.put("newPass", loopinEdtRepeatPwd.getText().toString());
        return map;
    }

    @Override
    public void onRequestStart() {
        // Shows the shared progress dialog. onChangeSuccess and onRequestError are the two places
        // that hide it again.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        // On failure the dialog is hidden and the throwable's message is toasted as is.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
