/*
 * Holder for one guild member row. authority is the only field with a setter, so a role change is
 * applied to the row in place.
 */
package com.nornelin.icokit.model.bean;

/**
 * A guild member (/group/getMemberList).
 */
public class Member {
    private String uid;
    private String nickname;
    private String avatar;
    /**
     * "20" chairman, "10" manager, "0" member.
     */
    private String authority;
    private String like_num;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * Takes the same text codes as the field comment above, not numbers.
     */
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getLike_num() {
        return like_num;
    }
}
