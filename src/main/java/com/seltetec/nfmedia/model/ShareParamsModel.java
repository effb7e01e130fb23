/*
 * Carries five string values for building a share: signal number, program, picture, play address
 * and offset. All five are passed to the one constructor and can be changed through setters.
 * Offset is a String like the rest, so any arithmetic on it needs parsing by the caller. There is
 * no no-argument constructor, so code creating an instance must supply all five values; the class
 * defines no equals, hashCode or toString.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

public class ShareParamsModel implements Serializable {

    private String signal_no;
    private String program;
    private String pic1;
    private String url1;
    private String offset;

    public ShareParamsModel(String signal_no, String program, String pic1,
                            String url1, String offset) {
        super();
        this.signal_no = signal_no;
        this.program = program;
        this.pic1 = pic1;
        this.url1 = url1;
        this.offset = offset;
    }

    public String getSignal_no() {
        return signal_no;
    }

    public void setSignal_no(String signal_no) {
        this.signal_no = signal_no;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

}
