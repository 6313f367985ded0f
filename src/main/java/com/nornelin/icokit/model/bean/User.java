package com.nornelin.icokit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's home page from /personal/home. Counts are text because they are shown as they come.
 */
public class User {
    private String nickname;
    private String avatar;
    private String concern_num;
    private String fans_num;
    private String like_num;
    private String signature;
    /**
     * "0" not followed, "-1" the viewer's own page, anything else followed.
     */
    private String concern_state;
    /**
     * No initial value: null unless the response fills it, so check before iterating.
     */
    private List<UserGroup> group_list;
    private List<UserGame> game_list;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getConcern_num() {
        return concern_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public String getLike_num() {
        return like_num;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Compare as text against "0" and "-1"; any other value means followed.
     */
    public String getConcern_state() {
        return concern_state;
    }

    /**
     * Lets the page switch the follow state in place. Keep to the codes on the field.
     */
    public void setConcern_state(String concern_state) {
        this.concern_state = concern_state;
    }

    public List<UserGroup> getGroup_list() {
        return group_list;
    }

    public List<UserGame> getGame_list() {
        return game_list;
    }

    /**
     * A guild the user belongs to. id and home are numeric text.
     */
    public static class UserGroup {
        /**
         * Text here but int in UserGameInfo.UserGroup, so moving values between the two needs
         * parsing.
         */
        private String id;
        private String name;
        private String logo;
        private String background_img;
        private String game_name;
        private String home;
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

        public String getBackground_img() {
            return background_img;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getHome() {
            return home;
        }

        public String getMember_num() {
            return member_num;
        }
    }

    /**
     * A game the user follows. Serializable because a list of them is passed in an Intent.
     * like_num is numeric text.
     */
    public static class UserGame implements Serializable {
        /**
         * Every field is serialized with the list. New fields must be Serializable too, or passing
         * the list in an Intent fails.
         */
        private String id;
        private String name;
        private String logo;
        private String group_num;
        private String like_num;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getGroup_num() {
            return group_num;
        }

        public String getLike_num() {
            return like_num;
        }
    }
}
