/*
 * A Serializable holder of a status, a message and a list of FavoEntity_Old records, each read and
 * written as a whole.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.List;

/** Favourites from /voteFlow/get_favo_list. */
public class FavoListEntity_Old implements Serializable {
    private String status;
    private String message;
    /**
     * The setter stores the list reference as given and the getter returns it, so a caller's later
     * changes show through; it stays null until set.
     */
    private List<FavoEntity_Old> favo_list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FavoEntity_Old> getFavo_list() {
        return favo_list;
    }

    public void setFavo_list(List<FavoEntity_Old> favo_list) {
        this.favo_list = favo_list;
    }
}
