/*
 * A holder of a status, a message, a binding number and an award list kept as raw text.
 */
package com.seltetec.nfmedia.models;

/** Result of /userManage/award_list_json_new; binding 1 means no phone bound. */
public class UserAwardResultModel {
	private String status;
	private String msg;
	/**
	 * A primitive int, so a binding that is never set reads 0, not 1.
	 */
	private int binding;
	/**
	 * Held as one string; nothing here parses it into items.
	 */
	private String award_list;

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

	public int getBinding() {
		return binding;
	}

	public void setBinding(int binding) {
		this.binding = binding;
	}

	public String getAward_list() {
		return award_list;
	}

	public void setAward_list(String award_list) {
		this.award_list = award_list;
	}
}
