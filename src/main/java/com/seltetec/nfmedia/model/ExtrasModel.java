/*
 * Turns the extras JSON carried by a push notification into an object with four string fields.
 * getModelFromJson is the entry point: it parses the text with org.json and passes the values to
 * the four-argument constructor, and the getters expose them afterwards. Callers must handle a
 * null result, which comes back for text that Utils.isEmpty reports empty and for any parse
 * failure.
 */
package com.seltetec.nfmedia.model;

import com.seltetec.nfmedia.tools.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知message中附带的extras中含有的数据
 *
 */

public class ExtrasModel implements Serializable {
    private String icon;
    private String next;
    private String page;
    private String pushId;

    /**
     * Takes page before next, while the fields are declared next before page; getModelFromJson
     * passes them in this same page, next order, so keep the two in step.
     */
    public ExtrasModel(String icon, String page, String next, String pushId) {
        this.icon = icon;
        this.next = next;
        this.page = page;
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public String toString() {
        return "ExtrasModel{" +
                "icon='" + icon + '\'' +
                ", pushId='" + pushId + '\'' +
                ", page='" + page + '\'' +
                ", next='" + next + '\'' +
                '}';
    }

    /**
     * 将从message中获取到的extras的json以对象数据返回
     *
     * @param extrasStr 格式是json的数据
     */
    public static ExtrasModel getModelFromJson(String extrasStr) {
        ExtrasModel model = null;
        if (!Utils.isEmpty(extrasStr)) {
            // getString throws JSONException when a key is missing or the text is not valid JSON,
            // so all four keys must be present or no object is built.
            try {
                JSONObject obj = new JSONObject(extrasStr);
                String icon = obj.getString("icon");
                String page = obj.getString("page");
                String next = obj.getString("next");
                String pushId = obj.getString("pushId");
                model = new ExtrasModel(icon, page, next, pushId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return model;
    }
}
