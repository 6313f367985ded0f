/*
 * Binds an email address to the signed-in user in two steps: sending a verification code to the
 * address typed in, then submitting that code. sendCode takes its parameters from
 * getSendCodeParams and bindEmail from getBindEmailParams. The binding request uses the address
 * saved by onSendCodeSuccess, so a successful send must come before the bind. After a successful
 * bind, the stored user record gets the new email, and the address is returned to the caller with
 * RESULT_OK.
 */
package com.nornelin.icokit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IBindEmailView;
import com.nornelin.icokit.presenter.BindEmailPresenter;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindEmailActivity extends MvpActivity<IBindEmailView, BindEmailPresenter> implements IBindEmailView {

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    EditText loopinEdtBindEmail;
    EditText loopinEdtEmailCode;
    TextView loopinTvEmailSendCode;
    Button loopinBtnBindEmail;

    private Context mContext;
    /**
     * Holds the address the server echoed in onSendCodeSuccess, not the current text field.
     * Binding uses this value, so editing the field after sending a code does not change which
     * address is bound. It is kept across a recreation of the screen.
     */
    private String mEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Restores the saved address so that a recreation after a code was sent still binds the
        // same email.
        if (savedInstanceState != null)
            mEmail = savedInstanceState.getString("email");
        setContentView(R.layout.loopin_activity_bind_email);
        initView();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", mEmail);
    }

    @Override
    @NonNull
    public BindEmailPresenter createPresenter() {
        return new BindEmailPresenter(this);
    }

    private void initView(){
        loopinIbBack = (ImageButton)this.findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView)this.findViewById(R.id.loopin_tv_toolbar_title);
        loopinEdtBindEmail  = (EditText)this.findViewById(R.id.loopin_edt_bind_email);
        loopinEdtEmailCode = (EditText)this.findViewById(R.id.loopin_edt_email_code);
        loopinTvEmailSendCode = (TextView)this.findViewById(R.id.loopin_tv_email_send_code);
        loopinBtnBindEmail = (Button)this.findViewById(R.id.loopin_btn_bind_email);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loopinTvEmailSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the text is sent to the server exactly as typed.
                if(TextUtils.isEmpty(loopinEdtBindEmail.getText().toString()))
                    ToastUtil.getInstance(mContext).showToast(R.string.invalid_email_empty);
                else
                    getPresenter().sendCode();
            }
        });

        loopinBtnBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled in, even though the address that gets bound comes
                // from mEmail rather than from the field.
                if(TextUtils.isEmpty(loopinEdtBindEmail.getText().toString()))
                    ToastUtil.getInstance(mContext).showToast(R.string.invalid_email_empty);
                else if(TextUtils.isEmpty(loopinEdtEmailCode.getText().toString()))
                    ToastUtil.getInstance(mContext).showToast(R.string.invalid_vcode_empty);
                else
                    getPresenter().bindEmail();
            }
        });
    }

    private void init(){
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
    }

    @Override
    public void onSendCodeSuccess(Email email) {
        Loopin.getInstance().hideProgressDialog();
        mEmail = email.getEmail();
        // The label changes to "sent", but the click listener stays, so another tap sends a new
        // code and replaces mEmail with the address the server echoes.
        loopinTvEmailSendCode.setText(mContext.getText(R.string.loopin_sent));
    }

    @Override
    public void onBindSuccess() {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.loopin_bind_success);

        // Writes the bound address into the stored user record, so it matches the server.
        DBUser dbUser = UserDao.getInstance().getUser();
        dbUser.setEmail(mEmail);
        UserDao.getInstance().updateUser(dbUser);
        // The result carries the bound address under "email" for a caller that started this screen
        // for a result.
        Intent intent = new Intent();
        intent.putExtra("email", mEmail);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public Map<String, String> getSendCodeParams() {
        Map<String,String> params = new HashMap<>();
        // The sid is taken from the stored user with no check for a missing user.
        params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        params.put(UrlBuilder.email,loopinEdtBindEmail.getText().toString());
        return params;
    }

    @Override
    public Map<String, String> getBindEmailParams() {
        Map<String,String> params = new HashMap<>();
        params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        // Uses the address echoed at send time, not the current field text.
        params.put(UrlBuilder.email,mEmail);
        params.put(UrlBuilder.verifyCode, loopinEdtEmailCode.getText().toString());
        return params;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable throwable) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(throwable.getMessage());
    }
}
