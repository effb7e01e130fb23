/*
 * Bundles what one share action needs: a target platform code, description, content link,
 * thumbnail address and title. All five are given to the single constructor and can be changed
 * later through setters. No method checks or combines them, so a null argument is stored as null.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/**
 * 存储要分享出去的数据的对象
 *
 */

public class ShareInfo implements Serializable {
    /**
     * An int code with no constants defined here; callers map its values to share platforms.
     */
    private int shareType;      // 分享平台
    private String descrition;  // 分享描述信息
    private String linkUrl;     // 所分享的内容链接
    private String thumbUrl;    // 要分享图片
    private String title;       // 分享的题目

    public ShareInfo( int shareType, String descrition, String linkUrl, String thumbUrl, String title) {
        this.shareType = shareType;
        this.descrition = descrition;
        this.linkUrl = linkUrl;
        this.thumbUrl = thumbUrl;
        this.title = title;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getDescrition() {
        return descrition;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints descrition first and shareType as a bare number, in a different order from the
        // field declarations.
        return "ShareInfo{" +
                "descrition='" + descrition + '\'' +
                ", shareType=" + shareType +
                ", title='" + title + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }
}
