package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.Relation;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the invite screen: the two friend lists and the invitation.
 */
public interface IInviteView extends IBaseView {
    /**
     * Each friend list has its own parameters and callback.
     */
    Map<String, String> getFansParams();

    Map<String, String> getConcernsParams();

    /**
     * The invitation uses separate parameters from both lists.
     */
    Map<String, String> getInviteParams();

    void getFansSuccess(List<Relation> list);

    void getConcernsSuccess(List<Relation> list);

    void onInviteSuccess();
}
