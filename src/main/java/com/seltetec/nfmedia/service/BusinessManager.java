/*
 * Thin wrappers around OkHttpRequest.Builder. Static helpers create a builder, send it as GET or
 * POST with a caller's callback, and cancel requests by tag through the shared
 * OkHttpClientManager. The instance buildPost sends a POST only when the network is available and
 * ignores both its result and its error.
 */
package com.seltetec.nfmedia.service;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.OkHttpClientManager;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.Utils;

/**
 * 业务层对象基类
 * 
 * @param <T>
 *            泛型model类型
 */
public class BusinessManager<T> {

    // 返回OkHttpRequest.Builder
    public static OkHttpRequest.Builder getBuilder() {
        return new OkHttpRequest.Builder();
    }

    // 构建Get请求
    public static OkHttpRequest buildGet(OkHttpRequest.Builder builder,
            ResultCallback callback) {
        return builder.get(callback);
    }

    // 构建Post请求
    public static OkHttpRequest buildPost(OkHttpRequest.Builder builder,
            ResultCallback callback) {
        return builder.post(callback);
    }

    public OkHttpRequest buildPost(Context context, OkHttpRequest.Builder builder) {
        // Offline, no request is built and null is returned, so callers must check for null.
        if (!Utils.isNetAvailable(context)) {
            return null;
        }
        return builder.post(new ResultCallback<ResultModel<T>>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ResultModel<T> info) {
            }
        });
    }

    // 取消请求
    public static void cancelTask(Object tag) {
        // Cancels every pending request that was tagged with this object.
        OkHttpClientManager.getInstance().cancelTag(tag);
    }
}
