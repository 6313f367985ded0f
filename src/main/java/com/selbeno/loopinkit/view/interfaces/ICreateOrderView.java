package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.CreateOrder;

public interface ICreateOrderView extends IBaseView {
    /**
     * The order id is passed separately from the CreateOrder result.
     */
    void createOrderSuccess(CreateOrder createOrder, String orderId);

    void createOrderFailed(String message);
}
