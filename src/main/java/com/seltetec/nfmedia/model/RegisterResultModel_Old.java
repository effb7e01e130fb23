/*
 * A Serializable holder of a status, a message and a user id, all text. It matches the first three
 * fields of LoginResultModel_Old, without the profile fields.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of the register, reset and bind calls of /userManage. */
public class RegisterResultModel_Old implements Serializable {
    private String status;
    private String msg;
    /**
     * Stays null until set, so a caller that reads it checks for null.
     */
    private String user_id;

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
}
