package com.nornelin.icokit.model.bean;

/**
 * A message of the inbox, of a guild or of the system (/message/list, /message/group,
 * /message/system). ctime is epoch seconds.
 */
public class MMessage {
    private String id;
    /**
     * "0" system, "1" guild, "2" from a user.
     */
    private String type;
    /**
     * Selects which ExtInfo fields are filled.
     */
    private String sub_type;
    /**
     * Has no setter, unlike read.
     */
    private boolean is_new;
    /**
     * The setter lets a message be marked read on the client.
     */
    private boolean read;
    /**
     * uid of the sender.
     */
    private String sender;
    private String name;
    private String avatar;
    private String content;
    /**
     * Text holding epoch seconds.
     */
    private String ctime;
    private String group_id;
    private ExtInfo ext_info;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSub_type() {
        return sub_type;
    }

    /**
     * Named after the field rather than isNew.
     */
    public boolean is_new() {
        return is_new;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSender() {
        return sender;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getGroup_id() {
        return group_id;
    }

    public ExtInfo getExt_info() {
        return ext_info;
    }

    /**
     * Extra data of a message, by sub_type.
     */
    public static class ExtInfo {
        /**
         * Numeric text: "0" open, "1" done, "2" followed back.
         */
        private String status;
        private String topic_id;
        private String topic_img;
        private String game_id;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTopic_id() {
            return topic_id;
        }

        public String getTopic_img() {
            return topic_img;
        }

        public String getGame_id() {
            return game_id;
        }
    }
}
