package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.AppConfig;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

/**
 * View of the app config and red-dot notice requests.
 */
public interface IAppConfigView extends IBaseView {
    void onGetConfigSuccess(AppConfig data);

    /**
     * Carries no data; it only reports that the notice request succeeded.
     */
    void onGetUserNoticeSuccess();
}
