package com.nornelin.icokit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Result of the global search (/search/global). Serializable because it is passed to the search
 * fragment in a Bundle.
 */
public class DiscoverySearch implements Serializable {
    private List<GuildList> group_list;
    private List<GameList> game_list;
    private List<UserList> user_list;

    public List<GuildList> getGroup_list() {
        return group_list;
    }

    public List<GameList> getGame_list() {
        return game_list;
    }

    public List<UserList> getUser_list() {
        return user_list;
    }

    /**
     * A guild found (also the rows of /search/group).
     */
    public static class GuildList implements Serializable {
        /**
         * id and group_id are separate server fields.
         */
        private String id;
        private String name;
        private String logo;
        private String game_name;
        private String group_id;
        /**
         * Text, not a number.
         */
        private String member_num;

        public String getId() {
            return id;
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

        public String getGroup_id() {
            return group_id;
        }

        public String getMember_num() {
            return member_num;
        }
    }

    /**
     * A game found (also the rows of /search/game). Not static: made with discoverySearch.new GameList().
     */
    public class GameList implements Serializable {
        /**
         * As an inner class, each GameList holds its DiscoverySearch and is serialized with it.
         * This works only while DiscoverySearch is Serializable.
         */
        private String id;
        private String name;
        private String logo;

        public String getId() {
            return id;
        }

        /**
         * Setters let rows be built on the client as well as parsed.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }

    /**
     * A user found (also the rows of /search/user).
     */
    public static class UserList implements Serializable {
        /**
         * Static, so rows stand alone and can be parsed from the search result.
         */
        private String uid;
        private String nickname;
        private String avatar;
        /**
         * Set once an invitation was sent; kept on the client only.
         */
        private boolean isInvite;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isInvite() {
            return isInvite;
        }

        /**
         * The setter is named setIsInvite; callers use that name.
         */
        public void setIsInvite(boolean isInvite) {
            this.isInvite = isInvite;
        }
    }
}
