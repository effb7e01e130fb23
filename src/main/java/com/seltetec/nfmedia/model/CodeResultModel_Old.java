/*
 * A Serializable holder of a status and message pair, both text; models.CodeResultModel extends it
 * and adds no fields.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of /userManage/user_get_sms. */
public class CodeResultModel_Old implements Serializable {
    /**
     * Status stays a String, so callers compare it as text and must allow for null.
     */
    private String status;
    private String msg;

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
}
