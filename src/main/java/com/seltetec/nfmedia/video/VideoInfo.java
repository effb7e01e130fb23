/*
 * Mutable description of one playlist entry: its video URL, cover image settings and flags for
 * avd, live and local playback. Fields are public and also reached through getters and setters,
 * and no value is checked.
 */
package com.seltetec.nfmedia.video;

public class VideoInfo {

    /**
     * 封面URL
     */
    public String videoThumbUrl;

    /**
     * 是否展示封面
     */
    public boolean showVideoThumb;

    /**
     * 视频URL
     */
    public String videoUrl;

    public boolean isAvd;

    /**
     * 是否是直播
     */
    public boolean isLiving;

    /**
     * 是否是本地视频
     */
    public boolean isLocalVideo;

    public VideoInfo() {
    }

    /**
     * Sets only the URL and avd flag; the other fields keep Java defaults of null and false.
     */
    public VideoInfo(String videoUrl, boolean isAvd) {
        this.videoUrl = videoUrl;
        this.isAvd = isAvd;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public boolean isShowVideoThumb() {
        return showVideoThumb;
    }

    public void setShowVideoThumb(boolean showVideoThumb) {
        this.showVideoThumb = showVideoThumb;
    }

    public boolean isAvd() {
        return isAvd;
    }

    public void setAvd(boolean avd) {
        isAvd = avd;
    }

    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean living) {
        isLiving = living;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Not backed by a field and always returns 0, so the players' start-position seek, which needs
     * a value above 0, is never made.
     */
    public int getCurrentPosition() {
        return 0;
    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        isLocalVideo = localVideo;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "videoThumbUrl='" + videoThumbUrl + '\'' +
                ", showVideoThumb=" + showVideoThumb +
                ", videoUrl='" + videoUrl + '\'' +
                ", isAvd=" + isAvd +
                ", isLiving=" + isLiving +
                ", isLocalVideo=" + isLocalVideo +
                '}';
    }
}
