/*
 * Holds one favourite in the older format: a favourite id and time plus string fields for a replay
 * video's title, image, play address, share link, share image and signal number. Instances compare
 * equal by favourite id alone. A stub made with the one-argument constructor therefore equals any
 * full entry with the same id, which is the test that List.contains, indexOf and remove apply.
 */
package com.seltetec.nfmedia.model;

import com.seltetec.nfmedia.tools.Utils;

import java.io.Serializable;

//旧版收藏模型
public class FavoEntity_Old implements Serializable {
    private String favo_id;// 收藏id
    private String favor_time;// 收藏时间
    private String title;// 视频标题
    private String pic1;// 视频图片
    private String url1;// 视频播放地址
    private String video_id;//回看视频id
    private String share_url;//分享链接地址
    private String share_pic;//分享图片地址
    private String signal_no;//回看信号编号

    public FavoEntity_Old() {
        super();
    }

    /**
     * Sets only favo_id and leaves the other fields null; that is enough for equals, which reads
     * nothing else.
     */
    public FavoEntity_Old(String favo_id) {
        super();
        this.favo_id = favo_id;
    }

    public String getFavo_id() {
        return favo_id;
    }

    public void setFavo_id(String favo_id) {
        this.favo_id = favo_id;
    }

    public String getFavor_time() {
        return favor_time;
    }

    public void setFavor_time(String favor_time) {
        this.favor_time = favor_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getSignal_no() {
        return signal_no;
    }

    public void setSignal_no(String signal_no) {
        this.signal_no = signal_no;
    }

    @Override
    public String toString() {
        return "FavoEntity_Old [favo_id=" + favo_id + ", favor_time="
                + favor_time + ", title=" + title + ", pic1=" + pic1
                + ", url1=" + url1 + ", video_id=" + video_id + ", share_url="
                + share_url + ", share_pic=" + share_pic + ", signal_no="
                + signal_no + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        // instanceof also accepts subclasses, so a subclass instance with the same favo_id counts
        // as equal.
        if (o instanceof FavoEntity_Old) {
            return Utils.stringCompare(favo_id, ((FavoEntity_Old) o).getFavo_id());
        }
        return false;
    }
}
