/*
 * Holds a result status and a video list kept as raw text, with plain accessors and no parsing.
 */
package com.seltetec.nfmedia.models;

public class VideoListResultModel extends BaseResultModel{
	private String status;
	/**
	 * Unparsed text; if passed to VideoEntity.getVideoList, an empty value or the text null would
	 * give null.
	 */
	private String video_list;
	
	@Override
	public String getStatus() {
		return status;
	}
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVideo_list() {
		return video_list;
	}
	public void setVideo_list(String video_list) {
		this.video_list = video_list;
	}
	
	@Override
	public String toString() {
		return "VideoListResultModel [status=" + status + ", video_list="
				+ video_list + "]";
	}
	
}
