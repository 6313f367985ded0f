/*
 * View that receives a FacebookUrl result on success; errors come through IBaseView.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.FacebookUrl;

public interface IFacebookUrlView extends IBaseView {

    void getFacebookUrlSuccess(FacebookUrl facebookUrl);
}
