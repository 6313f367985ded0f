package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.DiscoverySearch;
import com.nornelin.icokit.model.bean.RecommendList;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of the guild list of the current game and of the global search.
 */
public interface IGuildListView extends IBaseView {
    Map<String, String> getParams();

    /**
     * Read for the global search, apart from the list parameters.
     */
    String getSearchKey();

    void onListSuccess(List<RecommendList.GroupList> list);

    /**
     * Despite the get prefix, this receives the search result.
     */
    void getSearch(DiscoverySearch discoverySearch);
}
