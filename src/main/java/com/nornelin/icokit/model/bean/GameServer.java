package com.nornelin.icokit.model.bean;

/**
 * A server of a game (/game/serverList).
 */
public class GameServer {
    /**
     * Callers can only read these; there are no setters.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
