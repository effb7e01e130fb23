/*
 * Holds one cloud-TV column entry as plain string fields, read and written only through paired
 * getters and setters, with toString for logging. Nothing is validated or derived. Every field
 * starts as null and stays whatever a caller last set. The class is Serializable, so an instance
 * can be passed whole wherever Java serialization is used.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/**
 * 云电视栏目实体类
 *
 */

public class DiscoveryModel implements Serializable {
    private String begin_at;        // 直播时间
    private String channelName;     // 栏目名称
    private String channelPic;      // 栏目图
    /**
     * Kept as a String, not a boolean; nothing here reads it, so callers decide what its values
     * mean.
     */
    private String hasTopic;        // 是否有话题
    private String showId;         // 节目ID （直播栏目点击用）
    private String subject;         // 节目名称
    private String topicId;         // 话题ID（直播栏目点击用）
    /**
     * Has no fixed format in this class; it is only stored, returned and printed.
     */
    private String showDateTip;

    public String getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(String begin_at) {
        this.begin_at = begin_at;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelPic() {
        return channelPic;
    }

    public void setChannelPic(String channelPic) {
        this.channelPic = channelPic;
    }

    public String getHasTopic() {
        return hasTopic;
    }

    public void setHasTopic(String hasTopic) {
        this.hasTopic = hasTopic;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getShowDateTip() {
        return showDateTip;
    }

    public void setShowDateTip(String showDateTip) {
        this.showDateTip = showDateTip;
    }

    @Override
    public String toString() {
        // Wraps most values in single quotes but prints showId and topicId bare, so a null shows
        // as 'null' or null depending on the field.
        return "DiscoveryModel{" +
                "begin_at='" + begin_at + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelPic='" + channelPic + '\'' +
                ", showId=" + showId +
                ", subject='" + subject + '\'' +
                ", hasTopic='" + hasTopic + '\'' +
                ", topicId=" + topicId +
                ", showDateTip='" + showDateTip + '\'' +
                '}';
    }
}
