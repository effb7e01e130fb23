/*
 * Holds one detail result: status, topic and show text, a picture URL, support options, a comment
 * list and video information. Every field is a String behind a plain getter and setter. The nested
 * list and object from the sample response are kept as raw text, so anyone who needs the
 * individual comments or video attributes must parse these strings.
 */
package com.seltetec.nfmedia.models;

public class MyParticipationDetailModel extends BaseResultModel{
	/**
	 * { 
	 * "status": "fail", 
	 * "reason": "取得失敗原因", 
	 * "topic_title  ": "弱音",
	 * "comment_list": [ { "comment": "蓮捕頭好厲害阿!!!「仔細」二字道出殺人真相!無懈可擊的推理此等快人!!!就知道你不是在演戲!!!", 
	 * "user_name": "SAMPLEUSER", 
	 * "user_aid": "abc12345" } ], "video_info": { "url": "51cs1dep.mp4", "title": "鋼琴秀 strong 合唱", "desc": "不料今天是 HUGE的生日！！！", 
	 * "thumb": "http://video.example:8080//hls/jpg/i__CNWA_51cs1dep_5834_H___1413882217000000__1413867817000000__2373000__2843638.jpg", 
	 * "link": "http://detail.example:8080/hls/detail.html?video_id=51cs1dep", "channel": "CNWA", "type": 3, "following": false, "ptr": 2373000, "duration": 29640, "views": 0, "likes": 0, "shares": 0 }" 
	 * }
	 */
	private String status;
	private String topic_title;
	/**
	 * Raw text even though the sample shows a JSON array of comment objects, each with comment,
	 * user name and user id.
	 */
	private String comment_list;
	/**
	 * Raw text for an object with url, title, thumb, duration and similar keys, as in the sample.
	 */
	private String video_info;
	private String show_pic_url;
	private String topic_subject;
	private String show_subject;
	private String support_options;

	/**
	 * Overrides the base class accessor and keeps status in this class's own field.
	 */
	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public String getComment_list() {
		return comment_list;
	}

	public void setComment_list(String comment_list) {
		this.comment_list = comment_list;
	}

	public String getVideo_info() {
		return video_info;
	}

	public void setVideo_info(String video_info) {
		this.video_info = video_info;
	}

	public String getShow_pic_url() {
		return show_pic_url;
	}

	public void setShow_pic_url(String show_pic_url) {
		this.show_pic_url = show_pic_url;
	}

	public String getTopic_subject() {
		return topic_subject;
	}

	public void setTopic_subject(String topic_subject) {
		this.topic_subject = topic_subject;
	}

	public String getShow_subject() {
		return show_subject;
	}

	public void setShow_subject(String show_subject) {
		this.show_subject = show_subject;
	}

	public String getSupport_options() {
		return support_options;
	}

	public void setSupport_options(String support_options) {
		this.support_options = support_options;
	}

	/**
	 * Prints the nested list and object strings as stored, so their text can make log lines long.
	 */
	@Override
	public String toString() {
		return "MyParticipationDetailModel [status=" + status
				+ ", topic_title=" + topic_title + ", comment_list="
				+ comment_list + ", video_info=" + video_info
				+ ", show_pic_url=" + show_pic_url + ", topic_subject="
				+ topic_subject + ", show_subject=" + show_subject
				+ ", support_options=" + support_options + "]";
	}

	

}
