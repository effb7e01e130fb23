/*
 * Maps a topic's detail JSON onto fields through Gson: begin and end times, praise and read
 * counts, title, abstract, picture, share and page addresses, a sport-live flag, video length and
 * address, plus flowList and voteList. The JSON keys already equal the field names, so
 * @SerializedName pins them against field renaming, and @Expose keeps them when Gson uses exposed
 * fields only. Both lists start empty, so a reply without those keys still gives non-null lists.
 * The getters return the stored lists themselves and the other values as parsed.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicDetail implements Serializable {
    @SerializedName("beginAt")
    @Expose
    private String beginAt;
    @SerializedName("endAt")
    @Expose
    private String endAt;
    /**
     * A String, not a boolean; callers decide what its values mean.
     */
    @SerializedName("isPraise")
    @Expose
    private String isPraise;
    @SerializedName("pageUrl")
    @Expose
    private String pageUrl;
    @SerializedName("picId")
    @Expose
    private String picId;
    /**
     * praiseNum, readNum and videoSeconds are boxed Integers, so an absent key leaves null, and
     * unboxing without a check throws NullPointerException.
     */
    @SerializedName("praiseNum")
    @Expose
    private Integer praiseNum;
    @SerializedName("readNum")
    @Expose
    private Integer readNum;
    @SerializedName("shareUrl")
    @Expose
    private String shareUrl;
    @SerializedName("sportLiveFlag")
    @Expose
    private String sportLiveFlag;
    @SerializedName("topicAbstract")
    @Expose
    private String topicAbstract;
    @SerializedName("topicId")
    @Expose
    private String topicId;
    @SerializedName("topicTitle")
    @Expose
    private String topicTitle;
    /**
     * Annotation order has no effect; Gson reads videoSeconds as a whole number and fails the
     * parse for a fraction such as 12.5.
     */
    @Expose
    @SerializedName("videoSeconds")
    private Integer videoSeconds;
    private String videoUrl;
    /**
     * Gson reads the element types FlowList and VoteList from the generic parameters of the field
     * declarations to build each element.
     */
    @SerializedName("flowList")
    @Expose
    private List<FlowList> flowList = new ArrayList<>();
    @SerializedName("voteList")
    @Expose
    private List<VoteList> voteList = new ArrayList<>();


    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getBeginAt() {
        return beginAt;
    }

    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicAbstract() {
        return topicAbstract;
    }

    public void setTopicAbstract(String topicAbstract) {
        this.topicAbstract = topicAbstract;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public List<FlowList> getFlowList() {
        return flowList;
    }

    public void setFlowList(List<FlowList> flowList) {
        this.flowList = flowList;
    }

    public List<VoteList> getVoteList() {
        return voteList;
    }

    public void setVoteList(List<VoteList> voteList) {
        this.voteList = voteList;
    }

    public String getSportLiveFlag() {
        return sportLiveFlag;
    }

    public void setSportLiveFlag(String sportLiveFlag) {
        this.sportLiveFlag = sportLiveFlag;
    }

    public Integer getVideoSeconds() {
        return videoSeconds;
    }

    public void setVideoSeconds(Integer videoSeconds) {
        this.videoSeconds = videoSeconds;
    }

    @Override
    public String toString() {
        // Prints the counts bare and the lists through their own toString, so a null list shows as
        // null.
        return "TopicDetail{" +
                "beginAt='" + beginAt + '\'' +
                ", topicId='" + topicId + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", endAt='" + endAt + '\'' +
                ", praiseNum=" + praiseNum +
                ", readNum=" + readNum +
                ", topicTitle='" + topicTitle + '\'' +
                ", topicAbstract='" + topicAbstract + '\'' +
                ", picId='" + picId + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", isPraise='" + isPraise + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", flowList=" + flowList +
                ", voteList=" + voteList +
                '}';
    }
}
