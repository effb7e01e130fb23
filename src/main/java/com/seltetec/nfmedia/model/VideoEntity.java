/*
 * Holds the data for one video as public fields: where to play it, how to share or download it,
 * and flags for the share panel and screen orientation. Two fillers write into this same instance
 * and return it: getVideoEntity copies from a FavoEntity_Old and marks the video favorited and
 * shareable, while parseJson reads keys from a JSON string. Fields that a filler does not set keep
 * whatever they held before. toString prints every field on one line.
 */
package com.seltetec.nfmedia.model;

import android.text.TextUtils;

import com.seltetec.nfmedia.tools.JSONUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Serializable {
    public String cannot_share_msg;
    public String videoUrl;
    public String share_title;
    public String share_desc;
    public String share_thumb;
    public String share_link;
    public String download_image_url;
    public String download_title;
    public String local_path;
    public boolean show;
    public long id;
    public boolean canShare;
    /**
     * Starts true, so an entity stays portrait unless parseJson later reads "landscape".
     */
    public boolean isPortrait = true;
    public boolean status;
    public String signal_no;
    public String videoThumb;
    public String favoProgram;
    public String favoOffset;
    public String downloadFrom;
    public String window_pic_url;
    public String window_desc;
    public String vid;
    public String videoId;

    public String video_title;
    public String create_time;

    public boolean hasFavo;

    /**
     * Changes this object rather than building a new one. share_desc is cleared to an empty
     * string, and the share picture doubles as the download image. A null favoEntity throws
     * NullPointerException at the first line.
     */
    public VideoEntity getVideoEntity(FavoEntity_Old favoEntity) {
        videoUrl = favoEntity.getUrl1();
        share_title = favoEntity.getTitle();
        share_desc = "";
        share_thumb = favoEntity.getShare_pic();
        share_link = favoEntity.getShare_url();
        canShare = true;
        download_image_url = favoEntity.getShare_pic();
        download_title = favoEntity.getTitle();
        show = true;
        isPortrait = true;
        signal_no = favoEntity.getSignal_no();
        videoThumb = favoEntity.getPic1();
        // videoId is copied only when there is a signal number; with a null or empty signal_no it
        // keeps its previous value.
        if (!TextUtils.isEmpty(signal_no)) {
            videoId = favoEntity.getVideo_id();
        }
        hasFavo = true;
        return this;
    }

    // Fills this entity from the given JSON; returns null if the JSON cannot be parsed.
    public VideoEntity parseJson(String jsonString) {

        VideoEntity videoEntity = null;
        try {
            videoEntity = this;
            JSONObject jo = new JSONObject(jsonString);
            videoEntity.video_title = JSONUtil.getString(jo, "video_title");
            videoEntity.videoUrl = JSONUtil.getString(jo, "videoUrl");
            videoEntity.share_title = JSONUtil.getString(jo, "title");
            videoEntity.share_desc = JSONUtil.getString(jo, "desc");
            videoEntity.share_thumb = JSONUtil.getString(jo, "thumb");
            videoEntity.share_link = JSONUtil.getString(jo, "link");

            // Only the text "true", in any case, enables sharing: "TRUE" gives true, while "1",
            // any other text or a null value gives false.
            videoEntity.canShare = "true".equalsIgnoreCase(JSONUtil.getString(jo, "can_share"));
            videoEntity.cannot_share_msg = JSONUtil.getString(jo, "cannot_share_msg");

            videoEntity.download_image_url = JSONUtil.getString(jo, "download_image_url");
            videoEntity.download_title = JSONUtil.getString(jo, "download_title");
            // The opposite default to canShare: only "false", in any case, hides the panel, so a
            // missing key leaves show true.
            videoEntity.show = !"False".equalsIgnoreCase(JSONUtil.getString(jo, "sharePanelShow"));
            // Only "landscape", in any case, turns portrait off; "portrait", any other text or a
            // missing key all give true.
            videoEntity.isPortrait = !"landscape".equalsIgnoreCase(JSONUtil.getString(jo, "screenMode"));

        } catch (JSONException e) {
            // Fields assigned before the exception stay set on this object, even though the caller
            // receives null.
            videoEntity = null;
            e.printStackTrace();
        }
        return videoEntity;
    }

    @Override
    public String toString() {
        return "VideoEntity{" +
                "cannot_share_msg='" + cannot_share_msg + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_desc='" + share_desc + '\'' +
                ", share_thumb='" + share_thumb + '\'' +
                ", share_link='" + share_link + '\'' +
                ", download_image_url='" + download_image_url + '\'' +
                ", download_title='" + download_title + '\'' +
                ", local_path='" + local_path + '\'' +
                ", show=" + show +
                ", id=" + id +
                ", canShare=" + canShare +
                ", isPortrait=" + isPortrait +
                ", status=" + status +
                ", signal_no='" + signal_no + '\'' +
                ", videoThumb='" + videoThumb + '\'' +
                ", favoProgram='" + favoProgram + '\'' +
                ", favoOffset='" + favoOffset + '\'' +
                ", downloadFrom='" + downloadFrom + '\'' +
                ", window_pic_url='" + window_pic_url + '\'' +
                ", window_desc='" + window_desc + '\'' +
                ", vid='" + vid + '\''+
                ", videoId='" + videoId + '\'' +
                ", video_title='" + video_title + '\'' +
                ", create_time='" + create_time + '\'' +
                ", hasFavo=" + hasFavo +
                '}';
    }
}
