package com.seltetec.nfmedia.models;

/** Result of /userManage/user_edit_update_user; msgType "P" is success. */
public class UserInfoUpdateResultModel extends com.seltetec.nfmedia.model.UserInfoUpdateResultModel_Old {
}
