/*
 * A Serializable pair of a video url and a boolean flag, set together by the constructor and
 * changed later through setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Download state of one look-back video. */
public class DownloadItemStatus implements Serializable {
    private String video_url;
    private boolean status;

    /**
     * The only constructor, so every instance starts with both values supplied by the caller.
     */
    public DownloadItemStatus(String video_url, boolean status) {
        this.video_url = video_url;
        this.status = status;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
