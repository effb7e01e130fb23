/*
 * Data holder for the user-edit result: adds password and tel_head to the inherited user fields,
 * each with a plain getter and setter.
 */
package com.seltetec.nfmedia.models;

/** Result of /userManage/user_edit_json. */
public class UserInfoResultModel extends com.seltetec.nfmedia.model.UserInfoResultModel_Old {
	private String password;
	private String tel_head;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTel_head() {
		return tel_head;
	}

	public void setTel_head(String tel_head) {
		this.tel_head = tel_head;
	}
}
