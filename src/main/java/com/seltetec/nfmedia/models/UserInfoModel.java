/*
 * Holds a user's id, nickname, phone number, password, type code and avatar URL in public fields.
 */
package com.seltetec.nfmedia.models;

public class UserInfoModel {

	public String userId;
	public String nickName;
	public String phoneNumber;
	public String password;
	public int userType;
	public String avatarUrl;

	public UserInfoModel() {
	}

	/**
	 * Clears only userId; every other field keeps its value.
	 */
	public void release() {
		userId = null;
	}

	@Override
	public String toString() {
		return "UserInfoModel [userId=" + userId + ", nickName=" + nickName
				+ ", phoneNumber=" + phoneNumber + ", password=" + password
				+ ", userType=" + userType + ", avatarUrl=" + avatarUrl + "]";
	}

	


}
