/*
 * A holder of one tile's settings: channel name, enable and login flags, link type, picture and
 * web urls, and a position index, all text. Unlike the model package classes, it is not
 * Serializable. copy lets one instance take over another's values.
 */
package com.seltetec.nfmedia.models;

/** One tile of the old nine-grid home page. */
public class ADPicModel {
	private String channel_name;
	private String enable;
	private String link_type;
	private String login_flg;
	private String pic_url;
	/**
	 * The position stays text, so ordering tiles by it needs parsing.
	 */
	private String postion_index;
	private String web_url;

	/** Takes over every field of model. */
	public void copy(ADPicModel model) {
		// Assigns field by field, so both objects then share the same String references, which
		// Strings' immutability makes harmless; a null model throws NullPointerException on the
		// first read.
		channel_name = model.channel_name;
		enable = model.enable;
		link_type = model.link_type;
		login_flg = model.login_flg;
		pic_url = model.pic_url;
		postion_index = model.postion_index;
		web_url = model.web_url;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public String getLogin_flg() {
		return login_flg;
	}

	public void setLogin_flg(String login_flg) {
		this.login_flg = login_flg;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPostion_index() {
		return postion_index;
	}

	public void setPostion_index(String postion_index) {
		this.postion_index = postion_index;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
}
