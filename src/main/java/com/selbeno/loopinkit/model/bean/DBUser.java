/*
 * ORMLite maps each annotated field to a column of tb_user and sets the fields by reflection when
 * rows are read. Changes made through the setters stay in this object until it is written back
 * through ORMLite. The long constructor fills the account fields. area, signature and bindFacebook
 * stay null until set or read from the table.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user as stored in the local database (table tb_user).
 */
@DatabaseTable(tableName = "tb_user")
public class DBUser {
    /**
     * Assigned by the database on insert; it stays 0 on an object built by a constructor until
     * that object is created in the table.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Kept as text here, while LoopinUser.MUser carries the uid as a long, so copying between them
     * needs a conversion.
     */
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "sid")
    private String sid;
    @DatabaseField(columnName = "user_name")
    private String userName;
    @DatabaseField(columnName = "nick_name")
    private String nickName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "birthday")
    private String birthday;
    @DatabaseField(columnName = "area_id")
    private String areaId;
    @DatabaseField(columnName = "area")
    private String area;
    /**
     * Text column, whereas MUser.level is an int.
     */
    @DatabaseField(columnName = "level")
    private String level;
    @DatabaseField(columnName = "time_diff")
    private String timeDiff;
    /**
     * Plain boolean column; setIsLogin changes only this object until the row is saved again.
     */
    @DatabaseField(columnName = "is_login")
    private boolean isLogin;
    @DatabaseField(columnName = "signature")
    private String signature;
    @DatabaseField(columnName = "bind_facebook")
    private String bindFacebook;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public DBUser() {
    }

    /**
     * Arguments fill the fields in declaration order, skipping area; id, area, signature and
     * bindFacebook keep their defaults.
     */
    public DBUser(String uid, String sid, String userName, String nickName, String avatar, String email,
                  String gender, String birthday, String areaId, String level, String timeDiff, boolean isLogin) {
        this.uid = uid;
        this.sid = sid;
        this.userName = userName;
        this.nickName = nickName;
        this.avatar = avatar;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
        this.areaId = areaId;
        this.level = level;
        this.timeDiff = timeDiff;
        this.isLogin = isLogin;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Like every setter here, it changes the object only, not the table.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBindFacebook() {
        return bindFacebook;
    }
}
