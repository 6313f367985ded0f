/*
 * The view supplies parameter maps for the list, read, follow, invite and notice-read requests and
 * gets a callback for each success. The inbox arrives grouped as MsgSection, while system messages
 * arrive as a flat MMessage list.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.MsgSection;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the message inbox and of the system messages.
 */
public interface IMsgView extends IBaseView {
    Map<String, String> getMsgListParams();

    Map<String, String> getMsgReadParams();

    Map<String, String> getFollowParams();

    Map<String, String> getInviteParams();

    Map<String, String> getNoticeReadParams();

    void onMsgListSuccess(List<MsgSection> list);

    void onMsgReadSuccess();

    void onFollowSuccess();

    void onInviteSuccess();

    void onSystemMsgSuccess(List<MMessage> list);
}
