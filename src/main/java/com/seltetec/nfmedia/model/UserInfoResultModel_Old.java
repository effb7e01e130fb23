/*
 * A Serializable holder of a status, a message and a user profile: nickname, avatar, phone, type,
 * age, sex and an audit status. Values pass through getters and setters unchecked.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of /userManage/user_edit_json. */
public class UserInfoResultModel_Old implements Serializable {
    private String status;
    private String msg;
    private String nickname;
    private String avatar_url;
    private String phone_num;
    /**
     * The only numeric field, a primitive int, so a type that is never set reads as 0.
     */
    private int user_type;
    /**
     * Age is kept as text; a caller that needs a number must parse it and handle null.
     */
    private String age;
    /**
     * Sex stays text; nothing here maps it to labels.
     */
    private String sex;
    /**
     * The audit status is text as well and is read as is.
     */
    private String audit_status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }
}
