/*
 * Holds one post from a user's post list: its text, picture URLs, counts, and the game and guild
 * it was posted in. Only like_num and liked have setters. A like or unlike can therefore be shown
 * by updating these two fields together, while every other field stays as parsed.
 */
package com.nornelin.icokit.model.bean;

import java.util.List;

/**
 * A post of a user (/topic/user). ctime is epoch seconds and like_num numeric text.
 */
public class UserPost {
    private String id;
    private String content;
    private List<String> pics;
    private String like_num;
    private String comment_num;
    /**
     * "1" when the viewer liked the post, else "0".
     */
    private String liked;
    private String ctime;
    private String game_id;
    private String game_name;
    private String group_id;
    private String group_name;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getLike_num() {
        return like_num;
    }

    /**
     * Stored as given and not checked to be numeric, so the caller must supply text that can still
     * be read as a count.
     */
    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    /**
     * Epoch seconds as text. Utils.getDateFromSeconds parses it and multiplies by 1000, so a value
     * that is not numeric makes that call throw.
     */
    public String getCtime() {
        return ctime;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
