/*
 * Loads the product list for the host app and passes it to an IProductView. getProductList cancels
 * any earlier request and sends the host package name. The reply listener forwards the list on
 * success and errors to the view. A view set to null makes the request a no-op and mutes every
 * callback.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IProductView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get all Product list
 */
public class ProductListPresenter extends MvpBasePresenter{

    IProductView mProductView;

    /**
     * Holds the current request; each call to getProductList replaces it.
     */
    HttpSubscriber httpSubscriber = null;

    public ProductListPresenter(IProductView productView) {
        mProductView = productView;
    }

    /**
     * Cancels any request still running, so only the newest list reaches the view.
     */
    public void getProductList() {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(productListOnNext);

        if (mProductView != null) {
            Map<String,String> params = new HashMap<>();
            // The server chooses the products by the package name of the app embedding the kit.
            params.put("package", Loopin.getContext().getPackageName());
            HttpMethod.getInstance().productList(httpSubscriber,params,"/product/list");
        }
    }

    private SubscriberOnNextListener productListOnNext = new SubscriberOnNextListener<HttpResult>() {
        public void onStart() {
            if (mProductView != null){
                mProductView.onRequestStart();
            }
        }
        public void onNext(HttpResult httpResult) {
            if (mProductView != null){
                // A reply with a non-zero status or no data reaches neither onSuccess nor
                // onRequestError, so the view sees a start with no end.
                if (httpResult.getStatus() == 0 && httpResult.getData()!= null) {
                    List<Commodities> list = (List<Commodities>) httpResult.getData();
                    mProductView.onSuccess(list);
                }
            }
        }

        public void onCompleted() {

        }

        public void onApiError(ApiException e) {
            if (mProductView != null){
                mProductView.onRequestError(e);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mProductView != null){
                mProductView.onRequestError(e);
            }
        }
    };
}
