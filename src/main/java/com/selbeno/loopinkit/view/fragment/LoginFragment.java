/*
 * Runs a login screen offering account and password login, quick login, a web Facebook login, a
 * native Facebook button, and links to the register and password recovery screens. onCreateView
 * inflates the layout by resource name, and init then looks up every widget in mView, wires the
 * click handlers and sets up the Facebook button, so init must run after inflation. Clicks go to
 * onClick, which sends login and quick-login requests to a LoginOrRegisterPresenter built with
 * this fragment as its view. The presenter callbacks show and hide a progress dialog and re-enable
 * the login button. On success they record AppsFlyer events, finish the host activity and show the
 * settings dialog.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.presenter.FacebookPresenter;
import com.selbeno.loopinkit.presenter.LoginOrRegisterPresenter;
import com.selbeno.loopinkit.presenter.QuickUpdatePresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.interfaces.IFacebookUrlView;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the view for its own presenter and for every widget click except the close icon, which
 * has its own listener.
 */
public class LoginFragment extends MvpFragment<ILoginOrRegView, LoginOrRegisterPresenter> implements ILoginOrRegView<LoopinUser>, View.OnClickListener {
    public View mView;
    private Context mContext;
    public Button btnLogin;
    public Button btnRegister;
    public LinearLayout llQuickLogin;
    public EditText editAccount;
    public EditText editPwd;
    private ImageView ivClose;
    /**
     * Starts empty rather than null, so getUserAccount returns "" before the first login attempt.
     */
    private String account = "";
    private String pwd = "";
    public TextView tvForget;
    public LinearLayout llFacebook;
    public LoginButton mFbBtnLogin;
    /**
     * Created in init and used by onActivityResult, so a Facebook result can only be handled once
     * the view has been built.
     */
    CallbackManager callbackManager;
    FacebookPresenter facebookPresenter;
    /**
     * Container id for the register and find-password screens, resolved once in init and reused by
     * both navigation methods.
     */
    int ll_bg_id;
    public RelativeLayout rlLoginAcc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is re-created, so the account and pwd fields and
        // the presenter survive a configuration change.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // getIdentifier resolves the layout by name at runtime and returns 0 when no such resource
        // exists, so the layout must ship under this exact name.
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_login", "layout",  mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        init();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts MSG_DISMISS on the bus every time the fragment becomes visible, including on return
        // from a fragment that hid it.
        RxBus.getInstance().post(SettingsDialog.MSG_DISMISS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the callback registered on mFbBtnLogin fires; setFragment(this)
        // in init is what routes the Facebook login result to this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void init() {
        // Every id is resolved by name, so the inflated layout must define each of these ids or
        // the matching findViewById returns null.
        int btnLoginId = mContext.getResources().getIdentifier("loopin_btn_login", "id",  mContext.getPackageName());
        int llQuickLoginId = mContext.getResources().getIdentifier("loopin_ll_to_quick", "id",mContext.getPackageName());
        int editAccountId = mContext.getResources().getIdentifier("edt_login_acc", "id",  mContext.getPackageName());
        int editPwdId = mContext.getResources().getIdentifier("edt_login_pwd", "id",  mContext.getPackageName());
        int tvForgetId = mContext.getResources().getIdentifier("tv_forget_pwd", "id", mContext.getPackageName());
        int llFacebookId = mContext.getResources().getIdentifier("loopin_ll_to_facebook", "id",  mContext.getPackageName());
        int btnFacebookId = mContext.getResources().getIdentifier("loopin_tv_to_facebook", "id",  mContext.getPackageName());
        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id",  mContext.getPackageName());

        btnLogin = (Button) mView.findViewById(btnLoginId);
        btnRegister = (Button) mView.findViewById(ResourceUtils.getId(mContext, "btn_to_register"));
        llQuickLogin = (LinearLayout) mView.findViewById(llQuickLoginId);
        editAccount = (EditText) mView.findViewById(editAccountId);
        editPwd = (EditText) mView.findViewById(editPwdId);
        tvForget = (TextView) mView.findViewById(tvForgetId);
        llFacebook = (LinearLayout) mView.findViewById(llFacebookId);
        mFbBtnLogin = (LoginButton) mView.findViewById(btnFacebookId);
        rlLoginAcc = (RelativeLayout)mView.findViewById(ResourceUtils.getId(mContext, "rl_login_acc"));

        // The Facebook row opens the web login (onClick); the button inside it logs in natively
        // through its own callback, registered below.
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        llQuickLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        llFacebook.setOnClickListener(this);

        ivClose = (ImageView)mView.findViewById(ResourceUtils.getId(mContext,"loopin_iv_close_activity"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        /**
         *  回显用户名（之前已登陆过）
         */
        if (UserDao.getInstance().getUser() != null) {
            // Prefills the account with the stored user name, or with the email when the name is
            // empty; nothing is filled when no user is stored.
            if (!TextUtils.isEmpty(UserDao.getInstance().getUser().getUserName())) {
                editAccount.setText(UserDao.getInstance().getUser().getUserName());
            } else {
                editAccount.setText(UserDao.getInstance().getUser().getEmail());
            }
        }

        /**
         *  Facebook登录
         */
        facebookPresenter = new FacebookPresenter(new ILoginOrRegView<LoopinUser>() {
            @Override
            public String getUserAccount() {
                return null;
            }

            @Override
            public String getUserPwd() {
                return null;
            }

            @Override
            public void onRequestStart() {
                // Uses a separate progress-dialog flag from the fragment's own onRequestStart,
                // which passes true.
                Loopin.getInstance().showProgressDialog(mContext,false,"");

            }

            @Override
            public void onRequestError(Throwable e) {
                Loopin.getInstance().hideProgressDialog();
                Log.i("LoginFragment", "face error: " + e.toString());
            }

            @Override
            public void loginOrRegisterSuccess(LoopinUser loopinUser) {
                Loopin.getInstance().hideProgressDialog();
                // Every Facebook success records both a login event and a Facebook registration
                // event, whether or not the account is new.
                appsflyerLogin(""+loopinUser.getUser().getUid());
                appsflyerFacebookRegister();
                getActivity().finish();
                Loopin.getInstance().showSettingDialog();
            }

        });
        // The SDK is initialised with the application context before the button is configured and
        // the callback is registered.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        mFbBtnLogin.setReadPermissions("email");
        mFbBtnLogin.setFragment(this);
        // The manager has to exist before registerCallback binds the button to it and before any
        // result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        mFbBtnLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the token string from the access token is passed on, together with the
                // context.
                facebookPresenter.facebookLogin(mContext, loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    private void login() {
        // Both inputs are trimmed first. For example, an account of " bob " becomes "bob", while a
        // password of "   " becomes empty and shows the empty-password toast without calling the
        // presenter.
        account = editAccount.getText().toString().trim();
        pwd = editPwd.getText().toString().trim();
        // The account is checked before the password, so when both are empty only the account
        // message appears.
        if (TextUtils.isEmpty(account)) {
            int accountId = mContext.getResources().getIdentifier("invalid_account_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(accountId);
        } else if (TextUtils.isEmpty(pwd)) {
            int pwdId = mContext.getResources().getIdentifier("invalid_pwd_empty", "string",mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(pwdId);
        } else {
            // account and pwd are assigned above before this call, so getUserAccount and
            // getUserPwd return the values just typed.
            getPresenter().login(mContext);
            // The button stays disabled until onRequestError or loginOrRegisterSuccess re-enables
            // it, which blocks repeated submissions while a request is running.
            btnLogin.setEnabled(false);
        }
    }

    private void turnToRegister() {
        RegisterFragment mRegisterFragment = new RegisterFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A new RegisterFragment is created on each tap and handed over with this fragment, a
        // fixed tag and the ll_bg_id container.
        Utils.hideToFragment(this,mRegisterFragment, fragmentManager, "mRegisterFragment", ll_bg_id);
    }

    private void turnToFindPwd() {
        FindPwdOneFragment mFindPwdOneFragment = new FindPwdOneFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Uses the same pattern as turnToRegister: a fresh fragment, a fixed tag and the same
        // container.
        Utils.hideToFragment(this,mFindPwdOneFragment, fragmentManager, "mFindPwdOneFragment",  ll_bg_id);
    }

    /**
     *  登录后
     *  appsflyer登录事件统计
     */
    private void appsflyerLogin(String uid) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_content_id", uid);
        eventValues.put("af_content_type", "in_app_login");
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValues);
    }

    /**
     *  appsflyer快速注册事件统计
     */
    private void appsflyerQuickRegister(String uid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("af_customer_user_id", uid);
        params.put("af_registration_method", "Quick_Reg");
        // getActivity() is the same object that onCreateView stores in mContext.
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Quick_Reg", params);
        // Both events are sent with the same parameter map.
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", params);
    }

    /**
     *  appsflyer Facebook注册事件统计（可能第一次注册，也可能以前登录过）
     */
    private void appsflyerFacebookRegister() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("af_registration_method", "FB_Reg");
        AppsFlyerLib.getInstance().trackEvent(mContext, "FB_Reg", params);
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", params);
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, true, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
        btnLogin.setEnabled(true);
    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser loopinUser) {
        Loopin.getInstance().hideProgressDialog();

        /*
         *  判断是否第一次登录（此路由为登录，第一次登录表示快速注册）
         */
        if (loopinUser.isFirst_login()){
            appsflyerQuickRegister(""+loopinUser.getUser().getUid());
        }
        appsflyerLogin(""+loopinUser.getUser().getUid());
        // Re-enables the button that login() disabled before the activity is finished.
        btnLogin.setEnabled(true);
        getActivity().finish();
        // The settings dialog is shown after finish() is called on the host activity.
        Loopin.getInstance().showSettingDialog();
    }

    @Override
    public String getUserAccount() {
        // Returns the trimmed value captured by the most recent login() call that got past field
        // reading, or "" before any attempt.
        return account;
    }

    @Override
    public String getUserPwd() {
        return pwd;
    }

    @NonNull
    @Override
    public LoginOrRegisterPresenter createPresenter() {
        // Mosby calls this to build the presenter and passes this fragment as its view.
        return new LoginOrRegisterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click, and an id that matches no branch does nothing;
        // the close icon never arrives here because it has its own listener.
        int id = v.getId();
        if (id == ResourceUtils.getId(mContext,"loopin_btn_login")) {
            login();
        } else if (id == ResourceUtils.getId(mContext,"btn_to_register")) {
            turnToRegister();
        } else if (id == ResourceUtils.getId(mContext,"tv_forget_pwd")) {
            turnToFindPwd();
        }else if(id == ResourceUtils.getId(mContext,"loopin_ll_to_quick")){
            // When the named file check succeeds, a QuickUpdatePresenter handles the tap instead
            // of the fragment's presenter.
            if (Utils.isGetFile(mContext.getPackageName(), "guest.sdk"))  {
                QuickUpdatePresenter quickUpdatePresenter = new QuickUpdatePresenter(mContext);
                quickUpdatePresenter.quickUpdate();
            }else {
                getPresenter().quickLogin(mContext);
            }
        }else if(id != ResourceUtils.getId(mContext,"loopin_tv_to_facebook")
                && id == ResourceUtils.getId(mContext,"loopin_ll_to_facebook")){
            // This local presenter is separate from the facebookPresenter field; it only fetches a
            // login URL to open in a web view.
            FacebookPresenter facebookPresenter = new FacebookPresenter(new IFacebookUrlView() {
                @Override
                public void onRequestStart() {
                    Loopin.getInstance().showProgressDialog(mContext, false, "");
                }

                @Override
                public void onRequestError(Throwable e) {
                    Loopin.getInstance().hideProgressDialog();
                    Log.i("LoginFragment", "face error: " + e.toString());
                }

                @Override
                public void getFacebookUrlSuccess(FacebookUrl facebookUrl) {
                    Loopin.getInstance().hideProgressDialog();

                    Intent intent = new Intent(mContext, ViewUrlActivity.class);
                    intent.putExtra("resultUrl",facebookUrl.getUrl());
                    // The activity is started with FLAG_ACTIVITY_NEW_TASK, and the URL goes in the
                    // "resultUrl" extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            facebookPresenter.getFacebookUrl();

        }
    }
}
