/*
 * Holder for a guild's settings data. Apart from announcement, every field has only a getter, so
 * the announcement is the one value the client updates locally, for example after it is edited.
 */
package com.nornelin.icokit.model.bean;

/**
 * A guild as its settings screen shows it (/group/homeInfo).
 */
public class GuildHome {
    private String name;
    /**
     * The viewer's role: "20" chairman, "10" manager, "0" member.
     */
    private String authority;
    private String game_id;
    private String nickname;
    private String logo;
    private String region;
    private String announcement;

    public String getName() {
        return name;
    }

    /**
     * Compare as text against the role codes above; the values are strings, not numbers.
     */
    public String getAuthority() {
        return authority;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogo() {
        return logo;
    }

    public String getRegion() {
        return region;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }
}
