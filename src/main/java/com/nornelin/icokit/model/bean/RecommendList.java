/*
 * Holds a recommended game and, in the nested GroupList, a guild of the current game; both are
 * read-only text fields. GroupList is static, so it is created without a RecommendList instance,
 * unlike DiscoverySearch.GameList.
 */
package com.nornelin.icokit.model.bean;

/**
 * A recommended game (/game/recommendList).
 */
public class RecommendList {
    private String id;
    private String name;
    private String logo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * A guild of the current game (/game/groupList).
     */
    public static class GroupList {
        private String id;
        private String name;
        private String logo;
        /**
         * The member count is text and must be parsed before comparing or adding.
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

        public String getMember_num() {
            return member_num;
        }
    }
}
