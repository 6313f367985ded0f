/*
 * Read-only holder for a newly created guild: six text fields with getters and no setters, so its
 * contents are fixed once filled.
 */
package com.nornelin.icokit.model.bean;

import java.io.Serializable;

/**
 * A guild just created (/group/create). Serializable because it is passed in an Intent.
 */
public class CreateGuild implements Serializable {
    private String id;
    /**
     * Kept separate from id. Nothing here ties the two values together, so one must not be used in
     * place of the other.
     */
    private String group_id;
    private String name;
    private String logo;
    private String game_name;
    private String announcement;

    public String getId() {
        return id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getAnnouncement() {
        return announcement;
    }
}
