/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: added
 * with RecyclerView.addOnItemTouchListener, it calls SimpleOnItemLongClick when an item row is
 * long pressed, with the item position. The other clicks of SimpleClickListener can be
 * overridden too.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.SimpleClickListener;

public abstract class OnItemLongClickListener extends SimpleClickListener {

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemLongClick(adapter, view, position);
    }

    public abstract void SimpleOnItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
