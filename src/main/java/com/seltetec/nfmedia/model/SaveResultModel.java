/*
 * Holds the message and message type returned by a save operation as two strings, set and read
 * through accessors, with toString for logging.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/**
 * 保存操作后返回的结果
 *
 */

public class SaveResultModel implements Serializable {
    private String message;
    /**
     * Kept as a String; callers decide how its values are told apart.
     */
    private String msgType;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgType() {
        return msgType;
    }

    @Override
    public String toString() {
        return "SaveResultModel{" +
                "message='" + message + '\'' +
                ", msgType='" + msgType + '\'' +
                '}';
    }
}
