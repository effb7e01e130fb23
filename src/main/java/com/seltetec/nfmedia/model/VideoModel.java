/*
 * A Serializable holder of one video: a numeric id, a content id, the author's name and photo, and
 * a nested share block.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One user video of /video/list. */
public class VideoModel implements Serializable {
    /**
     * A long numeric id, while contentId is a separate text key.
     */
    private long id;
    private String contentId;
    private String nickName;
    private String headPhotoUrl;
    /**
     * Null until set, so callers check it before reading any share field.
     */
    private ShareDTOEntity shareDTO;

    /** Share content of the video. */
    public static class ShareDTOEntity implements Serializable {
        private String title;
        private String desc;
        private String link;
        private String thumb;
        /**
         * A text flag paired with cannot_share_msg; nothing here converts it to a boolean.
         */
        private String can_share;
        private String cannot_share_msg;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public String getCan_share() {
            return can_share;
        }

        public String getCannot_share_msg() {
            return cannot_share_msg;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    public ShareDTOEntity getShareDTO() {
        return shareDTO;
    }

    public void setShareDTO(ShareDTOEntity shareDTO) {
        this.shareDTO = shareDTO;
    }
}
