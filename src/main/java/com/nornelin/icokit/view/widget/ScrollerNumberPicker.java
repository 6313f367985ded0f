/*
 * Draws the rows of mData around mSelected, each shifted by mOffsetY, so the text follows the
 * finger during a drag. Each move adds the finger's travel to mOffsetY. Once the offset passes
 * half a row, mSelected steps by one, the offset is rebased by a full row and selecting is
 * reported. Lifting or cancelling snaps the offset to zero and reports endSelect. Row height is a
 * fifth of the laid-out height.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Wheel that shows a list of texts, the selected one in the middle; dragging it up or down
 * moves the selection one row at a time.
 */
public class ScrollerNumberPicker extends View {

    /**
     * Rows shown at once; the middle one is the selected row.
     */
    private static final int SHOW_COUNT = 5;

    /**
     * setData stores the caller's list itself, not a copy, so later changes to that list show up
     * at the next draw.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private int mSelected;
    /**
     * Pixel shift of every drawn row, positive downwards; it stays within half a row of zero while
     * dragging and is zero at rest.
     */
    private float mOffsetY;
    /**
     * Y of the previous touch event, so each move adds only the distance since that event.
     */
    private float mLastY;
    private final float mDefaultItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        /**
         * The finger was lifted on row id.
         */
        void endSelect(int id, String text);

        /**
         * The wheel moved onto row id while being dragged.
         */
        void selecting(int id, String text);
    }

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        // Pulls an out-of-range selection back to the last row, or to 0 for an empty list; for
        // example, selected 7 with 3 new items becomes 2.
        if (mSelected >= mData.size()) {
            mSelected = Math.max(mData.size() - 1, 0);
        }
        invalidate();
    }

    public void setDefault(int index) {
        // An out-of-range index is ignored, and no listener is called in either case.
        if (index >= 0 && index < mData.size()) {
            mSelected = index;
            mOffsetY = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * The selected text, or "" when there is no data.
     */
    public String getSelectedText() {
        return mSelected < mData.size() ? mData.get(mSelected) : "";
    }

    public int getListSize() {
        return mData.size();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    private float itemHeight() {
        // Before layout getHeight() is 0, so the 40dp default is used; a 250px tall view gives
        // 50px rows.
        return getHeight() > 0 ? (float) getHeight() / SHOW_COUNT : mDefaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five default rows (200dp) and lets resolveSize cut that down when the parent's
        // spec is smaller.
        int height = resolveSize((int) (mDefaultItemHeight * SHOW_COUNT), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // Ascent is negative and descent positive, so their mean is the offset from the baseline
        // to the glyphs' middle; subtracting it centres each text on y.
        float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
        // Goes one row past the five visible ones on each side, since a dragged offset can bring
        // those rows partly into view.
        for (int i = mSelected - SHOW_COUNT / 2 - 1; i <= mSelected + SHOW_COUNT / 2 + 1; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            // With a 200px height, centerY is 100 and rows are 40px; the row below the selection
            // at offset -10 is drawn at 130.
            float y = centerY + (i - mSelected) * itemHeight + mOffsetY;
            mPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
            canvas.drawText(mData.get(i), getWidth() / 2f, y - textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the following move and up
                // events.
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                mOffsetY += event.getY() - mLastY;
                mLastY = event.getY();
                int before = mSelected;
                // Loops rather than stepping once, so a fast move can cross several rows; with
                // 40px rows an offset of 50 selects one row up and leaves 10.
                while (mOffsetY > itemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffsetY -= itemHeight;
                }
                while (mOffsetY < -itemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffsetY += itemHeight;
                }
                // The wheel stops at the first and the last row.
                mOffsetY = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mOffsetY));
                // selecting is reported only when this move changed the index.
                if (before != mSelected && mOnSelectListener != null) {
                    mOnSelectListener.selecting(mSelected, getSelectedText());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // endSelect fires on every up or cancel, even when a tap left the selection
                // unchanged; with no data it reports row 0 and "".
                mOffsetY = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.endSelect(mSelected, getSelectedText());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
