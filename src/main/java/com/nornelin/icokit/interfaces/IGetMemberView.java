package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.Member;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the guild member list and the member operations.
 */
public interface IGetMemberView extends IBaseView {
    Map<String, String> getMemberListParams();

    /**
     * Read only for the notice read request.
     */
    Map<String, String> getNoticeReadParams();

    void onMemberSuccess(List<Member> list);

    void onOperationSuccess(Member member);

    /**
     * Confirms the notice read request and carries no data.
     */
    void onMsgReadSuccess();
}
