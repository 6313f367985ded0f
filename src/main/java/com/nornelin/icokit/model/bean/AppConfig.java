/*
 * Holds app-wide settings as plain strings plus a nested share record. Each value sits behind a
 * getter and setter that store and return it unchanged, with no defaults or checks. RequestService
 * declares this class as the payload type of the GET /appConfig/global response.
 */
package com.nornelin.icokit.model.bean;

public class AppConfig {
    private String update_level;
    private String update_desc;
    private String update_url;
    private String init_img;
    private String package_version;
    /**
     * Kept as a string, not a boolean, so callers compare text; it stays null until set.
     */
    private String community_switch;
    /**
     * Null until setShare is called, so readers must check it before calling its getters.
     */
    private LShare share;
    public String getUpdate_level() {
        return update_level;
    }

    public void setUpdate_level(String update_level) {
        this.update_level = update_level;
    }

    public String getUpdate_desc() {
        return update_desc;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getInit_img() {
        return init_img;
    }

    public void setInit_img(String init_img) {
        this.init_img = init_img;
    }

    public String getPackage_version() {
        return package_version;
    }

    public void setPackage_version(String package_version) {
        this.package_version = package_version;
    }

    public String getCommunity_switch() {
        return community_switch;
    }

    public void setCommunity_switch(String community_switch) {
        this.community_switch = community_switch;
    }

    public LShare getShare() {
        return share;
    }

    public void setShare(LShare share) {
        this.share = share;
    }

    /**
     * A non-static inner class, so each LShare instance is bound to an enclosing AppConfig, and
     * code outside must create one as config.new LShare().
     */
    public class LShare {
        private String game;
        private String group;
        private String topic;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

}
