/*
 * Collects a prepaid card number and serial and submits them, together with the payment details
 * passed in as fragment arguments, to a CardPayPresenter. onCreate reads the arguments,
 * onCreateView inflates the layout and init wires the back and pay buttons and loads the channel
 * icon with Glide. On success the host activity is finished. On failure or when back is tapped,
 * toFragment removes this fragment and shows or adds the fragment stored under the
 * PayMethodFragment class-name tag. The progress dialog opened in onRequestStart is closed by
 * onPaySuccess and onPayFailed.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.presenter.CardPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IPayView;

public class PayCardFragment extends MvpFragment<IPayView, CardPayPresenter> implements IPayView, View.OnClickListener{
    private View  mView;
    private Context mContext;
    private Button btnPay;
    private EditText edtCardNum,edtCardSerial;
    private ImageButton btnBack;
    /**
     * All six values come only from the arguments bundle and stay null when no bundle was
     * supplied.
     */
    private String payChannelId,orderId,telco,icon,amount,currency;
    private ImageView ivPayIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the argument values and the presenter when the activity is
        // re-created.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            payChannelId = getArguments().getString("payChannelId");
            orderId = getArguments().getString("orderId");
            telco = getArguments().getString("telco");
            icon = getArguments().getString("icon");
            amount = getArguments().getString("amount");
            currency = getArguments().getString("currency");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_paycard", "layout",  mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        init();
        return mView;
    }

    private void init(){
        int btnBackId = mContext.getResources().getIdentifier("loopin_ib_paycard_back", "id", mContext.getPackageName());
        int edtCardNumId = mContext.getResources().getIdentifier("loopin_edt_pay_num", "id", mContext.getPackageName());
        int edtCardSerialId = mContext.getResources().getIdentifier("loopin_det_pay_serial", "id", mContext.getPackageName());
        int btnPayId = mContext.getResources().getIdentifier("loopin_btn_pay_card", "id", mContext.getPackageName());
        // Ids are resolved by name, so the paycard layout must define each of them.
        int ivPayIconId = mContext.getResources().getIdentifier("loopin_iv_pay_icon", "id", mContext.getPackageName());

        btnBack = (ImageButton) mView.findViewById(btnBackId);
        edtCardNum = (EditText) mView.findViewById(edtCardNumId);
        edtCardSerial = (EditText) mView.findViewById(edtCardSerialId);
        btnPay = (Button) mView.findViewById(btnPayId);
        ivPayIcon = (ImageView) mView.findViewById(ivPayIconId);

        btnBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        // icon holds whatever string the "icon" argument carried, and Glide loads it into the
        // image view.
        Glide.with(mContext)
                .load(icon)
                .into(ivPayIcon);
    }

    private void cardPay(){
        String cardCode = edtCardNum.getText().toString().trim();
        String cardSerial = edtCardSerial.getText().toString().trim();

        // The card number is checked before the serial, and both are trimmed first, so input of
        // only spaces counts as empty.
        if(TextUtils.isEmpty(cardCode)){
            int strId = mContext.getResources().getIdentifier("loopin_card_num_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(strId);
        }else if(TextUtils.isEmpty(cardSerial)){
            int strId = mContext.getResources().getIdentifier("loopin_card_serial_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(strId);
        }else {
            // All argument values are sent along with the typed number and serial.
            getPresenter().payCard(payChannelId, cardCode,cardSerial,telco,orderId,amount,currency);
        }
    }

   private void toFragment(Fragment fragment, String tag){
       FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
       // Removes this fragment in its own committed transaction before the target fragment is
       // shown or added.
       fragmentManager.beginTransaction().remove(this).commit();
       // If a fragment with the tag is already registered, it is only shown again; otherwise the
       // given fragment is added to the pay container under that tag.
       if (fragmentManager.findFragmentByTag(tag)!= null){
           fragmentManager.beginTransaction().show(fragment).commit();
       }else {
           int ll_bg_id = mContext.getResources().getIdentifier("loopin_ll_pay_bg", "id", mContext.getPackageName());
           fragmentManager.beginTransaction().add(ll_bg_id, fragment, tag).commit();
       }

    }

    @Override
    public void onPaySuccess() {
        Loopin.getInstance().hideProgressDialog();
        // Calls finish only if the activity is not already finishing.
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onPayFailed(String msg) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(msg);

        // Looks up the payment method screen by its class-name tag, the same tag that toFragment
        // checks.
        PayMethodFragment mPayMethodFragment = (PayMethodFragment)getActivity().getSupportFragmentManager().findFragmentByTag(PayMethodFragment.class.getName());
        toFragment(mPayMethodFragment, PayMethodFragment.class.getName());
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {

    }

    @NonNull
    @Override
    public CardPayPresenter createPresenter() {
        return new CardPayPresenter(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getId(mContext, "loopin_ib_paycard_back")) {

            // Back uses the same return path as a failed payment, just without the toast.
            PayMethodFragment mPayMethodFragment = (PayMethodFragment)getActivity().getSupportFragmentManager().findFragmentByTag(PayMethodFragment.class.getName());
            toFragment(mPayMethodFragment, PayMethodFragment.class.getName());
        } else if (id == ResourceUtils.getId(mContext, "loopin_btn_pay_card")) {
            cardPay();
        }

    }
}
