/*
 * Holds four strings for a comment request: topic, to_user, to_comment and a keyboard flag.
 */
package com.nornelin.icokit.model.bean;

public class WebPostComment {
    private String topic;
    private String to_user;
    private String to_comment;
    /**
     * Starts as the string "0", not null, so getHideAsKeyboard returns "0" until a setter call
     * replaces it, even with null.
     */
    private String hideAsKeyboard = "0";

    public String getHideAsKeyboard() {
        return hideAsKeyboard;
    }

    public void setHideAsKeyboard(String hideAsKeyboard) {
        this.hideAsKeyboard = hideAsKeyboard;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTo_user() {
        return to_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public String getTo_comment() {
        return to_comment;
    }

    public void setTo_comment(String to_comment) {
        this.to_comment = to_comment;
    }
}
