/*
 * Carries one ad entry with a signal number, a video position flag and a video URL. Gson binds
 * these to the snake_case keys named in each @SerializedName.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsModel implements Serializable{
    @SerializedName("signal_no")
    @Expose
    private String signalNo;
    @SerializedName("video_position")
    @Expose
    private Boolean videoPosition;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;

    /**
     * This is the only constructor, so code creating an AdsModel directly must supply all three
     * values.
     */
    public AdsModel(String signalNo, Boolean videoPosition, String videoUrl) {
        this.signalNo = signalNo;
        this.videoPosition = videoPosition;
        this.videoUrl = videoUrl;
    }

    public String getSignalNo() {
        return signalNo;
    }

    public void setSignalNo(String signalNo) {
        this.signalNo = signalNo;
    }

    public Boolean getVideoPosition() {
        return videoPosition;
    }

    public void setVideoPosition(Boolean videoPosition) {
        this.videoPosition = videoPosition;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
