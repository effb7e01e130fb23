/*
 * Stores one push notification message for display: read state, push id, text, and addresses for a
 * picture, an H5 page and a message-type image. Callers fill it through setters and read it
 * through getters. No constructor or logic ties the fields together.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

public class NotificationMessageModel implements Serializable {
    /**
     * A String rather than a boolean; callers decide which values mean read and unread.
     */
    private String isRead;  // 是否已读
    /**
     * A primitive int, so an unset push id reads as 0, while every String field reads as null.
     */
    private int pushId;
    private String message;
    private String pushPicUrl;
    private String pushH5Url;
    private String messageTypePicUrl;

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPushPicUrl(String pushPicUrl) {
        this.pushPicUrl = pushPicUrl;
    }

    public void setPushH5Url(String pushH5Url) {
        this.pushH5Url = pushH5Url;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setMessageTypePicUrl(String messageTypePicUrl) {
        this.messageTypePicUrl = messageTypePicUrl;
    }

    public int getPushId() {
        return pushId;
    }

    public String getMessage() {
        return message;
    }

    public String getPushPicUrl() {
        return pushPicUrl;
    }

    public String getPushH5Url() {
        return pushH5Url;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getMessageTypePicUrl() {
        return messageTypePicUrl;
    }

    @Override
    public String toString() {
        return "NotificationMessageModel{" +
                "isRead='" + isRead + '\'' +
                ", pushId=" + pushId +
                ", message='" + message + '\'' +
                ", pushPicUrl='" + pushPicUrl + '\'' +
                ", pushH5Url='" + pushH5Url + '\'' +
                ", messageTypePicUrl='" + messageTypePicUrl + '\'' +
                '}';
    }
}
