/*
 * Maps a share-settings JSON reply through Gson into a status string and a list of OutShareList
 * entries under the out_share_list key. The list starts empty, so a reply without that key still
 * gives a non-null list; a JSON null or setOutShareList(null) can still leave it null.
 * getOutShareList returns the stored list itself, so a caller's changes to it show up in this
 * object.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareInfoModel implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("out_share_list")
    @Expose
    private List<OutShareList> outShareList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<OutShareList> getOutShareList() {
        return outShareList;
    }

    public void setOutShareList(List<OutShareList> outShareList) {
        this.outShareList = outShareList;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" when the list is null, and the list's own
        // toString prints the list items.
        return "ShareInfoModel{" +
                "status='" + status + '\'' +
                ", outShareList=" + outShareList +
                '}';
    }
}
