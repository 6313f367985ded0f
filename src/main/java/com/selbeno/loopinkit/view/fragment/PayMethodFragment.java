/*
 * Shows the payment channels passed in the fragment arguments as a grid and, on a tap, asks
 * CreateOrderPresenter to create an order for that channel, recording the grid position and
 * channel code. When the order comes back, the "gp" channel builds a GPPayPresenter and starts a
 * Google purchase two seconds later through mHandler. Other channels parse the order's extra JSON
 * and either open ViewUrlActivity with its url or replace this fragment with a PayCardFragment.
 * mPosition ties the tap to every later lookup in pay_channel, including googleResult, so the
 * channel list must stay the same from the tap until the result.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.model.bean.BlueChannel;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.adapter.PayMethodAdapter;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own order view: the presenter built in createPresenter reports back through
 * onRequestStart, onRequestError, createOrderSuccess and createOrderFailed.
 */
public class PayMethodFragment extends MvpFragment<ICreateOrderView,CreateOrderPresenter> implements ICreateOrderView, View.OnClickListener {

    private Context mContext;
    private View mView;
    private ImageButton btnBack;
    private GridView mPayGridView;
    private PayMethodAdapter adapter;

    /**
     * Read from the "payChannels" argument; its pay_channel list is indexed both by grid position
     * and by mPosition.
     */
    private PayChannels mPayChannels;
    private List<PayChannels.PayChannel> payChannels = new ArrayList<>();
    /**
     * Passed unchanged to createOrder; the empty defaults are overwritten in init, and
     * Bundle.getString yields null when a key is absent.
     */
    private String mGameOrder = "";
    private String mGameTime = "";
    private String mProductId = "";
    private String mChannel = "";
    private String amount;
    private String currency;
    /**
     * Grid position of the last tapped channel, read again when the order result and the purchase
     * result arrive.
     */
    private int mPosition;

