/*
 * Product view that receives the loaded list of commodities on success.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.Commodities;

import java.util.List;

public interface IProductView extends IBaseView {
    void onSuccess(List<Commodities> commodities);
}
