/*
 * Shows a list of products from a Commodities object and, when a row is tapped, either starts a
 * purchase or opens a guide web page. The list is first filled from the fragment arguments and is
 * replaced whenever a Commodities event arrives on RxBus. For type "1", a tap stores the product's
 * gp id and channel and asks CreateOrderPresenter to create an order. createOrderSuccess then
 * passes the order to GPPayPresenter.googleBuyIntent, and a later GPPayload event sends the
 * purchase and signature back through googleResult with the stored channel. Other types open
 * ViewUrlActivity on a /game/guide URL, and onDestroyView releases both bus subscriptions and the
 * pay presenter's service.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.GPPayload;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.adapter.CommodityAdapter;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class CommodityFragment extends MvpFragment<ICreateOrderView, CreateOrderPresenter> implements ICreateOrderView ,IPayView{

    private ListView lvCommodity;
    private Context mContext;
    private View mView;

    /**
     * Current product set, set from the arguments in init and then by each Commodities bus event.
     * The click handler indexes it by list position, so it must match the data last given to the
     * adapter.
     */
    private Commodities mCommodities;

    private Subscription subscription;
    private Subscription gpSub;

    private CommodityAdapter mCommodityAdapter;


    /**
     * Context string from the arguments, passed unchanged to order creation and into the guide
     * URL.
     */
    private String mContextStr;

    /**
     * Both are set on each type "1" tap and read later by createOrderSuccess and the GPPayload
     * handler, so they always describe the most recently tapped product; both are empty until the
     * first tap.
     */
    private String productId = "";
    private String gpChannel = "";

    private GPPayPresenter mGPPayPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at runtime and inflated with a null root, so no layout
        // params from the container are applied.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext,"loopin_fragment_commodity"), null);
        // initView must run before init, because init sets the adapter on the lvCommodity that
        // initView looks up.
        initView(mView);
        init();
        return mView;
    }
    private void initView(View view) {
        lvCommodity = (ListView) view.findViewById(ResourceUtils.getId(mContext,"lv_commodity"));
        lvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into getProducts(), which relies on the adapter
                // showing that same list in the same order.
                if ("1".equals(mCommodities.getType())) {
                    productId = mCommodities.getProducts().get(position).getExt_info().getGp();
                    gpChannel = mCommodities.getProducts().get(position).getExt_info().getGpChannelId();
                    // Sends the product id and its gp channel to the order presenter; the reply
                    // comes back through onRequestStart and then createOrderSuccess or
                    // createOrderFailed.
                    getPresenter().createOrderV2(mContext, mContextStr, mCommodities.getProducts().get(position).getId(), mCommodities.getProducts().get(position).getExt_info().getGpChannelId());
                } else {
                    // Builds the guide page address from guide_id, the context string and the
                    // current user's uid, run through HttpMethod.getParams as a GET to /game/guide
                    // and then formatted by UrlBuilder.getParamsStr.
                    Map<String, String> params = new HashMap<>();
                    params.put("guide_id", mCommodities.getProducts().get(position).getId());
                    params.put("context", mContextStr);
                    params.put(UrlBuilder.uid, UserDao.getInstance().getUser().getUid());
                    String webUrl = UrlBuilder.getParamsStr(HttpMethod.getInstance().getParams(params, "/game/guide", HttpMethod.mGet), "/game/guide");
                    Intent intent = new Intent(mContext, ViewUrlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("resultUrl", webUrl);
                    // The guide page gets empty amount and currency extras.
                    intent.putExtra("amount", "");
                    intent.putExtra("currency", "");
                    mContext.startActivity(intent);
                }
            }
        });
    }
    private void init() {
        mCommodityAdapter = new CommodityAdapter(mContext);
        lvCommodity.setAdapter(mCommodityAdapter);
        // Built with this fragment as its IPayView, so payment results arrive in onPaySuccess and
        // onPayFailed.
        mGPPayPresenter = new GPPayPresenter(mContext, this);
        // The arguments must be present; a missing bundle throws here, while a missing "data"
        // entry only leaves the list empty until a bus event arrives.
        Bundle bundle = getArguments();
        mCommodities = (Commodities) bundle.getSerializable("data");
        mContextStr = bundle.getString("contextStr");
        if (mCommodities != null) {
            mCommodityAdapter.notifyDataChanged(mCommodities.getProducts());
        }

        // Each later Commodities event replaces both the field and the adapter contents. An error
        // is consumed silently and, under RxJava's rules, ends this subscription.
        subscription = RxBus.getInstance().toObservable(Commodities.class)
                .subscribe(new Action1<Commodities>() {
                    @Override
                    public void call(Commodities commodities) {
                        mCommodities = commodities;
                        if (mCommodities != null) {
                            mCommodityAdapter.notifyDataChanged(mCommodities.getProducts());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        //GP支付
        gpSub = RxBus.getInstance().toObservable(GPPayload.class)
                .subscribe(new Action1<GPPayload>() {
                    @Override
                    public void call(GPPayload gpPayload) {
                        // gpChannel comes from the last tap, not from the payload, so a payload
                        // that arrives with no earlier tap uses the empty string.
                        mGPPayPresenter.googleResult(gpChannel, gpPayload.getPurchase(), gpPayload.getSignature());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }


    @NonNull
    @Override
    public CreateOrderPresenter createPresenter() {
        return new CreateOrderPresenter(this);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops bus events from touching the adapter after the view is gone, and the
        // pay presenter's service is unbound before the view is torn down.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (gpSub != null) {
            gpSub.unsubscribe();
        }
        if (mGPPayPresenter != null) {
            mGPPayPresenter.unBindService();
        }
        super.onDestroyView();
    }

    @Override
    public void createOrderSuccess(CreateOrder createOrder, String extJson) {
        Loopin.getInstance().hideProgressDialog();
        // Launches the purchase with the productId stored at tap time plus the order id, amount
        // and currency from the server response.
        mGPPayPresenter.googleBuyIntent(productId, createOrder.getOrderid(), createOrder.getAmount(), createOrder.getCurrency());
    }

    @Override
    public void createOrderFailed(String msg) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(msg);
    }


    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        // Unlike createOrderFailed, this shows no message and only hides the progress dialog.
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void onPaySuccess() {
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void onPayFailed(String message) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(message);
    }
}
