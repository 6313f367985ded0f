/*
 * Runs a payment for a game order, either straight through a single "gp" channel or through a
 * PayMethodFragment that lets the player pick. onCreate reads the PayChannels, order, time and
 * product id extras, reports a beginPay point for the logged-in user, and picks the path by
 * channel count. On the direct path, CreateOrderPresenter creates an order, createOrderSuccess
 * waits two seconds through mHandler, and GPPayPresenter starts the purchase. The result comes
 * back in onActivityResult and goes to googleResult; the IPayView callbacks onPaySuccess and
 * onPayFailed then hide the progress dialog and close the screen.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.DataReportPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.fragment.PayMethodFragment;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements IPayView, ICreateOrderView {

    private PayMethodFragment mPayMethodFragment;
    private GPPayPresenter mGPPayPresenter;
    private Context mContext;
    private PayChannels mPayChannels;
    /**
     * Product id and channel id of the "gp" channel, filled in onCreate and read later by mHandler
     * and onActivityResult; both stay empty on the fragment path.
     */
    String id = "";
    String payChannelId = "";
    String mGameOrder = "";
    String mGameTime = "";
    String mGameProductId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        int layoutId = mContext.getResources().getIdentifier("loopin_activity_pay", "layout", mContext.getPackageName());
        setContentView(layoutId);
        mPayChannels = (PayChannels) getIntent().getSerializableExtra("payChannels");
        mGameOrder = getIntent().getStringExtra("gameOrder");
        mGameTime = getIntent().getStringExtra("gameTime");
        mGameProductId = getIntent().getStringExtra("productId");

        // Nothing is set up when the channels extra or the logged-in user is missing, which leaves
        // an empty screen.
        if (mPayChannels != null) {
            DataReportPresenter dataReportPresenter = new DataReportPresenter();

            Map<String, String> params = new HashMap<>();
            if (UserDao.getInstance().getUser() != null) {
                params.put(UrlBuilder.point, UrlBuilder.beginPay);
                params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
                params.put("gorderid", mGameOrder);
                params.put("productId", mGameProductId);
                dataReportPresenter.reportPrivate(params);
                // Two or more channels go to the picker fragment. Zero or one take the loop below,
                // where zero channels means the loop never runs and nothing is shown.
                if (mPayChannels.getPay_channel().size() > 1) {
                    saveFragment(savedInstanceState);
                } else {
                    mGPPayPresenter = new GPPayPresenter(mContext, this);
                    CreateOrderPresenter createOrderPresenter = new CreateOrderPresenter(this);
                    // With a single channel the loop runs once: a "gp" channel creates the order,
                    // and any other channel opens the picker fragment instead.
                    for (int i = 0; i<mPayChannels.getPay_channel().size();i++) {
                        if ("gp".equals(mPayChannels.getPay_channel().get(i).getChannel())) {
                            id = mPayChannels.getPay_channel().get(i).getProductId();
                            payChannelId = mPayChannels.getPay_channel().get(i).getId();
                            createOrderPresenter.createOrder(mContext, mGameOrder, mGameProductId, mGameTime, payChannelId);
                        } else {
                            saveFragment(savedInstanceState);
                        }
                    }
                }
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves the fragment under its class name so saveFragment can fetch it with getFragment on
        // restore.
        if (mPayMethodFragment != null) {
            getSupportFragmentManager().putFragment(outState, PayMethodFragment.class.getName(), mPayMethodFragment);
        }


    }

    private void saveFragment(Bundle savedInstanceState) {

        mPayMethodFragment = (PayMethodFragment) Fragment.instantiate(this, PayMethodFragment.class.getName());
        int ll_bg_id = mContext.getResources().getIdentifier("loopin_ll_pay_bg", "id",
                mContext.getPackageName());

        // commit only schedules the add, so on a fresh start the arguments set below are in place
        // before the fragment is attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ll_bg_id, mPayMethodFragment,
                    PayMethodFragment.class.getName()).commit();
        } else {
            // After a restore, the fragment from the saved state replaces the one just
            // instantiated.
            mPayMethodFragment = (PayMethodFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, PayMethodFragment.class.getName());
        }
        hideFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("payChannels", mPayChannels);
        mBundle.putString("gameOrder", mGameOrder);
        mBundle.putString("gameTime", mGameTime);
        mBundle.putString("productId", mGameProductId);
        mPayMethodFragment.setArguments(mBundle);
        getSupportFragmentManager().beginTransaction().show(mPayMethodFragment).commit();
    }

    private void hideFragment() {

        getSupportFragmentManager().beginTransaction().hide(mPayMethodFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {

                ToastUtil.getInstance(mContext).showToast("google pay success");
                // mGPPayPresenter and payChannelId are set only on the single-channel "gp" path.
                if (mGPPayPresenter != null) {
                    mGPPayPresenter.googleResult(payChannelId, purchaseData, dataSignature);
                } else {
                    // the grid's buy was made by the fragment's presenter
                    mPayMethodFragment.googleResult(purchaseData, dataSignature);
                }
            } else {
                // A cancelled or failed purchase closes the screen without calling onPayFailed.
                finish();
            }
        }
    }

    @Override
    public void onRequestStart() {

        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable error) {

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mGPPayPresenter != null) {
            mGPPayPresenter.unBindService();
        }
    }

    @Override
    public void onPaySuccess() {

        Loopin.getInstance().hideProgressDialog();
        // Guards against finishing twice when the screen is already on its way out.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onPayFailed(String msg) {

        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(msg);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void createOrderSuccess(CreateOrder createOrderBean, String extJson) {
        // The progress dialog stays up until mHandler hides it after the delay.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
        Message msg = new Message();
        msg.what = 1;
        msg.obj = createOrderBean;
        // Message what 1 carries the order as obj and is handled by mHandler 2000 ms later.
        mHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void createOrderFailed(String msg) {
        // Unlike onPayFailed, this leaves the screen open.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(msg);
    }


    /**
     * Built during construction on the main thread, so its messages are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Loopin.getInstance().hideProgressDialog();
                CreateOrder createOrderBean = (CreateOrder) msg.obj;
                // id is the "gp" channel's product id set in onCreate; the order id, amount and
                // currency come from the created order.
                mGPPayPresenter.googleBuyIntent(id, createOrderBean.getOrderid(), createOrderBean.getAmount(), createOrderBean.getCurrency());
            }
        }
    };
}
