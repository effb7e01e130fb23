/*
 * A Serializable login result: a status and a message, plus the user's id, nickname, avatar url
 * and phone number, all text with plain getters and setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of the login calls of /userManage. */
public class LoginResultModel_Old implements Serializable {
    /**
     * Status and msg describe the outcome; the user fields sit beside them in the same object, not
     * nested.
     */
    private String status;
    private String msg;
    /**
     * A String here, as in UserModel, so the value can move between the two without conversion.
     */
    private String user_id;
    private String nickname;
    private String avatar_url;
    private String phone_num;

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
}
