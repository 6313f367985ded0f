/*
 * Returns false only for the adapter's last position, so that row gets no divider; with no adapter
 * attached there is no count to compare, so every position keeps one.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * DividerItemDecoration without a divider after the last row.
 */
public class NoBottomDividerItemDecoration extends DividerItemDecoration {

    public NoBottomDividerItemDecoration(Context context, int orientation, int color, int dividerHeight) {
        super(context, orientation, color, dividerHeight);
    }

    @Override
    protected boolean hasDivider(RecyclerView parent, int position) {
        return parent.getAdapter() == null || position != parent.getAdapter().getItemCount() - 1;
    }
}
