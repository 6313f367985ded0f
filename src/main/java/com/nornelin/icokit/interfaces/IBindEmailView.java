package com.nornelin.icokit.interfaces;

import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the two steps of binding an email.
 */
public interface IBindEmailView extends IBaseView {
    /**
     * Step one sends the code. Step two sends it back with the bind parameters.
     */
    Map<String, String> getSendCodeParams();

    Map<String, String> getBindEmailParams();

    void onSendCodeSuccess(Email email);

    void onBindSuccess();
}
