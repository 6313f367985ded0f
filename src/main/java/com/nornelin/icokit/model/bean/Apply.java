/*
 * Holder for one application row. Only status has a setter, so it is the one field the client
 * changes after loading, for example to mark a row as agreed or refused.
 */
package com.nornelin.icokit.model.bean;

/**
 * An application to join a guild (/group/applyList). ctime is epoch seconds.
 */
public class Apply {
    private String uid;
    private String nickname;
    private String avatar;
    private String message;
    private String ctime;
    /**
     * "0" pending, "1" agreed, "2" refused.
     */
    private String status;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public String getCtime() {
        return ctime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Takes the same text codes as the status field above, not numbers.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
