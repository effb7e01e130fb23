package com.seltetec.nfmedia.models;

/** Result of /userManage/user_edit_update_user; msgType "P" is success. */
public class UserInfoUpdateResultModel {
	private String message;
	private String msgType;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
