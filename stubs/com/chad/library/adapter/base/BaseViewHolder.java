/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: the row
 * holder handed to convert(). It finds and keeps the row's views, sets text and visibility, and
 * records which child views report child clicks.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    /** Ids registered through addOnClickListener since the row was last bound. */
    final List<Integer> mChildClickIds = new ArrayList<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /** Shows the view, or hides it without keeping its space. */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Taps on this child view go to the child click of the listener on the RecyclerView instead of
     * the item click. Holds until the row is bound again.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        if (!mChildClickIds.contains(viewId)) {
            mChildClickIds.add(viewId);
        }
        return this;
    }

    /** The registered, shown child view under the point (RecyclerView coordinates), or null. */
    View childClickViewAt(float x, float y) {
        for (int id : mChildClickIds) {
            View view = getView(id);
            if (view == null) {
                continue;
            }
            // Walks up to the row, adding each view's place in its parent.
            float left = 0;
            float top = 0;
            View current = view;
            while (current != null && current.getVisibility() == View.VISIBLE) {
                left += current.getLeft() + current.getTranslationX();
                top += current.getTop() + current.getTranslationY();
                if (current == itemView) {
                    break;
                }
                View parent = current.getParent() instanceof View ? (View) current.getParent() : null;
                if (parent != null) {
                    left -= parent.getScrollX();
                    top -= parent.getScrollY();
                }
                current = parent;
            }
            if (current == itemView && x >= left && x < left + view.getWidth()
                    && y >= top && y < top + view.getHeight()) {
                return view;
            }
        }
        return null;
    }
}
