package com.nornelin.icokit.model.bean;

/**
 * A comment just posted (/topic/comment). Only handed back to the page as JSON.
 */
public class PostComment {
    /**
     * The field names are the JSON keys, so renaming one changes what the page gets.
     */
    private String id;
    private String topic_id;
    private String uid;
    private String nickname;
    private String avatar;
    private String content;
    private String to_user;
    private String to_comment_id;
    private String ctime;
}
