/*
 * A Serializable holder of a status, a message and a new head photo url, all text;
 * models.UserAvatarUpdateResultModel extends it and adds no fields.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of /userManage/upload_avatar. */
public class UserAvatarUpdateResultModel_Old implements Serializable {
    private String status;
    private String message;
    /**
     * Kept apart from status, so a caller checks the status before trusting this url.
     */
    private String head_photo_url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHead_photo_url() {
        return head_photo_url;
    }

    public void setHead_photo_url(String head_photo_url) {
        this.head_photo_url = head_photo_url;
    }
}
