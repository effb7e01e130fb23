/*
 * A Serializable holder of one comment: its text, the author's nickname and photo, a creation
 * time, praise data and a point value. All values pass through getters and setters unchecked.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** A comment of a topic or show. */
public class CommentModel implements Serializable {
    /**
     * A primitive int, so an id that is never set reads as 0.
     */
    private int commentId;
    private String comment;
    private String nickName;
    private String headPhotoUrl;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String createdAt;
    /**
     * A boxed Integer, unlike commentId and point, so it can be null; unboxing it without a check
     * throws NullPointerException. The same holds for praiseNum.
     */
    private Integer isPraise;
    private Integer praiseNum;
    /**
     * A primitive int that defaults to 0 when it is never set.
     */
    private int point;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(Integer isPraise) {
        this.isPraise = isPraise;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
