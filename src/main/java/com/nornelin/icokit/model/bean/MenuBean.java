package com.nornelin.icokit.model.bean;

/**
 * An item of a menu: the action and what it acts on (an id, a URL or JSON, by action).
 */
public class MenuBean {
    private String action;
    /**
     * Not an Android Context but text whose form depends on action.
     */
    private String context;

    /**
     * Empty constructor for building the item field by field with the setters.
     */
    public MenuBean() {
    }

    public MenuBean(String action, String context) {
        this.action = action;
        this.context = context;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
