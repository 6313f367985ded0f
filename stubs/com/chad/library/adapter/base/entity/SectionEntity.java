/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which no registry serves: one
 * entry of a BaseSectionQuickAdapter, either a section head with its title or an item.
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
