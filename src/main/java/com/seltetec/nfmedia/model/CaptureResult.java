/*
 * Gathers, in one mutable holder, many optional values: three picture URLs and three poster
 * picture URLs, link, share and jump URLs, rules text, a next time, a poster flag, a node code and
 * a message. It also holds a question with its title, choice limit and options, lottery fields,
 * points, a phone number, show, window and activity ids, and a flag. Each field has a plain getter
 * and setter. Nothing here checks which fields are filled or derives one from another. Being
 * Serializable, the options list and every element must also be serializable for Java
 * serialization to succeed.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.List;

public class CaptureResult implements Serializable{

    private String picUrl1;
    private String picUrl2;
    private String picUrl3;
    private String linkUrl;
    private String rules;
    private String posterPicUrl1;
    private String posterPicUrl2;
    private String posterPicUrl3;
    private String nextTime;
    /**
     * Two accessor pairs reach this one field: setIsPoster with isIsPoster, and setPoster with
     * isPoster. Whichever setter ran last decides the value both getters return.
     */
    private boolean isPoster;
    private String nodeCode;
    private String message;
    /**
     * A primitive int, so an absent question reads as 0. lotteryId, showId, showWindowId and
     * activityId are boxed Integers and read as null when unset.
     */
    private int questionId;
    private String questionTitle;
    /**
     * Stored as text, so numeric use needs parsing, for example Integer.parseInt("2") gives 2. A
     * null or non-numeric value makes parseInt throw NumberFormatException.
     */
    private String maxChoice;
    /**
     * Boxed, so int id = getLotteryId() throws NullPointerException when no lottery id was set.
     */
    private Integer lotteryId;
    private String subject;
    private String picId;
    private String receiveType;
    /**
     * A primitive int that defaults to 0, so zero points and an unset value look alike.
     */
    private int point;
    /**
     * Stored and returned by reference, not copied, and null until setOptions is called.
     */
    private List<Option> options;
    private String shareUrl;
    private String phoneNumber;
    private Integer showId;
    private Integer showWindowId;
    private String flag;
    private Integer activityId;
    private String jumpUrl;

    public void setPicUrl1(String picUrl1) {
        this.picUrl1 = picUrl1;
    }

    public void setPicUrl2(String picUrl2) {
        this.picUrl2 = picUrl2;
    }

    public void setPicUrl3(String picUrl3) {
        this.picUrl3 = picUrl3;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }


    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setPosterPicUrl1(String posterPicUrl1) {
        this.posterPicUrl1 = posterPicUrl1;
    }

    public void setPosterPicUrl2(String posterPicUrl2) {
        this.posterPicUrl2 = posterPicUrl2;
    }

    public void setPosterPicUrl3(String posterPicUrl3) {
        this.posterPicUrl3 = posterPicUrl3;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    /**
     * Writes the same field as setPoster.
     */
    public void setIsPoster(boolean isPoster) {
        this.isPoster = isPoster;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public void setMaxChoice(String maxChoice) {
        this.maxChoice = maxChoice;
    }

    public void setLotteryId(Integer lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }



    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getPicUrl1() {
        return picUrl1;
    }

    public String getPicUrl2() {
        return picUrl2;
    }

    public String getPicUrl3() {
        return picUrl3;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getRules() {
        return rules;
    }

    public String getPosterPicUrl1() {
        return posterPicUrl1;
    }

    public String getPosterPicUrl2() {
        return posterPicUrl2;
    }

    public String getPosterPicUrl3() {
        return posterPicUrl3;
    }

    public String getNextTime() {
        return nextTime;
    }

    /**
     * Returns the same field as isPoster().
     */
    public boolean isIsPoster() {
        return isPoster;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public String getMessage() {
        return message;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getMaxChoice() {
        return maxChoice;
    }

    public Integer getLotteryId() {
        return lotteryId;
    }

    public String getSubject() {
        return subject;
    }

    public String getPicId() {
        return picId;
    }


    public String getReceiveType() {
        return receiveType;
    }

    public int getPoint() {
        return point;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Identical to isIsPoster(). Both read the single isPoster field.
     */
    public boolean isPoster() {
        return isPoster;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Integer getShowId() {
        return showId;
    }

    public void setShowId(Integer showId) {
        this.showId = showId;
    }

    public Integer getShowWindowId() {
        return showWindowId;
    }

    public void setShowWindowId(Integer showWindowId) {
        this.showWindowId = showWindowId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Assigns the same field as setIsPoster. Calling both leaves whichever ran last.
     */
    public void setPoster(boolean poster) {
        isPoster = poster;
    }

    @Override
    public String toString() {
        // The order here is not the declaration order: shareUrl follows linkUrl and phoneNumber
        // comes before options. Options are printed with the list's own toString. A null string
        // prints as 'null' inside quotes.
        return "CaptureResult{" +
                "picUrl1='" + picUrl1 + '\'' +
                ", picUrl2='" + picUrl2 + '\'' +
                ", picUrl3='" + picUrl3 + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", rules='" + rules + '\'' +
                ", posterPicUrl1='" + posterPicUrl1 + '\'' +
                ", posterPicUrl2='" + posterPicUrl2 + '\'' +
                ", posterPicUrl3='" + posterPicUrl3 + '\'' +
                ", nextTime='" + nextTime + '\'' +
                ", isPoster=" + isPoster +
                ", nodeCode='" + nodeCode + '\'' +
                ", message='" + message + '\'' +
                ", questionId=" + questionId +
                ", questionTitle='" + questionTitle + '\'' +
                ", maxChoice='" + maxChoice + '\'' +
                ", lotteryId=" + lotteryId +
                ", subject='" + subject + '\'' +
                ", picId='" + picId + '\'' +
                ", receiveType='" + receiveType + '\'' +
                ", point=" + point +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", options=" + options +
                ", showId=" + showId +
                ", showWindowId=" + showWindowId +
                ", flag='" + flag + '\'' +
                ", activityId=" + activityId +
                ", jumpUrl='" + jumpUrl + '\'' +
                '}';
    }
}
