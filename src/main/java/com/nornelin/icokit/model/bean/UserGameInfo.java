package com.nornelin.icokit.model.bean;

import java.io.Serializable;

/**
 * Game life of a user (/personal/gameLife). Serializable, like its UserGroup, because a list of
 * UserGroup is passed in an Intent.
 */
public class UserGameInfo implements Serializable {

    /**
     * A guild of the user. Not static: made with userGameInfo.new UserGroup(...).
     */
    public class UserGroup implements Serializable {
        /**
         * id and home are ints here, unlike the text fields of User.UserGroup.
         */
        private int id;
        private String name;
        private String logo;
        private String background_img;
        private String game_name;
        private int home;
        private String member_num;

        /**
         * Needs an enclosing UserGameInfo, which is serialized along with each UserGroup. Both
         * classes must stay Serializable.
         */
        public UserGroup(int id, String name, String logo, String background_img, String game_name, int home,
                         String member_num) {
            this.id = id;
            this.name = name;
            this.logo = logo;
            this.background_img = background_img;
            this.game_name = game_name;
            this.home = home;
            this.member_num = member_num;
        }

        public int getId() {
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

        public String getMember_num() {
            return member_num;
        }
    }
}
