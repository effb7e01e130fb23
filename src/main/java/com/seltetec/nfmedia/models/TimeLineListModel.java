package com.seltetec.nfmedia.models;

/** Time line of a show; list_data is a JSON array text. */
public class TimeLineListModel {
	private String code;
	private String msg;
	private String list_data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getList_data() {
		return list_data;
	}

	public void setList_data(String list_data) {
		this.list_data = list_data;
	}
}
