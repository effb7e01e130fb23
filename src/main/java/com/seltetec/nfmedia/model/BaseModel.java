/*
 * A Serializable holder of a result code and a message, with plain getters and setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Plain result of the new API: {"code":0,"msg":""}. */
public class BaseModel implements Serializable {
    /**
     * A primitive int, so a code that is never set reads as 0, the success value of the new API.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
