/*
 * A Serializable holder of share content: a title, a description, a link and a thumbnail, all text
 * with plain getters and setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Share content of an activity. */
public class ShareModel implements Serializable {
    private String title;
    private String desc;
    private String link;
    /**
     * These are the same four fields as VideoModel.ShareDTOEntity, which adds share permission
     * fields and has no setters.
     */
    private String thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
