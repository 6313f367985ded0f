/*
 * Change-password view that supplies request parameters and is told when the change succeeds.
 */
package com.selbeno.loopinkit.view.interfaces;

import java.util.Map;

public interface IChangePwdView extends IBaseView {
    void onChangeSuccess();

    Map<String, String> getParams();
}
