/*
 * Maps the JSON answer about a show's live state onto fields through Gson. Each @SerializedName
 * gives the snake_case key that fills the camelCase field, and @Expose keeps the field when Gson
 * is set to use only exposed fields. Every value is a String except windowInfo, which Gson builds
 * as a nested WindowInfo object from the window_info member. No getter derives anything, and a key
 * missing from the JSON leaves its field null, so callers reading status, type or windowInfo must
 * allow for null.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JudgeShowStatusModel implements Serializable{
    /**
     * c1_name to c4_name map one to one onto c1Name to c4Name; the accessors below are not in
     * field order, so match them by name.
     */
    @SerializedName("c1_name")
    @Expose
    private String c1Name;
    @SerializedName("c2_name")
    @Expose
    private String c2Name;
    @SerializedName("c3_name")
    @Expose
    private String c3Name;
    @SerializedName("c4_name")
    @Expose
    private String c4Name;
    @SerializedName("camera_name")
    @Expose
    private String cameraName;
    /**
     * Flags such as lottery_active_flg, status and vote_status stay raw strings; comparisons
     * against expected values happen in callers, so this class needs no change if the server's
     * encoding changes.
     */
    @SerializedName("lottery_active_flg")
    @Expose
    private String lotteryActiveFlg;
    @SerializedName("show_id")
    @Expose
    private String showId;
    @SerializedName("show_subject")
    @Expose
    private String showSubject;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("topic_pic")
    @Expose
    private String topicPic;
    @SerializedName("topic_title")
    @Expose
    private String topicTitle;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("vote_status")
    @Expose
    private String voteStatus;
    /**
     * The only nested object; when window_info is absent, getWindowInfo returns null rather than
     * an empty WindowInfo.
     */
    @SerializedName("window_info")
    @Expose
    private WindowInfo windowInfo;

    /**
     * 获取直播状态。
     *
     * @return 状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * 设置直播状态。
     *
     * @param status 状态
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 获取窗口信息。
     *
     * @return 窗口信息
     */
    public WindowInfo getWindowInfo() {
        return windowInfo;
    }

    /**
     * 设置窗口信息。
     *
     * @param windowInfo 窗口信息
     */
    public void setWindowInfo(WindowInfo windowInfo) {
        this.windowInfo = windowInfo;
    }

    public String getC1Name() {
        return c1Name;
    }

    public void setC1Name(String c1Name) {
        this.c1Name = c1Name;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getC4Name() {
        return c4Name;
    }

    public void setC4Name(String c4Name) {
        this.c4Name = c4Name;
    }

    public String getC3Name() {
        return c3Name;
    }

    public void setC3Name(String c3Name) {
        this.c3Name = c3Name;
    }

    public String getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(String voteStatus) {
        this.voteStatus = voteStatus;
    }

    public String getC2Name() {
        return c2Name;
    }

    public void setC2Name(String c2Name) {
        this.c2Name = c2Name;
    }

    public String getLotteryActiveFlg() {
        return lotteryActiveFlg;
    }

    public void setLotteryActiveFlg(String lotteryActiveFlg) {
        this.lotteryActiveFlg = lotteryActiveFlg;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(String showSubject) {
        this.showSubject = showSubject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
