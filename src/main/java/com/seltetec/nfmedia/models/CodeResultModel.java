package com.seltetec.nfmedia.models;

/** Result of /userManage/user_get_sms. */
public class CodeResultModel extends com.seltetec.nfmedia.model.CodeResultModel_Old {
}
