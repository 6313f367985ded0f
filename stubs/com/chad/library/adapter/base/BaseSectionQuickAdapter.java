/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: an
 * adapter whose items are sections, each either a head row (isHeader, bound through convertHead()
 * from its own layout) or an item row (bound through convert()).
 */
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity> extends BaseQuickAdapter<T> {
    private final int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(BaseViewHolder helper, T item);

    @Override
    int getItemViewTypeAt(int index) {
        return mData.get(index).isHeader ? SECTION_HEAD_VIEW : ITEM_VIEW;
    }

    @Override
    int getLayoutResId(int viewType) {
        return viewType == SECTION_HEAD_VIEW ? mSectionHeadResId : super.getLayoutResId(viewType);
    }

    @Override
    void bindItem(BaseViewHolder holder, T item, int viewType) {
        if (viewType == SECTION_HEAD_VIEW) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }
}
