/*
 * Holds one parsed judge-mode result: status, display type, a URL to switch to, show and topic
 * text, a topic picture, a vote state, window text, a lottery flag and a camera name. Every field
 * is private with a plain getter and setter, so nothing is checked or converted when values are
 * stored. The status pair overrides the base class methods and keeps the value in this class's own
 * field.
 */
package com.seltetec.nfmedia.models;

public class JudgeResultModel extends BaseResultModel {
	/**
	 * { 
	 * "status": "success", 
	 * "type": "text", 
	 * "change_url": "about:blank",
	 * "show_id": "dsePianaoShowID", 
	 * "show_subject": "鋼琴秀", 
	 * "topic_title": "各位-請用泰文聲援我們的隊伍", 
	 * "topic_pic": "http://sample.jpg",
	 * "vote_status": 1, 
	 * "window_info": "視窗說明", 
	 * "lottery_active_flg": "Y",//* "camera_name": "JudgeCamera1"
	 * }
	 */
	private String status;
	private String type;
	private String change_url;
	private String show_id;
	private String show_subject;
	private String topic_title;
	private String topic_pic;
	/**
	 * Stored as an int rather than text, so it reads 0 until a setter or whatever fills the model
	 * assigns it.
	 */
	private int vote_status;
	private String window_info;
	/**
	 * Kept as raw text, as in the sample value Y, and nothing here turns it into a boolean.
	 */
	private String lottery_active_flg;
	private String camera_name;

	/**
	 * Reads this subclass's private field, so a status written only through other base class code
	 * is not seen here.
	 */
	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChange_url() {
		return change_url;
	}

	public void setChange_url(String change_url) {
		this.change_url = change_url;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getShow_subject() {
		return show_subject;
	}

	public void setShow_subject(String show_subject) {
		this.show_subject = show_subject;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public String getTopic_pic() {
		return topic_pic;
	}

	public void setTopic_pic(String topic_pic) {
		this.topic_pic = topic_pic;
	}

	public int getVote_status() {
		return vote_status;
	}

	public void setVote_status(int vote_status) {
		this.vote_status = vote_status;
	}

	public String getWindow_info() {
		return window_info;
	}

	public void setWindow_info(String window_info) {
		this.window_info = window_info;
	}

	public String getLottery_active_flg() {
		return lottery_active_flg;
	}

	public void setLottery_active_flg(String lottery_active_flg) {
		this.lottery_active_flg = lottery_active_flg;
	}

	public String getCamera_name() {
		return camera_name;
	}

	public void setCamera_name(String camera_name) {
		this.camera_name = camera_name;
	}

	/**
	 * Lists all eleven fields in declaration order, printing null for any that were never set.
	 */
	@Override
	public String toString() {
		return "JudgeResultModel [status=" + status + ", type=" + type
				+ ", change_url=" + change_url + ", show_id=" + show_id
				+ ", show_subject=" + show_subject + ", topic_title="
				+ topic_title + ", topic_pic=" + topic_pic + ", vote_status="
				+ vote_status + ", window_info=" + window_info
				+ ", lottery_active_flg=" + lottery_active_flg
				+ ", camera_name=" + camera_name + "]";
	}

}
