/*
 * A Serializable holder of a status and message pair, both text; models.FavoEditResultModel
 * extends it and adds nothing.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** Result of /voteFlow/del_favo. */
public class FavoEditResultModel_Old implements Serializable {
    /**
     * The second field here is named message, not msg as in CodeResultModel_Old, so the two result
     * types are not interchangeable.
     */
    private String status;
    private String message;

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
}
