package com.seltetec.nfmedia.service;

import com.squareup.okhttp.Request;

/**
 * Custom Callback
 * 
 * @param <T>
 *            返回数据Model类型
 */
public abstract class Callback<T> {
    /** result success */
    public abstract void onSuccess(T info);

    /** result other */
    public abstract void onFailed(Request request, Exception e);

    /** net Unavailable */
    public void onNetUnAvailable() {

    }
}