    @Override
    @NonNull
    public CreateOrderPresenter createPresenter() {
        return new CreateOrderPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity re-creation so mPosition, mChannel and
        // gpPayPresenter survive it; the view is still rebuilt, and init runs again, in
        // onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The layout and view ids are resolved by name in the host package at run time rather than
        // through generated R constants.
        int layoutId = mContext.getResources().getIdentifier("loopin_fragment_pay", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        init();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Same column rule as init: three columns when Utils.isScreenChange returns true,
        // otherwise one.
        if (Utils.isScreenChange(mContext)) {
            mPayGridView.setNumColumns(3);
        } else {
            mPayGridView.setNumColumns(1);
        }
    }

    private void init() {

        int btnBackId = mContext.getResources().getIdentifier("loopin_ib_pay_back", "id", mContext.getPackageName());
        int payGridViewId = mContext.getResources().getIdentifier("loopin_gv_pay_method", "id", mContext.getPackageName());
        btnBack = (ImageButton) mView.findViewById(btnBackId);
        mPayGridView = (GridView) mView.findViewById(payGridViewId);

        btnBack.setOnClickListener(this);
        // getArguments must not be null, so the fragment has to be created with a Bundle holding
        // these keys.
        mPayChannels = (PayChannels) getArguments().getSerializable("payChannels");
        mGameOrder = getArguments().getString("gameOrder");
        mGameTime = getArguments().getString("gameTime");
        mProductId = getArguments().getString("productId");

        // Without channels the grid gets no adapter or click listener, and only the back button
        // responds.
        if (mPayChannels == null) {
            return;
        }
        adapter = new PayMethodAdapter(mContext);
        adapter.notifyDataChanged(mPayChannels.getPay_channel());

        if (Utils.isScreenChange(mContext)) {
            mPayGridView.setNumColumns(3);
        } else {
            mPayGridView.setNumColumns(1);
        }
        mPayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mPayGridView.setAdapter(adapter);
        mPayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pay_channel directly, which holds because the adapter was
                // given that same list.
                itemClick(position, mPayChannels.getPay_channel().get(position).getChannel(), mPayChannels.getPay_channel().get(position).getId());
            }
        });
    }

    /**
     * Requests the order first and then records position and channel; createOrderSuccess and the
     * handler read mChannel and mPosition to decide how to pay.
     */
    private void itemClick(int position, String channel, String payChannelId) {
        getPresenter().createOrder(mContext, mGameOrder, mProductId, mGameTime, payChannelId);
        mPosition = position;
        mChannel = channel;
    }

    /**
     * Hides this fragment, then shows fragment if the tag is already registered or adds it into
     * the loopin_ll_pay_bg container; each step commits its own transaction.
     */
    private void toFragment(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().hide(this).commit();
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragmentManager.beginTransaction().show(fragment).commit();
        } else {
            int ll_bg_id = mContext.getResources().getIdentifier("loopin_ll_pay_bg", "id", mContext.getPackageName());
            fragmentManager.beginTransaction().add(ll_bg_id, fragment, tag).commit();
        }

    }

    /**
     * Stays null until a "gp" order succeeds; a new one is built for each such order.
     */
    GPPayPresenter gpPayPresenter;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one handled; obj is the CreateOrder posted by
            // createOrderSuccess, whose order id, amount and currency go to the purchase with the
            // product id of the channel at mPosition.
            if (msg.what == 1) {
                CreateOrder createOrder = (CreateOrder) msg.obj;
                gpPayPresenter.googleBuyIntent(mPayChannels.getPay_channel().get(mPosition).getProductId(), createOrder.getOrderid(), createOrder.getAmount(), createOrder.getCurrency());
            }
        }
    };

    /**
     * The purchase result PayActivity receives for the buy this fragment made: sent on by the
     * same presenter, with the id of the channel at mPosition.
     */
    public void googleResult(String purchaseData, String dataSignature) {
        gpPayPresenter.googleResult(mPayChannels.getPay_channel().get(mPosition).getId(), purchaseData, dataSignature);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Unbinds the GPPayPresenter's service if a "gp" order created one, then finishes the host
        // activity unless it is already finishing.
        if (id == ResourceUtils.getId(mContext, "loopin_ib_pay_back")) {
            if (gpPayPresenter != null) {
                gpPayPresenter.unBindService();
            }
            if (!getActivity().isFinishing()) getActivity().finish();
        }
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void createOrderSuccess(CreateOrder createOrder, String extJson) {
        // Every outcome first hides the progress dialog opened by onRequestStart.
        Loopin.getInstance().hideProgressDialog();
        amount = createOrder.getAmount();
        currency = createOrder.getCurrency();
        // Only the channel code "gp" takes the Google path; every other code is handled from the
        // extra JSON.
        if (mChannel.equals("gp")) {
            gpPayPresenter = new GPPayPresenter(mContext, iPayView);
            final Message message = new Message();
            message.what = 1;
            message.obj = createOrder;
            // If mPosition changes within those 2000 ms, the handler reads the newer channel's product id.
            mHandler.sendMessageDelayed(message,2000);

        } else {
            Gson gson = new Gson();
            // The same extJson is parsed twice, once for a url and once for a channel code; Gson
            // returns null for null or empty input, which the next check covers.
            BankResult bankResult = gson.fromJson(extJson, BankResult.class);
            BlueChannel blueChannel = gson.fromJson(extJson, BlueChannel.class);
            if (bankResult == null) {
                // No extra info reads as an empty object
                bankResult = new BankResult();
                blueChannel = new BlueChannel();
            }
            // A url takes priority: payment continues in ViewUrlActivity while this fragment stays
            // in place.
            if(!TextUtils.isEmpty(bankResult.getUrl())){
                //go to webView
                Intent intent = new Intent(getActivity(), ViewUrlActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("resultUrl",bankResult.getUrl());
                intent.putExtra("amount",createOrder.getAmount());
                intent.putExtra("currency",createOrder.getCurrency());
                startActivity(intent);
            }else if(!(!TextUtils.isEmpty(blueChannel.getChannel_code()) && (blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_viettel"))))
                    || !TextUtils.isEmpty(blueChannel.getChannel_code()) && blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_vinafone")))
                    || !TextUtils.isEmpty(blueChannel.getChannel_code()) && blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_mobifone")))
                    || !TextUtils.isEmpty(blueChannel.getChannel_code()) && blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_vtc"))))){
                // Reached when no url came back and the channel code is empty or equals none of
                // the four blue_ strings; a code equal to, say, the blue_vtc string makes the
                // whole test false, and nothing further happens. The card screen receives the
                // order id plus the tapped channel's id, logo and channel code as "telco".
                PayCardFragment mPayCardFragment = new PayCardFragment();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", createOrder.getOrderid());
                bundle.putString("payChannelId", mPayChannels.getPay_channel().get(mPosition).getId());
                bundle.putString("icon", mPayChannels.getPay_channel().get(mPosition).getLogo());
                bundle.putString("telco", mPayChannels.getPay_channel().get(mPosition).getChannel());
                bundle.putString("amount", createOrder.getAmount());
                bundle.putString("currency", createOrder.getCurrency());
                mPayCardFragment.setArguments(bundle);
                toFragment(mPayCardFragment, PayCardFragment.class.getName());
            }

        }

    }

    @Override
    public void createOrderFailed(String msg) {
        // A failed order only hides the dialog; no message is shown.
        Loopin.getInstance().hideProgressDialog();
    }

    /**
     * Callbacks handed to each GPPayPresenter: failures show their message as a toast, request
     * start shows the progress dialog, and success and request errors do nothing here.
     */
    IPayView iPayView = new IPayView() {

        @Override
        public void onPaySuccess() {
        }

        @Override
        public void onPayFailed(String msg) {
            ToastUtil.getInstance(mContext).showToast(msg);
        }

        @Override
        public void onRequestStart() {
            Loopin.getInstance().showProgressDialog(mContext, false, "");
        }

        @Override
        public void onRequestError(Throwable e) {
        }
    };
}
