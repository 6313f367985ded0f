/*
 * Carries one guild id string through a single getter and setter pair.
 */
package com.nornelin.icokit.model.bean;

public class WebNotice {
    private String guild_id;

    public String getGuild_id() {
        return guild_id;
    }

    public void setGuild_id(String guild_id) {
        this.guild_id = guild_id;
    }
}
