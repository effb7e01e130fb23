/*
 * A Serializable holder of a user's id, nickname and avatar url, filled by the three-argument
 * constructor and changeable through setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** JSON body of the points service getToken. */
public class RequestUserModel implements Serializable {
    private String userId;
    private String nickName;
    private String avatarUrl;

    /**
     * The only constructor, so every instance starts from all three values, and nulls are accepted
     * unchecked. The field names are camelCase, unlike UserModel's snake_case, so copying between
     * the two is done by hand.
     */
    public RequestUserModel(String userId, String nickName, String avatarUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
