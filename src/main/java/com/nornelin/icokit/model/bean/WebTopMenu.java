package com.nornelin.icokit.model.bean;

import java.util.List;

/**
 * Items of the top-right menu sent by the page.
 */
public class WebTopMenu {
    /**
     * Null unless the page sends items.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    /**
     * One menu item: type "GROUP_SHARE" (with url) or "GROUP_SETTING" (with group_id).
     */
    public static class Item {
        private String type;
        private String group_id;
        /**
         * Read the field that matches type: url for GROUP_SHARE, group_id for GROUP_SETTING.
         */
        private String url;

        public String getType() {
            return type;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getUrl() {
            return url;
        }
    }
}
