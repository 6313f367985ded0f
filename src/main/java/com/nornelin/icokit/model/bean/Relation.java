package com.nornelin.icokit.model.bean;

/**
 * A user in a follower, following or "who liked me" list.
 */
public class Relation {
    /**
     * Only relationship and isSelect have setters; the other fields are set only by parsing.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private String signature;
    /**
     * "0" not followed back, "2" following each other.
     */
    private String relationship;
    private String like_num;
    /**
     * Ticked in the invite list; kept on the client only.
     */
    private boolean isSelect;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public String getRelationship() {
        return relationship;
    }

    /**
     * The only server field with a setter, so a caller can change the follow state in place. Keep
     * to the codes above.
     */
    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getLike_num() {
        return like_num;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Named setIsSelect, not setSelect, as in Report.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
