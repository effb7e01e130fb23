package com.seltetec.nfmedia.service;

/** 获取服务器返回结果监听类 */
public interface OnRequestListener {
    /** 获取服务器返回结果 */
    public void onRequestResult(String result);

    /** 请求服务器之前执行的实际，用于进行做一些显示操作，如对话框等 */
    public void onRequestClick();
}
