package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of /push/hasUnread; "1" when there are unread messages. */
public class MessageUnreadModel implements Serializable {
    private String hasUnread;

    public String getHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(String hasUnread) {
        this.hasUnread = hasUnread;
    }
}
