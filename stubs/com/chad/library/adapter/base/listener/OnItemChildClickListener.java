/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: added
 * with RecyclerView.addOnItemTouchListener, it calls SimpleOnItemChildClick when a view that a
 * row registered with addOnClickListener is tapped, with the item position. The other clicks of
 * SimpleClickListener can be overridden too.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.SimpleClickListener;

public abstract class OnItemChildClickListener extends SimpleClickListener {

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemChildClick(adapter, view, position);
    }

    public abstract void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
