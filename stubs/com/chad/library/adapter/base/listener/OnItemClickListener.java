/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: added
 * with RecyclerView.addOnItemTouchListener, it calls SimpleOnItemClick when an item row is tapped,
 * with the item position. The other clicks of SimpleClickListener can be overridden too.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.SimpleClickListener;

public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemClick(adapter, view, position);
    }

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);
}
