/*
 * Holds two strings that Gson reads from the keys "TYPE_B" and "TYPE_B_Domain". The field names
 * drop the underscore, so the @SerializedName keys do the binding. It defines no toString, equals
 * or hashCode, so Object's identity-based versions apply.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentInfo implements Serializable{

    @SerializedName("TYPE_B")
    @Expose
    private String TYPEB;
    @SerializedName("TYPE_B_Domain")
    @Expose
    private String TYPEBDomain;

    public String getTYPEB() {
        return TYPEB;
    }

    public void setTYPEB(String TYPEB) {
        this.TYPEB = TYPEB;
    }

    public String getTYPEBDomain() {
        return TYPEBDomain;
    }

    public void setTYPEBDomain(String TYPEBDomain) {
        this.TYPEBDomain = TYPEBDomain;
    }
}
