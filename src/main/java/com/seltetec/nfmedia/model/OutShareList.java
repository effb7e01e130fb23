/*
 * A Serializable holder of one shareable item: a title, a share link, a picture and a video url,
 * all text with plain getters and setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One shared video of ShareInfoModel. */
public class OutShareList implements Serializable {
    private String title;
    /**
     * Kept apart from videoUrl, so the link a user shares and the media address can differ.
     */
    private String shareUrl;
    private String sharePic;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
