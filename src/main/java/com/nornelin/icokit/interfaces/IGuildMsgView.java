/*
 * The view supplies the parameters of the guild message list request and receives the loaded
 * messages.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.MMessage;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of a guild's messages.
 */
public interface IGuildMsgView extends IBaseView {
    Map<String, String> getListParams();

    void getListSuccess(List<MMessage> list);
}
