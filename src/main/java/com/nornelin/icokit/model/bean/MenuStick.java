package com.nornelin.icokit.model.bean;

/**
 * The post_id of a post to pin; the field name matches its key.
 */
public class MenuStick {
    /**
     * Same shape as MenuDelete; the action decides which class is used.
     */
    private String post_id;

    public String getPost_id() {
        return post_id;
    }
}
