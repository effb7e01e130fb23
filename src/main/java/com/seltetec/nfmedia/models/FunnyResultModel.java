/*
 * Holds the data for one video item as plain strings. The data covers the video URL, title,
 * description, thumbnail and link. It also covers sharing permission and its refusal message,
 * download image and title, share-panel visibility, a window picture and description, and a screen
 * mode. It extends BaseResultModel, adds only accessors and a debug toString, and never parses or
 * validates any value.
 */
package com.seltetec.nfmedia.models;

public class FunnyResultModel extends BaseResultModel {
	private String videoUrl;
	private String title;
	private String desc;
	private String thumb;
	private String link;

	/**
	 * A String rather than a boolean, so callers must decide which text counts as allowed.
	 */
	private String can_share;
	/**
	 * Paired with can_share and meant for the case where sharing is refused.
	 */
	private String cannot_share_msg;

	private String download_image_url;
	private String download_title;
	
	//是否显示分享面板
	private String sharePanelShow;

	private String window_pic_url;
	private String window_desc;
	
	/**
	 * Stored unchecked, so any value is accepted.
	 */
	private String screenMode;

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

	public String getScreenMode() {
		return screenMode;
	}

	public void setScreenMode(String screenMode) {
		this.screenMode = screenMode;
	}

	@Override
	public String toString() {
		return "FunnyResultModel [videoUrl=" + videoUrl + ", title=" + title
				+ ", desc=" + desc + ", thumb=" + thumb + ", link=" + link
				+ ", can_share=" + can_share + ", cannot_share_msg="
				+ cannot_share_msg + ", download_image_url="
				+ download_image_url + ", download_title=" + download_title
				+ ", sharePanelShow=" + sharePanelShow + ", window_pic_url="
				+ window_pic_url + ", window_desc=" + window_desc
				+ ", screenMode=" + screenMode + "]";
	}

}
