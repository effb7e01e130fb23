package com.seltetec.nfmedia.models;

/** Result of /userManage/user_edit_json. */
public class UserInfoResultModel {
	private String status;
	private String msg;
	private String nickname;
	private String password;
	private String avatar_url;
	private String tel_head;
	private int user_type;
	private String audit_status;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getTel_head() {
		return tel_head;
	}

	public void setTel_head(String tel_head) {
		this.tel_head = tel_head;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public String getAudit_status() {
		return audit_status;
	}

	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}
}
