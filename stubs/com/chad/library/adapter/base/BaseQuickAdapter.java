/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: a
 * RecyclerView adapter over a list of items, each row inflated from one layout and bound through
 * convert(). The rows are, in order: one header row holding every header view, the items, one
 * footer row holding every footer view, and a loading row at the end while more pages may come.
 * Positions handed to getItem, remove and the click listeners are item positions, not counting the
 * header row.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    static final int ITEM_VIEW = 0;
    static final int SECTION_HEAD_VIEW = 1;
    private static final int HEADER_VIEW = 2;
    private static final int FOOTER_VIEW = 3;
    private static final int LOADING_VIEW = 4;

    protected Context mContext;
    List<T> mData;
    private final int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;

    /** Set by openLoadMore; the loading row shows once the list holds a full page. */
    private int mPageSize = -1;
    /** False after loadComplete, until setNewData starts the paging over. */
    private boolean mNextLoadEnable;
    /** True from asking the listener for a page until that page (or its end) arrives, or fails. */
    private boolean mLoadingMore;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * The list is kept, not copied: addData appends to it, so callers that hold the same list
     * see every page.
     */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    /** Rows appear without an animation in this stand-in. */
    public void openLoadAnimation() {
    }

    /** Rows appear without an animation in this stand-in, so this has nothing to limit. */
    public void isFirstOnly(boolean firstOnly) {
    }

    public void openLoadMore(int pageSize) {
        int before = getLoadMoreViewCount();
        mPageSize = pageSize;
        mNextLoadEnable = true;
        updateLoadMoreRow(before);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        int before = getLoadMoreViewCount();
        mRequestLoadMoreListener = requestLoadMoreListener;
        updateLoadMoreRow(before);
    }

    /** The last page has arrived: the loading row goes and no more pages are asked for. */
    public void loadComplete() {
        int before = getLoadMoreViewCount();
        mNextLoadEnable = false;
        mLoadingMore = false;
        updateLoadMoreRow(before);
    }

    /** The page asked for did not come: the loading row asks again when it next comes into sight. */
    public void loadMoreFail() {
        mLoadingMore = false;
    }

    /** Replaces the items; paging starts over if openLoadMore was called. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadingMore = false;
        if (mPageSize > 0) {
            mNextLoadEnable = true;
        }
        notifyDataSetChanged();
    }

    /** Appends a page. */
    public void addData(List<T> newData) {
        int before = getLoadMoreViewCount();
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll(newData);
        mLoadingMore = false;
        notifyItemRangeInserted(start, newData.size());
        if (before == 1 && getLoadMoreViewCount() == 1) {
            // Bound again so that a loading row still in sight asks for the next page.
            notifyItemChanged(getItemCount() - 1);
        } else {
            updateLoadMoreRow(before);
        }
    }

    public void remove(int position) {
        int before = getLoadMoreViewCount();
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        updateLoadMoreRow(before);
    }

    /** The items, without the header, footer and loading rows. */
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = newRowLayout(header.getContext());
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeAllViews();
        notifyItemRemoved(0);
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = newRowLayout(footer.getContext());
        }
        mFooterLayout.addView(footer);
        if (mFooterLayout.getChildCount() == 1) {
            notifyItemInserted(getHeaderLayoutCount() + mData.size());
        }
    }

    public void removeFooterView(View footer) {
        if (getFooterLayoutCount() == 0 || footer.getParent() != mFooterLayout) {
            return;
        }
        mFooterLayout.removeView(footer);
        if (mFooterLayout.getChildCount() == 0) {
            notifyItemRemoved(getHeaderLayoutCount() + mData.size());
        }
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        notifyItemRemoved(getHeaderLayoutCount() + mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        int index = position - headerCount;
        if (index < mData.size()) {
            return getItemViewTypeAt(index);
        }
        if (index == mData.size() && getFooterLayoutCount() == 1) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            // The header and footer layouts move into whichever holder is bound for their row.
            FrameLayout holderView = new FrameLayout(mContext);
            holderView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(holderView);
        }
        if (viewType == LOADING_VIEW) {
            // The loading row is a plain text line; the library inflates its own load-more layout,
            // which shows a progress bar.
            TextView loading = new TextView(mContext);
            loading.setText("Loading...");
            loading.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            loading.setPadding(padding, padding, padding, padding);
            loading.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(loading);
        }
        View view = LayoutInflater.from(mContext).inflate(getLayoutResId(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW) {
            moveInto((ViewGroup) holder.itemView, mHeaderLayout);
        } else if (viewType == FOOTER_VIEW) {
            moveInto((ViewGroup) holder.itemView, mFooterLayout);
        } else if (viewType == LOADING_VIEW) {
            requestMore();
        } else {
            holder.mChildClickIds.clear();
            bindItem(holder, mData.get(position - getHeaderLayoutCount()), viewType);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // The header, footer and loading rows take a whole line of a grid.
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == LOADING_VIEW
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /** 1 while the header row shows (it holds every header view), else 0. */
    int getHeaderLayoutCount() {
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** The item position of an item row's holder, or -1 for the header, footer and loading rows. */
    int getItemPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        if (holder.getLayoutPosition() == RecyclerView.NO_POSITION || position < 0
                || position >= mData.size()) {
            return -1;
        }
        return position;
    }

    /** View type of the item at an item position; the section adapter adds its head rows. */
    int getItemViewTypeAt(int index) {
        return ITEM_VIEW;
    }

    int getLayoutResId(int viewType) {
        return mLayoutResId;
    }

    void bindItem(BaseViewHolder holder, T item, int viewType) {
        convert(holder, item);
    }

    private int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getLoadMoreViewCount() {
        return mNextLoadEnable && mRequestLoadMoreListener != null && mPageSize > 0
                && mData.size() >= mPageSize ? 1 : 0;
    }

    /** Tells the RecyclerView that the loading row came or went. */
    private void updateLoadMoreRow(int before) {
        int after = getLoadMoreViewCount();
        if (before == 0 && after == 1) {
            notifyItemInserted(getItemCount() - 1);
        } else if (before == 1 && after == 0) {
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * The loading row came into sight: asks the listener for the next page once, after the
     * current layout pass, unless the paging ended or started over in the meantime.
     */
    private void requestMore() {
        if (mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingMore && mNextLoadEnable && mRequestLoadMoreListener != null) {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    private LinearLayout newRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static void moveInto(ViewGroup holderView, View content) {
        if (content.getParent() == holderView) {
            return;
        }
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        holderView.addView(content);
    }
}
