/*
 * A generic, Serializable envelope of a code, a message and a list of T, with plain getters and
 * setters.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Envelope of the new API: {"code":0,"msg":"","result":[...]}; code 0 means success.
 */
public class ResultModel<T> implements Serializable {
    /**
     * A primitive int, so when no code is set it reads 0, the success value.
     */
    private int code;
    private String msg;
    /**
     * Typed as ArrayList rather than List, so the constructor and setter require that concrete
     * type; the reference is stored, not copied.
     */
    private ArrayList<T> result;

    public ResultModel() {
    }

    public ResultModel(ArrayList<T> result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<T> getResult() {
        return result;
    }

    public void setResult(ArrayList<T> result) {
        this.result = result;
    }

    /**
     * Relies on each element's own toString; when result is null it prints "null".
     */
    @Override
    public String toString() {
        return "ResultModel{code=" + code + ", msg=" + msg + ", result=" + result + "}";
    }
}
