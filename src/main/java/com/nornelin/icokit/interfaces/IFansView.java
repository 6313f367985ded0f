package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.Relation;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the follower, following and "who liked me" lists.
 */
public interface IFansView extends IBaseView {
    Map<String, String> getListParams();

    /**
     * One parameter set serves every operation; the callback gets the Relation acted on.
     */
    Map<String, String> getOperationParams();

    void onListSuccess(List<Relation> list);

    void onOperationSuccess(Relation relation);
}
