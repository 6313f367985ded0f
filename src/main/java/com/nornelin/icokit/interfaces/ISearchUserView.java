/*
 * The view supplies parameters for the user search and for the invite operation. onInviteSuccess
 * hands back the invited UserList row.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.DiscoverySearch;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the user search with invitations.
 */
public interface ISearchUserView extends IBaseView {
    Map<String, String> getListParams();

    Map<String, String> getOperationParams();

    void onListSuccess(List<DiscoverySearch.UserList> list);

    void onInviteSuccess(DiscoverySearch.UserList user);
}
