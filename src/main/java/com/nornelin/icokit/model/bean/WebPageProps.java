package com.nornelin.icokit.model.bean;

/**
 * Page properties sent by the page; the title goes into the toolbar.
 */
public class WebPageProps {
    /**
     * Null unless the page sends a title; check before setting the toolbar.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
