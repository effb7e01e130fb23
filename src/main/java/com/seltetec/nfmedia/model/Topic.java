/*
 * A Serializable holder of one topic: id, title, abstract, picture id and size, a hot flag, a flow
 * flag and a start time. Every field is a String, even the id and the flags, so comparing and
 * parsing happen in callers.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One topic of /topic/falls/list. */
public class Topic implements Serializable {
    /**
     * A text id, unlike CommentModel's int commentId.
     */
    private String topicId;
    private String topicTitle;
    private String topicAbstract;
    private String picId;
    /**
     * The picture size is kept as one string; nothing here splits it into width and height.
     */
    private String picSize;
    /**
     * isHot and showFlow are text flags; nothing here maps them to booleans.
     */
    private String isHot;
    private String showFlow;
    /**
     * The start time stays unparsed text.
     */
    private String beginAt;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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

    public String getPicSize() {
        return picSize;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public String getShowFlow() {
        return showFlow;
    }

    public void setShowFlow(String showFlow) {
        this.showFlow = showFlow;
    }

    public String getBeginAt() {
        return beginAt;
    }

    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }
}
