package com.nornelin.icokit.interfaces;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the change password request.
 */
public interface IChangePwdView extends IBaseView {
    /**
     * Read when the change request is made.
     */
    Map<String, String> getChangePwdParams();

    void onChangeSuccess();
}
