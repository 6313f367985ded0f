/*
 * First step of password recovery: it collects an account and asks FindPwdPresenter.findPwdOne to
 * start recovery. On success it replaces itself with FindPwdTwoFragment, passing the returned
 * email. onClick stores the trimmed input in account before the request, and getEditStr exposes
 * that value. A progress dialog is shown in onRequestStart and hidden in onSuccess or
 * onRequestError. Layout, views and strings are looked up by name at runtime. The back button goes
 * to LoginFragment, and both transitions pass the ll_login_background id to
 * Utils.removeToFragment.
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
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

public class FindPwdOneFragment extends MvpFragment<IFindPwdView,FindPwdPresenter> implements IFindPwdView<Email>,View.OnClickListener{

    private Context mContext;
    private View mView;

    public Button btnFindOne;
    public TextView tv_find_tip;
    public EditText edtAccount;
    public ImageButton ib_back;

    private String account;

    /**
     * Resolved in init and passed to both Utils.removeToFragment calls in this fragment.
     */
    int ll_bg_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so account, across activity recreation; onCreateView still
        // rebuilds every view.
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
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_findpwd_one", "layout",
                mContext.getPackageName());
        // Inflates through getLayoutInflater(savedInstanceState) instead of the inflater argument,
        // with no parent.
        mView = getLayoutInflater(savedInstanceState).inflate(layoutId, null);
        init();
        return mView;
    }

    private void init() {
        int btnFindOneId = mContext.getResources().getIdentifier("btn_find_one", "id",mContext.getPackageName());
        int tv_find_tipId = mContext.getResources().getIdentifier("tv_find_1_tip", "id",mContext.getPackageName());
        int edtAccountId = mContext.getResources().getIdentifier("edt_find_acc", "id", mContext.getPackageName());
        int ib_backId = mContext.getResources().getIdentifier("ib_find_one_back", "id", mContext.getPackageName());

        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());

        btnFindOne = (Button) mView.findViewById(btnFindOneId);
        tv_find_tip = (TextView) mView.findViewById(tv_find_tipId);
        edtAccount = (EditText) mView.findViewById(edtAccountId);
        ib_back = (ImageButton) mView.findViewById(ib_backId);

        btnFindOne.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        // Only find_tip_1 is shown on this step; find_tip_2 and find_tip_3 are shown by
        // FindPwdTwoFragment.
        int find_tip_1_id = mContext.getResources().getIdentifier("find_tip_1", "string",mContext.getPackageName());
        mContext.getResources().getIdentifier("find_tip_2", "string",mContext.getPackageName());
        mContext.getResources().getIdentifier("find_tip_3", "string",mContext.getPackageName());
        String string = mContext.getResources().getString(find_tip_1_id);
        tv_find_tip.setText(""+string);
    }

    private void turnToFindPwdTwo(Email email) {
        FindPwdTwoFragment mFindPwdTwoFragment = new FindPwdTwoFragment();
        Bundle bundle = new Bundle();
        // Only the email from the response is forwarded; FindPwdTwoFragment reads it from the
        // "email" argument in onCreateView.
        bundle.putString("email",email.getEmail());
        mFindPwdTwoFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Utils.removeToFragment(this,mFindPwdTwoFragment,fragmentManager,"mFindPwdTwoFragment",ll_bg_id);
    }

    @Override
    public void onSuccess(Email email) {
        Loopin.getInstance().hideProgressDialog();
        turnToFindPwdTwo(email);
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // Shows the throwable's message as is.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }


    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        return new FindPwdPresenter(this);
    }


    @Override
    public String getEditStr() {
        // Returns the value captured at the last button click; it is null before any click.
        return account;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are compared with ids resolved by name, so these names must match those used in
        // init.
        if (id == ResourceUtils.getId(mContext, "btn_find_one")) {
            account = edtAccount.getText().toString().trim();

            // Empty or whitespace-only input only shows a toast, and no request is sent.
            if (TextUtils.isEmpty(account)) {
                int emptyEmailId = mContext.getResources().getIdentifier("invalid_email_empty", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(emptyEmailId);
            }else{
                getPresenter().findPwdOne(mContext);
            }
        } else if (id == ResourceUtils.getId(mContext, "ib_find_one_back")) {
            //返回登录界面
            LoginFragment mLoginFragment = new LoginFragment();
            // Back goes to a new LoginFragment, tagged with its class name.
            Utils.removeToFragment(this,mLoginFragment,getActivity().getSupportFragmentManager(),LoginFragment.class.getName(),ll_bg_id);
        }
    }
}
