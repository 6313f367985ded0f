/*
 * Read-only holder of the login answers (login, quickLogin, facebookLogin, register,
 * oldUserUpdate); none of the fields has a setter.
 */
package com.selbeno.loopinkit.model.bean;

/**
 * Answer of the login calls: the session id, whether the account was just created, and the user.
 */
public class LoopinUser {

    private String sid;
    /**
     * Read through isFirst_login.
     */
    private boolean first_login;
    private MUser user;

    public String getSid() {
        return sid;
    }

    public boolean isFirst_login() {
        return first_login;
    }

    public MUser getUser() {
        return user;
    }

    /**
     * The user's profile; also the answer of /account/userinfo.
     */
    public static class MUser {
        /**
         * A long here, while DBUser stores uid as a String, so saving a user needs a conversion.
         */
        private long uid;
        private String username;
        private String email;
        private String nickname;
        private String avatar;
        private String gender;
        private String birthday;
        private String area;
        /**
         * An int, unlike the text level column of DBUser.
         */
        private int level;

        public long getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getArea() {
            return area;
        }

        public int getLevel() {
            return level;
        }
    }
}
