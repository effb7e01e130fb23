package com.seltetec.nfmedia.models;

/** Result of /userManage/user_get_sms. */
public class CodeResultModel {
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
