/*
 * Collects an account, password and confirmation, checks them locally and asks
 * LoginOrRegisterPresenter to register. The presenter is given only a Context, while this view
 * exposes the checked inputs through getUserAccount and getUserPwd, so toRegister stores them
 * before calling register. On success it sends registration and login events to AppsFlyer, closes
 * the host activity and asks Loopin for the settings dialog. The back button and the to-login row
 * both swap this screen for a new LoginFragment, and the protocol text opens a url from string
 * resources in ViewUrlActivity.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.presenter.LoginOrRegisterPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends MvpFragment<ILoginOrRegView, LoginOrRegisterPresenter> implements ILoginOrRegView<LoopinUser>, View.OnClickListener {

    private Context mContext;
    public View mView;
    public Button btnRegister;
    public EditText edtAccount;
    public EditText edtPwd;
    public EditText edtConfirmPwd;
    public ImageButton ib_back;
    public TextView tvProtocol;
    private LinearLayout llToLogin;
    /**
     * Set by toRegister from the trimmed inputs and read back through the getters.
     */
    private String pwd;
    private String confirmPwd;
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the stored inputs, across activity re-creation; the view is
        // rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The layout and ids are resolved by name in the host package at run time.
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_register", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        init();
        return mView;
    }

    private void init() {
        int btnRegisterId = mContext.getResources().getIdentifier("btn_register", "id", mContext.getPackageName());
        int edtAccountId = mContext.getResources().getIdentifier("edt_register_acc", "id", mContext.getPackageName());
        int edtPwdId = mContext.getResources().getIdentifier("edt_register_pwd", "id", mContext.getPackageName());
        int edtConfirmPwdId = mContext.getResources().getIdentifier("edt_register_confirmPwd", "id", mContext.getPackageName());
        int ib_backId = mContext.getResources().getIdentifier("ib_register_back", "id", mContext.getPackageName());

        btnRegister = (Button) mView.findViewById(btnRegisterId);
        edtAccount = (EditText) mView.findViewById(edtAccountId);
        edtPwd = (EditText) mView.findViewById(edtPwdId);
        edtConfirmPwd = (EditText) mView.findViewById(edtConfirmPwdId);
        ib_back = (ImageButton) mView.findViewById(ib_backId);

        tvProtocol = (TextView) mView.findViewById(ResourceUtils.getId(mContext, "loopin_tv_protocol"));
        llToLogin = (LinearLayout) mView.findViewById(ResourceUtils.getId(mContext, "loopin_ll_to_login"));

        btnRegister.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        llToLogin.setOnClickListener(this);
        // Opens the url held in the loopin_protocol_url string resource as a new task.
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ViewUrlActivity.class);
                intent.putExtra("resultUrl", mContext.getString(ResourceUtils.getStringId(mContext, "loopin_protocol_url")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks in order and stops at the first failure, each with its own string-resource toast:
     * empty account, empty password, then an empty or different confirmation. Inputs are trimmed
     * first, so "abc " and "abc" match and a password of only spaces counts as empty.
     */
    private void toRegister() {
        account = edtAccount.getText().toString().trim();
        pwd = edtPwd.getText().toString().trim();
        confirmPwd = edtConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            int accountId = mContext.getResources().getIdentifier("invalid_account_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(accountId);
        } else if (TextUtils.isEmpty(pwd)) {
            int pwdId = mContext.getResources().getIdentifier("invalid_pwd_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(pwdId);
        } else if (TextUtils.isEmpty(confirmPwd) || !confirmPwd.equals(pwd)) {
            int confirmId = mContext.getResources().getIdentifier("invalid_confirm_pwd_error", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(confirmId);
        } else {
            getPresenter().register(mContext);
        }
    }


    //appsFly
    private void appsflyerRegister(String uid) {
        // Both registration events share one map, with the uid as customer user id and af_param_1
        // left empty.
        Map<String, Object> params = new HashMap<>();
        params.put("af_customer_user_id", uid);
        params.put("af_param_1", "");
        params.put("af_registration_method", "Regular_Reg");
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Regular_Reg", params);

        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", params);
    }

    private void appsflyerLogin(String uid) {
        // One login event, with the uid as content id, is sent right after the registration
        // events.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content_id", uid);
        eventValues.put("af_content_type", "in_app_login");
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValues);
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, true, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // Shows the request error's message text to the user.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser loopinUser) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast("register success");

        appsflyerRegister("" + loopinUser.getUser().getUid());
        appsflyerLogin("" + loopinUser.getUser().getUid());

        getActivity().finish();
        Loopin.getInstance().showSettingDialog();
    }

    @Override
    public String getUserAccount() {
        return account;
    }

    @Override
    public String getUserPwd() {
        // Returns the confirmation, which equals the password once toRegister has passed its
        // checks.
        return confirmPwd;
    }

    @Override
    @NonNull
    public LoginOrRegisterPresenter createPresenter() {
        return new LoginOrRegisterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by comparing the view id with ids resolved by name; the back
        // button and the to-login row both remove this fragment in favour of a new LoginFragment
        // placed in ll_login_background.
        if (id == ResourceUtils.getId(mContext, "btn_register")) {
            //用户注册
            toRegister();
        } else if (id == ResourceUtils.getId(mContext, "ib_register_back")) {
            LoginFragment mLoginFragment = new LoginFragment();
            int ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());
            Utils.removeToFragment(this, mLoginFragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), ll_bg_id);
        } else if (id == ResourceUtils.getId(mContext, "loopin_ll_to_login")) {
            LoginFragment mLoginFragment = new LoginFragment();
            int ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());
            Utils.removeToFragment(this, mLoginFragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), ll_bg_id);
        }
    }
}
