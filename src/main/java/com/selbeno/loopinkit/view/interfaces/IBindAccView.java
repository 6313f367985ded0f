/*
 * Bind-account view that supplies request parameters and hears when binding succeeds.
 */
package com.selbeno.loopinkit.view.interfaces;

import java.util.Map;

public interface IBindAccView extends IBaseView {

    void onBindSuccess();

    Map<String, String> getParams();
}
