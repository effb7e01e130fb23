/*
 * A Serializable holder of the signed-in user's login type, user id, nickname and avatar url,
 * built empty or all at once.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** The signed-in user, cached under "UserModel". */
public class UserModel implements Serializable {
    private int login_type;
    private String user_id;
    private String nick_name;
    private String avatar_url;

    /**
     * A no-argument constructor for filling an instance field by field; login_type then reads 0
     * until set.
     */
    public UserModel() {
    }

    /**
     * Sets all four fields at once and stores the values unchecked.
     */
    public UserModel(int login_type, String user_id, String nick_name, String avatar_url) {
        this.login_type = login_type;
        this.user_id = user_id;
        this.nick_name = nick_name;
        this.avatar_url = avatar_url;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
