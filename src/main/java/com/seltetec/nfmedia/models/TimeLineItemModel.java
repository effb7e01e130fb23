/*
 * Holds one entry of a time line list, such as a video, gallery, external video or live item from
 * the sample. All fifteen fields are Strings with plain accessors, so flag-like values are kept as
 * text rather than booleans. VideoEntity.getVideoEntity(TimeLineItemModel) reads nine of them to
 * build a playable, shareable entity: videoUrl, title, desc, thumb, link, can_share,
 * cannot_share_msg, download_image_url and download_title, plus sharePanelShow. The type, video_id
 * and window fields are not used by that mapping.
 */
package com.seltetec.nfmedia.models;

public class TimeLineItemModel {
	/**
	 * "time_line_list": [ { "type": "影片", // value: 影片、圖庫、外部影片、直播
	 * "video_id": "mitang_706F4654", "videoUrl":
	 * "http://webcast.sina.com/vod/fvod_4y_mitang_3c_706F4654.jpg", "title":
	 * "曾忠雄稱令人羨慕", "desc": "中信搶聯盟...", "thumb":
	 * "http://203.0.113.10:8080/hls/jpg/i__CTI_mitang_706F4654_10001_H___1406499274000000__1406499200000000__0__2070768.jpg"
	 * , "link": "http://www.youtube.com/watch?v=Y-jqZqNhL7s", "can_share":
	 * "true", "cannot_share_msg": "抱歉，此內容無法分享", "download_image_url":
	 * "http://203.0.113.10:8080/hls/jpg/i__CTI_mitang_706F4654_10001_H___1406499274000000__1406499200000000__0__2070768.jpg"
	 * , "download_title: "下載標題", "sharePanelShow": "True" }, { "video_id": "",
	 * //無ID的情況，皆跳外部連結 "videoUrl": "", "thumb": "", "link": "",
	 * "description": "", "can_share": "False", "cannot_share_msg": "抱歉，此內容無法分享",
	 * "download_image_url": "", "download_title": "", "sharePanelShow": "True" }
	 * { "type": "外部影片", // value: 影片、圖庫、外部影片、直播 "video_id": "", "link":
	 * "YOUTUBE", "link": "http://www.youtube.com/watch?v=Y-jqZqNhL7s",
	 * "description": "", "can_share": "", "cannot_share_msg": "",
	 * "download_image_url": "", "download_title": "", "sharePanelShow": "" } ]
	 */
	private String type;
	private String video_id;
	/**
	 * Copied unchanged into VideoEntity.videoUrl; in the sample it may be empty when an entry has
	 * no id.
	 */
	private String videoUrl;
	private String title;
	private String desc;
	private String thumb;
	private String link;
	/**
	 * Kept as text; the VideoEntity mapping treats only true, in any letter case, as shareable, so
	 * an empty value or False means sharing is off.
	 */
	private String can_share;
	private String cannot_share_msg;
	private String download_image_url;
	private String download_title;
	/**
	 * Kept as text; the VideoEntity mapping shows the share panel for every value except false in
	 * any letter case, so an empty string or a missing value still shows it.
	 */
	private String sharePanelShow;
	/**
	 * Unlike the fields above, these window values are not copied by
	 * VideoEntity.getVideoEntity(TimeLineItemModel).
	 */
	private String window_pic_url;
	private String window_desc;
	private String window_desc2;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCan_share() {
		return can_share;
	}

	public void setCan_share(String can_share) {
		this.can_share = can_share;
	}

	public String getCannot_share_msg() {
		return cannot_share_msg;
	}

	public void setCannot_share_msg(String cannot_share_msg) {
		this.cannot_share_msg = cannot_share_msg;
	}

	public String getDownload_image_url() {
		return download_image_url;
	}

	public void setDownload_image_url(String download_image_url) {
		this.download_image_url = download_image_url;
	}

	public String getDownload_title() {
		return download_title;
	}

	public void setDownload_title(String download_title) {
		this.download_title = download_title;
	}

	public String getSharePanelShow() {
		return sharePanelShow;
	}

	public void setSharePanelShow(String sharePanelShow) {
		this.sharePanelShow = sharePanelShow;
	}

	public String getWindow_pic_url() {
		return window_pic_url;
	}

	public void setWindow_pic_url(String window_pic_url) {
		this.window_pic_url = window_pic_url;
	}

	public String getWindow_desc() {
		return window_desc;
	}

	public void setWindow_desc(String window_desc) {
		this.window_desc = window_desc;
	}

	public String getWindow_desc2() {
		return window_desc2;
	}

	public void setWindow_desc2(String window_desc2) {
		this.window_desc2 = window_desc2;
	}

	/**
	 * Its output starts with the label TimeLineModel, not the class name, so search logs for that
	 * text.
	 */
	@Override
	public String toString() {
		return "TimeLineModel [type=" + type + ", video_id=" + video_id
				+ ", videoUrl=" + videoUrl + ", title=" + title + ", desc="
				+ desc + ", thumb=" + thumb + ", link=" + link + ", can_share="
				+ can_share + ", cannot_share_msg=" + cannot_share_msg
				+ ", download_image_url=" + download_image_url
				+ ", download_title=" + download_title + ", sharePanelShow="
				+ sharePanelShow + ", window_pic_url=" + window_pic_url
				+ ", window_desc=" + window_desc + ", window_desc2="
				+ window_desc2 + "]";
	}

}
