package com.nornelin.icokit.model.bean;

/**
 * The post_id of a post to delete; the field name matches its key.
 */
public class MenuDelete {
    /**
     * No setter, so the value comes only from parsing. The action decides whether context is
     * parsed into this class or MenuStick.
     */
    private String post_id;

    public String getPost_id() {
        return post_id;
    }
}
