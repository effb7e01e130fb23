/*
 * Holds everything needed to play, share and download one video, and fills itself from several
 * sources. The instance parsers and the getVideoEntity overloads write into this object and return
 * it, so one entity can be refilled; only fields each source sets are changed. The two static
 * methods build new entities from JSON text and return null on empty input or on any failure. The
 * sources differ on flags: some count a share flag as set only when it reads true, others whenever
 * it is not false, and the share panel is shown unless the value is false.
 */
package com.seltetec.nfmedia.models;

import android.text.TextUtils;

import com.seltetec.common.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Serializable {

	/**
	 * Fixed so that entities already serialized stay readable after fields are added or changed.
	 */
	private static final long serialVersionUID = 6202501858541475182L;
	public String videoUrl;
	public String share_title;
	public String share_desc;
	public String share_thumb;
	public String share_link;
	public String cannot_share_msg;
	public String download_image_url;
	public String download_title;
	public String local_path;
	public boolean show;
	public long id;
	public boolean canShare;
	/**
	 * Defaults to portrait; only a screenMode of landscape, in any letter case, turns it off.
	 */
	public boolean isPortrait = true;
	public boolean status;
	public String signal_no;
	public String videoThumb;
	public String favoProgram;
	public String favoOffset;
	public String videoId;
	public String downloadFrom;
	public String window_pic_url;
	public String window_desc;
	public String vid;

	/**
	 * Parses a JSON object into this entity and returns it, or null if a JSONException is thrown.
	 */
	public VideoEntity parseJson(String response) {
		VideoEntity entity = this;
		try {
			JSONObject jo = new JSONObject(response);
			videoUrl = JSONUtil.getString(jo, "videoUrl");
			share_title = JSONUtil.getString(jo, "title");
			share_desc = JSONUtil.getString(jo, "desc");
			share_thumb = JSONUtil.getString(jo, "thumb");
			share_link = JSONUtil.getString(jo, "link");
			// Shareable only when can_share is true in any letter case; false, an empty string or
			// a missing key gives false.
			canShare = "true".equalsIgnoreCase(JSONUtil.getString(jo,
					"can_share"));
			cannot_share_msg = JSONUtil.getString(jo, "cannot_share_msg");
			download_image_url = JSONUtil.getString(jo, "download_image_url");
			download_title = JSONUtil.getString(jo, "download_title");
			// The compare ignores case, so both False and false hide the panel, and any other
			// value shows it.
			show = !"False".equalsIgnoreCase(JSONUtil
					.getString(jo, "sharePanelShow"));

			isPortrait = !"landscape".equalsIgnoreCase(JSONUtil.getString(jo,
					"screenMode"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields assigned before the failure stay set on this object even though null is
			// returned.
			entity = null;
		}
		return entity;
	}

	/**
	 * { "status": "success", "content_id": "mitang_0900_706F4794", "title":
	 * "mitang test0900try2", "desc": "...mitang_0900_706F46441jpg", "thumb":
	 * "http://snapshots.example/jpg/i_snapshot.jpg", "link":
	 * "http://m.tudou.com/program/view/AuN2GxgW8Yw/", "can_share": "true",
	 * "download_image_url": "http://video.example:8080//hls/jpg/i__NNN_708E00B8_1.jpg"
	 * , "sharePanelShow": "true", "screenMode": "landscape", "cannot_share_msg"
	 * : "無法分享此影片。", "pic_url"
	 * :"http://video.example:8080/hls/jpg/i__NNN_708E00B8_1.jpg" ,
	 * "window_desc": "stillview觀眾參與照片" }
	 * 
	 * @param response
	 * @return
	 */
	public VideoEntity parserJson2Entity(String response) {
		VideoEntity entity = this;
		try {
			JSONObject jo = new JSONObject(response);
			// "status": "success",
			entity.status = "success".equalsIgnoreCase(JSONUtil.getString(jo,
					"status"));
			entity.videoUrl = JSONUtil.getString(jo, "content_id");
			entity.share_title = JSONUtil.getString(jo, "title");
			entity.share_desc = JSONUtil.getString(jo, "desc");
			entity.share_thumb = JSONUtil.getString(jo, "thumb");
			entity.share_link = JSONUtil.getString(jo, "link");
			entity.download_image_url = JSONUtil.getString(jo,
					"download_image_url");
			entity.download_title = JSONUtil.getString(jo, "download_title");
			entity.window_pic_url = JSONUtil.getString(jo, "pic_url");
			entity.canShare = "false".equalsIgnoreCase(JSONUtil.getString(jo,
					"can_share")) ? false : true;
			entity.show = !"False".equalsIgnoreCase(JSONUtil.getString(jo,
					"sharePanelShow"));
			entity.cannot_share_msg = JSONUtil.getString(jo, "cannot_share_msg");
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * Copies a vote result into this entity and returns it; a null model throws
	 * NullPointerException. The can_share test is case-sensitive, so True gives false here, unlike
	 * the time line overload.
	 */
	public VideoEntity getVideoEntity(VoteResultModel model) {
		VideoEntity entity = this;
		entity.videoUrl = model.getContent_id();
		entity.share_title = model.getTitle();
		entity.share_desc = model.getDesc();
		entity.share_thumb = model.getThumb();
		entity.share_link = model.getLink();
		entity.canShare = "true".equals(model.getCan_share());
		entity.cannot_share_msg = model.getCannot_share_msg();
		entity.download_image_url = model.getDownload_image_url();
		entity.download_title = model.getDownload_title();
		entity.show = !"False".equalsIgnoreCase(model.getSharePanelShow());
		entity.isPortrait = !"landscape".equalsIgnoreCase(model
				.getScreenMode());
		return entity;
	}

	/**
	 * Copies a time line item into this entity; isPortrait and the signal and thumb fields are
	 * left as they were.
	 */
	public VideoEntity getVideoEntity(TimeLineItemModel model) {
		VideoEntity entity = this;
		entity.videoUrl = model.getVideoUrl();
		entity.share_title = model.getTitle();
		entity.share_desc = model.getDesc();
		entity.share_thumb = model.getThumb();
		entity.share_link = model.getLink();
		entity.canShare = "true".equalsIgnoreCase(model.getCan_share());
		entity.cannot_share_msg = model.getCannot_share_msg();
		entity.download_image_url = model.getDownload_image_url();
		entity.download_title = model.getDownload_title();
		entity.show = !"False".equalsIgnoreCase(model.getSharePanelShow());
		return entity;
	}

	/**
	 * Copies a favorite into this entity, forcing sharing, the share panel and portrait mode on.
	 * The share picture fills both share_thumb and download_image_url, and the title fills both
	 * share_title and download_title. cannot_share_msg is left unchanged.
	 */
	public VideoEntity getVideoEntity(FavoEntity model) {
		VideoEntity entity = this;
		entity.videoUrl = model.getUrl1();
		entity.share_title = model.getTitle();
		entity.share_desc = "";
		entity.share_thumb = model.getShare_pic();
		entity.share_link = model.getShare_url();
		entity.canShare = true;
		entity.download_image_url = model.getShare_pic();
		entity.download_title = model.getTitle();
		entity.show = true;
		entity.isPortrait = true;
		entity.signal_no = model.getSignal_no();
		entity.videoThumb = model.getPic1();
		// videoId is copied only when signal_no is neither null nor empty, so entries without a
		// signal number keep any earlier videoId.
		if (!TextUtils.isEmpty(entity.signal_no)) {
			entity.videoId = model.getVideo_id();
		}
		return entity;
	}
	
	/**
	 * Same mapping as the vote overload, including the case-sensitive can_share test and the
	 * landscape check.
	 */
	public VideoEntity getVideoEntity(FunnyResultModel model) {
		VideoEntity entity = this;
		entity.videoUrl = model.getVideoUrl();
		entity.share_title = model.getTitle();
		entity.share_desc = model.getDesc();
		entity.share_thumb = model.getThumb();
		entity.share_link = model.getLink();
		entity.canShare = "true".equals(model.getCan_share());
		entity.cannot_share_msg = model.getCannot_share_msg();
		entity.download_image_url = model.getDownload_image_url();
		entity.download_title = model.getDownload_title();
		entity.show = !"False".equalsIgnoreCase(model.getSharePanelShow());
		entity.isPortrait = !"landscape".equalsIgnoreCase(model.getScreenMode());
		return entity;
	}

	/**
	 * [{ "content_id": "mitang_0900_706F4794", "title":
	 * "mitang test0900try2", "desc": "配配好嗨喔!", "thumb":
	 * "http://snapshots.example/jpg/i_snapshot.jpg", "link":
	 * "http://m.tudou.com/program/view/AuN2GxgW8Yw/", "can_share": "true",
	 * "download_image_url":
	 * "http://video.example:8080//hls/jpg/i__NNN_708E00B8_1.jpg" },
	 * { "content_id": "mitang_0900_706F4795", "title": "mitang test0900try2",
	 * "desc": "配配真會愛搞怪!", "thumb":
	 * "http://snapshots.example/jpg/i_snapshot.jpg", "link":
	 * "http://m.tudou.com/program/view/AuN2GxgW8Yw/", "can_share": "true",
	 * "download_image_url": "http://image.baidu.com/logo.jpg" }]
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<VideoEntity> getVideoList(String json) {
		ArrayList<VideoEntity> data = null;
		try {
			if (!TextUtils.isEmpty(json) && !"null".equalsIgnoreCase(json)) {
				JSONArray ja = new JSONArray(json);
				data = new ArrayList<VideoEntity>();
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					VideoEntity entity = new VideoEntity();
					JSONObject jo = ja.getJSONObject(i);
					entity.videoUrl = JSONUtil.getString(jo, "content_id");
					// Every value except false counts as shareable, so an element without
					// can_share is shareable.
					entity.canShare = "false".equalsIgnoreCase(JSONUtil
							.getString(jo, "can_share")) ? false : true;
					entity.show = !"False".equalsIgnoreCase(JSONUtil
							.getString(jo, "sharePanelShow"));
					entity.cannot_share_msg = JSONUtil.getString(jo,
							"cannot_share_msg");
					entity.download_image_url = JSONUtil.getString(jo,
							"download_image_url");
					entity.download_title = JSONUtil.getString(jo,
							"download_title");
					// pic_url goes to videoThumb here, while parserJson2Entity puts it in
					// window_pic_url.
					entity.videoThumb = JSONUtil.getString(jo, "pic_url");
					entity.share_title = JSONUtil.getString(jo, "title");
					entity.share_desc = JSONUtil.getString(jo, "desc");
					entity.share_thumb = JSONUtil.getString(jo, "thumb");
					entity.share_link = JSONUtil.getString(jo, "link");
					entity.window_pic_url = JSONUtil
							.getString(jo, "window_pic_url");
					entity.window_desc = JSONUtil.getString(jo, "window_desc");
					entity.vid = JSONUtil.getString(jo, "vid");
					data.add(entity);
				}
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * { "video_url": "mitang_men_7085D0A5",
	 * "can_share": "true", "cannot_share_msg": "抱歉，此內容無法分享",
	 * "download_image_url": "downloadimg", "download_title": "下載標題",
	 * "sharePanelShow": "false", "title": "影片名稱(含播放時間)", "desc": "影片說明",
	 * "thumb": "此影片縮圖 url", "link": "此影片之內容視頻連結網址" 
	 * 
	 * @param json
	 * @return
	 */
	public static VideoEntity getParticipationVideo(String json) {
		VideoEntity entity = null;
		try {
			if (!TextUtils.isEmpty(json) && !"null".equalsIgnoreCase(json)) {
				entity = new VideoEntity();
				JSONObject jo = new JSONObject(json);
				entity.videoUrl = JSONUtil.getString(jo, "video_url");
				entity.canShare = "false".equalsIgnoreCase(JSONUtil.getString(
						jo, "can_share")) ? false : true;
				entity.show = !"False".equalsIgnoreCase(JSONUtil.getString(jo,
						"sharePanelShow")) ? true : false;
				entity.cannot_share_msg = JSONUtil
						.getString(jo, "cannot_share_msg");
				entity.download_image_url = JSONUtil.getString(jo,
						"download_image_url");
				entity.download_title = JSONUtil
						.getString(jo, "download_title");
				entity.videoThumb = JSONUtil.getString(jo, "pic_url");
				entity.share_title = JSONUtil.getString(jo, "title");
				entity.share_desc = JSONUtil.getString(jo, "desc");
				entity.share_thumb = JSONUtil.getString(jo, "thumb");
				entity.share_link = JSONUtil.getString(jo, "link");
			}
		} catch (Exception e) {
			entity = null;
		}
		return entity;
	}

	/**
	 * Omits videoId, window_pic_url, window_desc and vid, so these never show in log output.
	 */
	@Override
	public String toString() {
		return "VideoEntity [videoUrl=" + videoUrl + ", share_title="
				+ share_title + ", share_desc=" + share_desc + ", share_thumb="
				+ share_thumb + ", share_link=" + share_link
				+ ", cannot_share_msg=" + cannot_share_msg
				+ ", download_image_url=" + download_image_url
				+ ", download_title=" + download_title + ", local_path="
				+ local_path + ", show=" + show + ", id=" + id + ", canShare="
				+ canShare + ", isPortrait=" + isPortrait + ", status="
				+ status + ", signal_no=" + signal_no + ", videoThumb="
				+ videoThumb + ", favoProgram=" + favoProgram
				+ ", favoOffset=" + favoOffset + ", downloadFrom="
				+ downloadFrom + "]";
	}

}
