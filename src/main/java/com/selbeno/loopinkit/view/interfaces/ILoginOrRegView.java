/*
 * Login or register view that supplies account and password and receives a typed success result.
 */
package com.selbeno.loopinkit.view.interfaces;

public interface ILoginOrRegView<T> extends IBaseView {

    void loginOrRegisterSuccess(T t);

    String getUserAccount();

    String getUserPwd();
}
