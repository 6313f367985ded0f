/*
 * The view supplies parameters for the list request and for the agree or reject operation, and is
 * called back with the loaded list and with each handled Apply.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.Apply;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the guild applications list.
 */
public interface IApplyView extends IBaseView {
    Map<String, String> getListParams();

    Map<String, String> guildOperationParams();

    void onApplyListSuccess(List<Apply> list);

    void onAgreeSuccess(Apply apply);

    void onRejectSuccess(Apply apply);
}
