/*
 * Carries one post id string through a single getter and setter pair.
 */
package com.nornelin.icokit.model.bean;

public class MenuReport {
    private String post_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
