package com.nornelin.icokit.model.bean;

/**
 * Where a new post goes: position "game" or "group", and has_group "0" when the user has no guild.
 */
public class WebPosted {
    private String position;
    private String group_id;
    private String game_id;
    /**
     * A text flag, checked against "0" rather than parsed as a number.
     */
    private String has_group;

    public String getPosition() {
        return position;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getHas_group() {
        return has_group;
    }
}
