/*
 * A Serializable holder for splash ad settings, with plain getters and setters and no checks.
 * Every value is kept as a String, including show_seconds, so callers parse numbers and flags
 * themselves.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Splash ad settings from /voteFlow/get_comm_ad_homepage_info_new. */
public class AdResultModel implements Serializable {
    private String status;
    private String active_flg;
    /**
     * Kept as text, not a number; a caller that needs seconds must parse it and handle null or
     * non-numeric values.
     */
    private String show_seconds;
    /**
     * Three picture slots are separate fields rather than a list; any slot that is never set stays
     * null.
     */
    private String pic1_url;
    private String pic2_url;
    private String pic3_url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActive_flg() {
        return active_flg;
    }

    public void setActive_flg(String active_flg) {
        this.active_flg = active_flg;
    }

    public String getShow_seconds() {
        return show_seconds;
    }

    public void setShow_seconds(String show_seconds) {
        this.show_seconds = show_seconds;
    }

    public String getPic1_url() {
        return pic1_url;
    }

    public void setPic1_url(String pic1_url) {
        this.pic1_url = pic1_url;
    }

    public String getPic2_url() {
        return pic2_url;
    }

    public void setPic2_url(String pic2_url) {
        this.pic2_url = pic2_url;
    }

    public String getPic3_url() {
        return pic3_url;
    }

    public void setPic3_url(String pic3_url) {
        this.pic3_url = pic3_url;
    }
}
