package com.nornelin.icokit.model.bean;

/**
 * The uid of a user to follow; the field name matches its key.
 */
public class WebFollowUser {
    /**
     * Text as sent. There is no setter, so only parsing fills it.
     */
    private String uid;

    public String getUid() {
        return uid;
    }
}
