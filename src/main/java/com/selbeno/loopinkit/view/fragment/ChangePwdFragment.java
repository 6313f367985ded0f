/*
 * Screen for changing the password: the user enters the old password and the new one twice, on a
 * Mosby MvpFragment backed by ChangePwdPresenter. The change button checks the fields locally
 * before calling changePwd. getParams supplies the sid and the old and new passwords, and the
 * request callbacks open and close the progress dialog. On success the screen is replaced by
 * LoginFragment. The login link does the same after logging out of the Facebook session.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.ChangePwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IChangePwdView;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ChangePwdFragment extends MvpFragment<IChangePwdView, ChangePwdPresenter> implements IChangePwdView {

    private LinearLayout llToLogin;
    private EditText edtOldPwd;
    private EditText edtNewPwd;
    private EditText edtConfirmPwd;
    private Button btnChangePwd;
    private Context mContext;
    private View mView;
    private ImageView ivBack;

    /**
     * Id looked up for ll_login_background and passed to Utils.removeToFragment on both routes to
     * LoginFragment.
     */
    private int ll_bg_id;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
			Bundle savedInstanceState) {
		mContext = getContext();
		// The inflater argument is unused. The layout is found by name and inflated without a
		// parent, so mContext must be set first.
		mView = getLayoutInflater(savedInstanceState).inflate(
				ResourceUtils.getLayoutId(mContext,  "loopin_fragment_change_pwd"),
				null);
		init(mView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Posts SettingsDialog.MSG_DISMISS on the RxBus every time this fragment starts.
		RxBus.getInstance().post(SettingsDialog.MSG_DISMISS);
	}

	private void init(View view) {
		ll_bg_id = ResourceUtils.getId(mContext,"ll_login_background");
		ivBack = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "loopin_iv_back"));
		edtOldPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_old_pwd"));
		edtNewPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_change_pwd"));
		edtConfirmPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_change_confirm_pwd"));
		btnChangePwd = (Button) view.findViewById(ResourceUtils.getId(mContext, "loopin_btn_change_pwd"));
		llToLogin = (LinearLayout) view
				.findViewById(ResourceUtils.getId(mContext,"loopin_ll_to_login"));

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		btnChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking stops at the first failing field: empty old password, empty new
				// password, then a confirmation that is empty or not equal to the new password.
				// changePwd is called only when all three checks pass.
				if (TextUtils.isEmpty(edtOldPwd.getText().toString())) {
					ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "loopin_old_pwd_empty_tip"));
				} else if (TextUtils.isEmpty(edtNewPwd.getText().toString())) {
					ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "loopin_new_pwd_empty_tip"));
				} else if (TextUtils.isEmpty(edtConfirmPwd.getText().toString()) || !edtConfirmPwd.getText().toString().equals(edtNewPwd.getText().toString())) {
					ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_confirm_pwd_error"));
				} else {
					getPresenter().changePwd();
				}
			}
		});

		llToLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginFragment mLoginFragment = new LoginFragment();
				LoginManager.getInstance().logOut();
				Utils.removeToFragment(ChangePwdFragment.this, mLoginFragment,
						getActivity().getSupportFragmentManager(), LoginFragment.class.getName(),ll_bg_id);
			}
		});
	}

    @NonNull
    @Override
    public ChangePwdPresenter createPresenter() {
        // Unlike BindAccountFragment, the presenter here receives this fragment in its
        // constructor.
        return new ChangePwdPresenter(this);
    }

    @Override
    public void onChangeSuccess() {
		// Success does not finish the activity. It swaps this fragment for LoginFragment, without
		// the logout that the login link performs.
		Loopin.getInstance().hideProgressDialog();
		LoginFragment mLoginFragment = new LoginFragment();
		Utils.removeToFragment(ChangePwdFragment.this, mLoginFragment,
				getActivity().getSupportFragmentManager(), LoginFragment.class.getName(),ll_bg_id);
    }

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		if (UserDao.getInstance().getUser() != null) {
			params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
		}
		try {
			// The old password is sent as the MD5 hash of its UTF-8 bytes, computed by
			// UrlBuilder.generateHashMD5. If either checked exception is thrown, the stack trace
			// is printed and oldPass is left out of the map.
			params.put("oldPass", UrlBuilder.generateHashMD5(edtOldPwd.getText().toString().getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The new password is sent as typed. It is read from the confirmation field, which the
		// click check required to equal the new password field.
		params.put("newPass", edtConfirmPwd.getText().toString());
		return params;
	}

	@Override
	public void onRequestStart() {
		Loopin.getInstance().showProgressDialog(mContext, false, "");
	}

	@Override
	public void onRequestError(Throwable e) {
		Loopin.getInstance().hideProgressDialog();
		// Any failure closes the progress dialog and shows the exception's message as a toast.
		ToastUtil.getInstance(mContext).showToast(e.getMessage());
	}
}
