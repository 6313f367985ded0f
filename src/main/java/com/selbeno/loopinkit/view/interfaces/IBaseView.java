/*
 * Base MVP view where presenters report request start and any request error.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface IBaseView extends MvpView {
    void onRequestStart();

    void onRequestError(Throwable e);

}
