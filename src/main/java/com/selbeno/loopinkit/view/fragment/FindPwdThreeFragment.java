/*
 * Last step of password recovery: it shows the account read-only, takes the new password twice and
 * sends it with the reset token. Its arguments must hold "reset_token" and "email", which
 * FindPwdTwoFragment supplies. onClick checks that the password is not empty and that the
 * confirmation matches, keeps confirmPwd for getEditStr, then calls FindPwdPresenter.findPwdThree
 * with the token. On success it goes to LoginFragment. The back button rebuilds FindPwdTwoFragment
 * from the same arguments, so the email is carried back.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

public class FindPwdThreeFragment extends MvpFragment<IFindPwdView,FindPwdPresenter> implements IFindPwdView<HttpResult>,View.OnClickListener{

    private Context mContext;
    private View mView;

    public EditText edtAcc;
    public EditText edtPwd;
    public EditText edtConfirmPwd;
    public Button btnResetPwd;
    public ImageButton ib_back;

    private String account;
    private String resetToken;
    private String pwd;
    private String confirmPwd;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and so the token and typed passwords, across activity recreation;
        // the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    /**
     * 初始化View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_findpwd_three", "layout",
                mContext.getPackageName());
        mView = getLayoutInflater(savedInstanceState).inflate(layoutId, null);
        init();
        return mView;
    }



    private void init() {
        int btnResetPwdId = mContext.getResources().getIdentifier("btn_reset_pwd", "id",mContext.getPackageName());
        int edtAccId = mContext.getResources().getIdentifier("edt_find_acc", "id", mContext.getPackageName());
        int edtPwdId = mContext.getResources().getIdentifier("edt_find_pwd", "id", mContext.getPackageName());
        int edtConfirmPwdId = mContext.getResources().getIdentifier("edt_find_confirmPwd", "id", mContext.getPackageName());

        int ib_back_id = mContext.getResources().getIdentifier("ib_find_three_back", "id",
                mContext.getPackageName());

        btnResetPwd = (Button) mView.findViewById(btnResetPwdId);
        edtAcc = (EditText) mView.findViewById(edtAccId);
        edtPwd = (EditText) mView.findViewById(edtPwdId);
        edtConfirmPwd = (EditText) mView.findViewById(edtConfirmPwdId);

        ib_back = (ImageButton) mView.findViewById(ib_back_id);

        btnResetPwd.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        // The account is display-only and always comes from the arguments, never from user input.
        edtAcc.setEnabled(false);

        // A missing bundle throws here, while missing keys leave resetToken or account null.
        Bundle bundle = getArguments();
        resetToken = bundle.getString("reset_token");
        account = bundle.getString("email");
        edtAcc.setText(account);
    }

    private void turnToLogin() {
        LoginFragment mLoginFragment = new LoginFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The container id is resolved locally here because this fragment has no ll_bg_id field.
        int ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());
        Utils.removeToFragment(this,mLoginFragment,fragmentManager,LoginFragment.class.getName(),ll_bg_id);
    }

    @Override
    public void onSuccess(HttpResult httpResult) {
        Loopin.getInstance().hideProgressDialog();
        turnToLogin();
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }


    @Override
    public String getEditStr() {
        // Only the confirmation is exposed, and onClick sends a request only after it equals pwd.
        // It is null before the first click.
        return confirmPwd;
    }

    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        return new FindPwdPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(mContext, "btn_reset_pwd")) {
            pwd = edtPwd.getText().toString().trim();
            confirmPwd = edtConfirmPwd.getText().toString().trim();

            // Both values are trimmed before the checks, so an entry of only spaces counts as
            // empty.
            if (TextUtils.isEmpty(pwd)) {
                int pwdId = mContext.getResources().getIdentifier("invalid_pwd_empty", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(pwdId);
            } else if (TextUtils.isEmpty(confirmPwd) || !confirmPwd.equals(pwd)) {
                int confirmId = mContext.getResources().getIdentifier("invalid_confirm_pwd_error", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(confirmId);
            } else{
                getPresenter().findPwdThree(mContext,resetToken);
            }
        } else if (id == ResourceUtils.getId(mContext, "ib_find_three_back")) {
            //返回FindPwdTwoFragment
            FindPwdTwoFragment mFindPwdTwoFragment = new FindPwdTwoFragment();
            // Reusing these arguments gives FindPwdTwoFragment the "email" key it reads in
            // onCreateView; that fragment does not read the extra reset_token.
            mFindPwdTwoFragment.setArguments(getArguments());
            int ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id",mContext.getPackageName());
            Utils.removeToFragment(this,mFindPwdTwoFragment,getActivity().getSupportFragmentManager(),"mFindPwdTwoFragment",ll_bg_id);
        }
    }
}
