/*
 * Carries the live-stream settings read from a JSON response through Gson: show id, live and
 * poster addresses, tab and marquee flags, an end time, a message and an API domain. Each field is
 * mapped from a snake_case key by @SerializedName and kept by @Expose. Nothing is computed, so
 * every getter returns exactly what was parsed or last set. Fields are boxed types, so an absent
 * key leaves null, and showId or endTime must be null-checked before unboxing to int or double.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LivingModel implements Serializable{
    @SerializedName("show_id")
    @Expose
    private Integer showId;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * The field name itself starts with get, which is why its accessors read
     * getGetTimelineVideosApiUrl and setGetTimelineVideosApiUrl.
     */
    @SerializedName("get_timeline_videos_api_url")
    @Expose
    private String getTimelineVideosApiUrl;
    /**
     * tab_show_flg and marquee_show_flg are kept as strings; which values mean shown is decided by
     * callers.
     */
    @SerializedName("tab_show_flg")
    @Expose
    private String tabShowFlg;
    @SerializedName("marquee_show_flg")
    @Expose
    private String marqueeShowFlg;
    @SerializedName("live_url")
    @Expose
    private String liveUrl;
    @SerializedName("poster_pic")
    @Expose
    private String posterPic;
    /**
     * Double, so a JSON integer such as 1500 arrives as 1500.0; turning it into a long needs a
     * null check and then longValue().
     */
    @SerializedName("end_time")
    @Expose
    private Double endTime;
    @SerializedName("marquee_title")
    @Expose
    private String marqueeTitle;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("api_domain")
    @Expose
    private String apiDomain;

    public Integer getShowId() {
        return showId;
    }

    /**
     * 设置showID
     * @param  showId
     */
    public void setShowId(Integer showId) {
        this.showId = showId;
    }

    public String getCode() {
        return code;
    }

    /**
     * 设置是否正在直播全局判断。
     * @param code 状态
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getGetTimelineVideosApiUrl() {
        return getTimelineVideosApiUrl;
    }

    /**
     * 设置拼接成的接口。
     * @param  getTimelineVideosApiUrl 链接
     */
    public void setGetTimelineVideosApiUrl(String getTimelineVideosApiUrl) {
        this.getTimelineVideosApiUrl = getTimelineVideosApiUrl;
    }

    public String getTabShowFlg() {
        return tabShowFlg;
    }

    /**
     * 设置直播栏目是否显示。
     * @param  tabShowFlg
     */
    public void setTabShowFlg(String tabShowFlg) {
        this.tabShowFlg = tabShowFlg;
    }

    public String getMarqueeShowFlg() {
        return marqueeShowFlg;
    }

    /**
     * 设置跑马灯是否显示。
     * @param  marqueeShowFlg
     */
    public void setMarqueeShowFlg(String marqueeShowFlg) {
        this.marqueeShowFlg = marqueeShowFlg;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /**
     * 设置直播的实际链接。
     * @param  liveUrl
     */
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getPosterPic() {
        return posterPic;
    }

    public void setPosterPic(String posterPic) {
        this.posterPic = posterPic;
    }

    public Double getEndTime() {
        return endTime;
    }

    /**
     * 设置直播结束时间
     * @param  endTime
     */
    public void setEndTime(Double endTime) {
        this.endTime = endTime;
    }

    public String getMarqueeTitle() {
        return marqueeTitle;
    }

    /**
     * 设置跑马灯title
     * @param marqueeTitle
     */
    public void setMarqueeTitle(String marqueeTitle) {
        this.marqueeTitle = marqueeTitle;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 设置提示信息
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    /**
     * 设置接口域名
     *
     * @param  apiDomain
     */
    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    @Override
    public String toString() {
        // Quotes the string fields but prints showId and endTime bare; endTime appears in Double
        // form, such as 1500.0, and in exponent form from 1.0E7 upward.
        return "LivingModel{" +
                "showId=" + showId +
                ", code='" + code + '\'' +
                ", getTimelineVideosApiUrl='" + getTimelineVideosApiUrl + '\'' +
                ", tabShowFlg='" + tabShowFlg + '\'' +
                ", marqueeShowFlg='" + marqueeShowFlg + '\'' +
                ", liveUrl='" + liveUrl + '\'' +
                ", posterPic='" + posterPic + '\'' +
                ", endTime=" + endTime +
                ", marqueeTitle='" + marqueeTitle + '\'' +
                ", msg='" + msg + '\'' +
                ", apiDomain='" + apiDomain + '\'' +
                '}';
    }
}
