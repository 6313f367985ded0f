/*
 * Settings dialog view that is told when user info loads and asked whether a login is pending.
 */
package com.selbeno.loopinkit.view.interfaces;

public interface ISettingDialogView<T> extends IBaseView {
    /**
     * 获取用户信息成功
     */

    void getUserSuccess();

    /**
     * 是否跳转到登入注册界面
     */
    boolean isToLogin();
}
