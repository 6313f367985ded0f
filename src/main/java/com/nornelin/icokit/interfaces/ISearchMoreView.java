package com.nornelin.icokit.interfaces;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.view.interfaces.IBaseView;

/**
 * View of the paged search results; the list type depends on the search type.
 */
public interface ISearchMoreView extends IBaseView {
    /**
     * Gets the whole result; the view reads the list for its search type.
     */
    void onGetDataComplete(HttpResult httpResult);
}
