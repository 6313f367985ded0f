/*
 * Middle step of password recovery: it shows two hint lines and takes a verification code. It then
 * asks FindPwdPresenter.findPwdTwo to check that code for the email from its arguments. onClick
 * stores the trimmed code in vCode, which getEditStr returns. On success the returned reset token
 * and the same email go to FindPwdThreeFragment as "reset_token" and "email", the keys that
 * fragment reads. The back button opens a new FindPwdOneFragment through Utils.removeToFragment
 * with the ll_login_background id.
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
import com.selbeno.loopinkit.R;
import com.selbeno.loopinkit.model.bean.ResetPwd;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

public class FindPwdTwoFragment extends MvpFragment<IFindPwdView,FindPwdPresenter> implements IFindPwdView<ResetPwd>,View.OnClickListener{

    private Context mContext;
    private View mView;

    public Button btnFindTwo;
    public TextView tv_find_tip;
    public EditText edtCode;
    public ImageButton ib_back;

    int ll_bg_id;

    private String email;
    private String vCode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and so email and vCode, across activity recreation; the views are
        // rebuilt each time.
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
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_findpwd_two", "layout",
                mContext.getPackageName());
        mView = getLayoutInflater(savedInstanceState).inflate(layoutId, null);
        // email must be read before any click. The bundle must exist, which FindPwdOneFragment and
        // FindPwdThreeFragment both ensure when they create this fragment.
        Bundle bundle = getArguments();
        email = bundle.getString("email");
        init();
        return mView;
    }

    private void init() {
        int btnFindTwoId = mContext.getResources().getIdentifier("btn_find_two", "id",mContext.getPackageName());
        int tv_find_tipId = mContext.getResources().getIdentifier("tv_find_two", "id",mContext.getPackageName());
        int edtCodeId = mContext.getResources().getIdentifier("edt_find_code", "id", mContext.getPackageName());
        int ib_back_id = mContext.getResources().getIdentifier("ib_find_two_back", "id", mContext.getPackageName());

        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());

        btnFindTwo = (Button) mView.findViewById(btnFindTwoId);
        tv_find_tip = (TextView) mView.findViewById(tv_find_tipId);
        edtCode = (EditText) mView.findViewById(edtCodeId);
        ib_back = (ImageButton) mView.findViewById(ib_back_id);

        btnFindTwo.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        int find_tip_2_id = mContext.getResources().getIdentifier("find_tip_2", "string",mContext.getPackageName());
        int find_tip_3_id = mContext.getResources().getIdentifier("find_tip_3", "string",mContext.getPackageName());

        StringBuilder stringBuilder = new StringBuilder();
        // Joins the two hint strings with a newline so they show as two lines in one TextView.
        stringBuilder.append(mContext.getResources().getString(find_tip_2_id)).append("\n").append(mContext.getResources().getString(find_tip_3_id));

        tv_find_tip.setText(stringBuilder.toString());
    }

    private void turnToFindPwdThree(ResetPwd resetPwd) {
        FindPwdThreeFragment mFindPwdThreeFragment = new FindPwdThreeFragment();
        Bundle bundle = new Bundle();
        // The token from this step's response travels only through these arguments, and
        // FindPwdThreeFragment needs it for its reset request.
        bundle.putString("reset_token",resetPwd.getReset_token());
        bundle.putString("email",email);
        mFindPwdThreeFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Utils.removeToFragment(this,mFindPwdThreeFragment,fragmentManager,"mFindPwdThreeFragment",ll_bg_id);
    }

    @Override
    public void onSuccess(ResetPwd resetPwd) {
        Loopin.getInstance().hideProgressDialog();
        turnToFindPwdThree(resetPwd);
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

    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        return new FindPwdPresenter(this);
    }


    @Override
    public String getEditStr() {
        // Returns the code from the last button click; it is null before any click.
        return vCode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(mContext, "btn_find_two")) {
            vCode = edtCode.getText().toString().trim();

            // An empty or whitespace-only code shows a toast and sends no request.
            if (TextUtils.isEmpty(vCode)) {
                ToastUtil.getInstance(mContext).showToast(R.string.invalid_vcode_empty);
            }else{
                getPresenter().findPwdTwo(mContext,email);
            }
        } else if (id == ResourceUtils.getId(mContext, "ib_find_two_back")) {
            //返回FindPwdOneFragment
            FindPwdOneFragment mFindPwdOneFragment = new FindPwdOneFragment();
            // Back opens a new FindPwdOneFragment with no arguments, which that fragment does not
            // need.
            Utils.removeToFragment(this,mFindPwdOneFragment,getActivity().getSupportFragmentManager(),"mFindPwdOneFragment",ll_bg_id);
        }
    }
}
