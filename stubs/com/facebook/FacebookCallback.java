// Stand-in for the Facebook SDK (sign-in): the listener of a Facebook login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
