/*
 * Paints a solid divider after each child of a RecyclerView with a linear layout. getItemOffsets
 * reserves the space and onDraw fills it. Both consult hasDivider with the same adapter position,
 * so the reserved space and the painted rect always agree. Subclasses can skip dividers for chosen
 * positions by overriding hasDivider.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid divider of one colour after every row (vertical lists) or every column (horizontal
 * lists).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any value other than LinearLayoutManager.VERTICAL is treated as horizontal.
     */
    protected int mOrientation;
    protected int mDividerHeight;
    protected Paint mPaint;

    /**
     * @param orientation   LinearLayoutManager.VERTICAL or HORIZONTAL
     * @param color         the divider colour
     * @param dividerHeight thickness in pixels
     */
    public DividerItemDecoration(Context context, int orientation, int color, int dividerHeight) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Whether the divider follows the child at this adapter position.
     */
    protected boolean hasDivider(RecyclerView parent, int position) {
        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child being
        // removed, so overrides must accept -1.
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(parent, parent.getChildAdapterPosition(view))) {
            // Zero offsets are needed here so that a skipped position does not keep space left
            // over from a reused outRect.
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the child's bottom margin. Example: bottom 200,
                // bottomMargin 8 and height 2 paint rows 208 to 210, inside the space reserved
                // above.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerHeight, mPaint);
            } else {
                // Same rule sideways: the divider begins past the child's right margin and spans
                // the child's full height.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mDividerHeight, child.getBottom(), mPaint);
            }
        }
    }
}
