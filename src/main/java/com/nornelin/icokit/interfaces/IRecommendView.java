/*
 * Unlike most views here, it supplies no parameter maps, only a search key. Results come back as
 * recommended games, a game's servers or a DiscoverySearch, and onSettingSuccess reports a saved
 * choice.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.GameServer;
import com.nornelin.icokit.model.bean.RecommendList;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;

/**
 * View of the game, server and search lists of the pickers.
 */
public interface IRecommendView extends IBaseView {
    void onSuccess(List<RecommendList> list);

    void onServerListSuccess(List<GameServer> list);

    String getSearchKey();

    void getSearch(DiscoverySearch discoverySearch);

    void onSettingSuccess();
}
