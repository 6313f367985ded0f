/*
 * ORMLite entity for table tb_message holding a message sid and two strings for new members and
 * new messages, keyed by a database-generated id. Getters and setters let ORMLite and callers read
 * and change each field.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_message")
public class DBMsg {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "msg_sid")
    private String sid;
    @DatabaseField(columnName = "msg_new_member")
    private String new_member;
    @DatabaseField(columnName = "msg_new_message")
    private String new_message;
    private String sdkEntryRedDot;

    public DBMsg() {
    }

    /**
     * id stays 0 here; ORMLite fills it in when the row is created.
     */
    public DBMsg(String sid, String new_member, String new_message) {
        this.sid = sid;
        this.new_member = new_member;
        this.new_message = new_message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNew_member() {
        return new_member;
    }

    public void setNew_member(String new_member) {
        this.new_member = new_member;
    }

    public String getNew_message() {
        return new_message;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }

    public String getSdkEntryRedDot() {
        return sdkEntryRedDot;
    }

    public void setSdkEntryRedDot(String sdkEntryRedDot) {
        this.sdkEntryRedDot = sdkEntryRedDot;
    }
}
