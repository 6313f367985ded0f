/*
 * Carries one game id string through a single getter and setter pair.
 */
package com.nornelin.icokit.model.bean;

public class WebFollowGame {
    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
