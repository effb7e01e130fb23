package com.seltetec.nfmedia.models;

/** Result of /userManage/upload_avatar. */
public class UserAvatarUpdateResultModel extends com.seltetec.nfmedia.model.UserAvatarUpdateResultModel_Old {
}
