/*
 * A Serializable holder of a code and a token, both text.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of the points service getToken; code "200" is success. */
public class TokenModel implements Serializable {
    /**
     * The code is a String, so success means comparing it to "200" as text, not as a number.
     */
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
