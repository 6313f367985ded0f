/*
 * Find-password view that supplies the entered text and receives a typed success result.
 */
package com.selbeno.loopinkit.view.interfaces;

public interface IFindPwdView<T> extends IBaseView {
   void onSuccess(T t);

   String getEditStr();
}
