package com.nornelin.icokit.model.bean;

/**
 * Address of an uploaded file (/fileUpload/oss).
 */
public class UrlBean {
    private String url;

    /**
     * Null until filled. There is no setter, so only parsing sets it.
     */
    public String getUrl() {
        return url;
    }
}
