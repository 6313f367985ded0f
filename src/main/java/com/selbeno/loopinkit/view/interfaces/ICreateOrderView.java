package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.CreateOrder;

public interface ICreateOrderView extends IBaseView {
    /**
     * extJson is the order's extInfo written out as JSON text.
     */
    void createOrderSuccess(CreateOrder createOrder, String extJson);

    void createOrderFailed(String message);
}
